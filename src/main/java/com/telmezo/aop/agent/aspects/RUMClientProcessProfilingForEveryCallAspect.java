/*
 * Follows the same pattern as the client-process flag, but for the per-call aspect name: the
 * static initializer sets isEnabled from the deployment check for this server, updateStatus
 * repeats that check, and setEnabled overrides it until the next check.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.shared.ApplicareAopConfigManager;

public class RUMClientProcessProfilingForEveryCallAspect {

	private static boolean isEnabled = false;

	static {
		updateStatus();
	}

	public static String getAspectDefinition() {
		return "<aspect name=\"" + getAspectName() + "\"/>";
	}

	private static String getAspectName() {
		return "com.telmezo.aop.aspects.RUMClientProcessForEveryCallAspect";
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static void setEnabled(boolean isEnabled) {
		RUMClientProcessProfilingForEveryCallAspect.isEnabled = isEnabled;
	}

	public static void updateStatus() {
		isEnabled = ApplicareAopConfigManager.getInstance().isDeployed(
				Config.getServerName(), getAspectName());
	}

}
