/*
 * Messages logged for each licence state that is not valid (missing, corrupt, expired, violated,
 * invalid), worded as the headings of the licence notice page.
 */
package com.telmezo.pack;

public class Telmezo_Constants {

	public static final String LICENSE_MISSING_MESSAGE = "Applicare could not find a valid license.";
	public static final String LICENSE_CORRUPT_MESSAGE = "Applicare license is corrupted.";
	public static final String LICENSE_EXPIRED_MESSAGE = "Applicare license is expired.";
	public static final String LICENSE_VIOLATION_MESSAGE = "Applicare license key is violated.";
	public static final String LICENSE_INVALID_MESSAGE = "Applicare license key is invalid.";
}
