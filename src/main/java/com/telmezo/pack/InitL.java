/*
 * Licence checker. It stands in for the licence server of the product and always refuses: no
 * licence is ever found or accepted, whatever key, file, setting or date is present.
 * checkLicense reports the licence as missing by throwing; the getters then answer as for a missing
 * licence (state 1, no type, no edition, no features, no key, no licence). Callers such as
 * utils.Authorization fall back to their own Developer License mode.
 */
package com.telmezo.pack;

import java.util.Date;

public class InitL {

	public static final int STATE_VALID = 300;
	public static final int STATE_MISSING = 1;

	private int state = 0;

	public void checkLicense(boolean verbose) {
		state = STATE_MISSING;
		if (verbose) {
			System.out.println(Telmezo_Constants.LICENSE_MISSING_MESSAGE);
		}
		throw new IllegalStateException(Telmezo_Constants.LICENSE_MISSING_MESSAGE);
	}

	/** 1 evaluation, 2 evaluation (framework), 3 commercial; 0 = no licence. */
	public int getLicenseType() {
		return 0;
	}

	/** 300 valid; 1 missing, 2 corrupt, 3 expired, 4 violation, 5 invalid. */
	public int getState() {
		return state;
	}

	public Date getEvalLicenseExpiryDate() {
		return null;
	}

	public String getLicenseEdition() {
		return null;
	}

	public boolean isFeatureSupported(String feature) {
		return false;
	}

	public String getTelmezoLockKey() {
		return null;
	}

	/** The licence read, or null when there is none. */
	public License getLicense() {
		return null;
	}

	public boolean isLicensed() {
		return false;
	}
}
