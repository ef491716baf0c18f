/*
 * A BaseContext for one mail key that also carries the recipient address string last set on it.
 */
package com.telmezo.aop.shared;

public class MailContext extends BaseContext{
	/**
	 * This class is used to capture Email call information.
	 */
	private static final long serialVersionUID = 1L;

	private String toAddress;

	public MailContext(String key) {
		super(key);
	}

	public String getToAddress() {
		return toAddress;
	}


	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

}
