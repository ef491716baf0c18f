/*
 * Holds a static on/off flag for the client-process RUM aspect, set at class load from whether the
 * configuration manager reports that aspect as deployed on this server; updateStatus rereads it
 * and setEnabled overrides it.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.shared.ApplicareAopConfigManager;

public class RUMClientProcessProfilingAspect {

	private static boolean isEnabled = false;

	static {
		updateStatus();
	}

	public static String getAspectDefinition() {
		return "<aspect name=\"" + getAspectName() + "\"/>";
	}

	private static String getAspectName() {
		return "com.telmezo.aop.aspects.RUMClientProcessAspect";
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static void setEnabled(boolean isEnabled) {
		RUMClientProcessProfilingAspect.isEnabled = isEnabled;
	}

	public static void updateStatus() {
		isEnabled = ApplicareAopConfigManager.getInstance().isDeployed(
				Config.getServerName(), getAspectName());
	}

}
