// Plain stand-in for the Facebook sign-in SDK: see Facebook.
package com.prirero.mj.protocolpedia.facebook;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
