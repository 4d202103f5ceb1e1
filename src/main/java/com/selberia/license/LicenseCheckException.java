/*
 * Checked exception that LicenseChecker throws for each failed check step. It carries either a
 * message or the underlying cause.
 */
package com.selberia.license;

public class LicenseCheckException extends Exception {

	private static final long serialVersionUID = 8262459581944482729L;

	public LicenseCheckException() {
		super();
	}

	public LicenseCheckException(String s) {
		super(s);
	}

	private LicenseCheckException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public LicenseCheckException(Throwable cause) {
		super(cause);
	}

}
