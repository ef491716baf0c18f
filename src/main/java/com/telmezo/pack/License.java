/*
 * The terms of a licence as InitL would report them: its expiry date and the number of agents
 * (copies) it allows.
 */
package com.telmezo.pack;

import java.util.Date;

public class License {

	private Date licenseExpireDate;
	private int numberCopies;

	public License(Date licenseExpireDate, int numberCopies) {
		this.licenseExpireDate = licenseExpireDate;
		this.numberCopies = numberCopies;
	}

	public Date getLicenseExpireDate() {
		return licenseExpireDate;
	}

	public int getNumberCopies() {
		return numberCopies;
	}
}
