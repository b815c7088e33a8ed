// Plain stand-in for the Facebook sign-in SDK: see Facebook.
package com.prirero.mj.protocolpedia.facebook;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
