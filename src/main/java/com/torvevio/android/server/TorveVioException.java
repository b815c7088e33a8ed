package com.torvevio.android.server;

/**
 * Every SDK failure surfaces as this checked type; the cause holds the I/O, JSON or digest error,
 * or null for a rejected HTTP status.
 */
public class TorveVioException extends Exception {
	/**
	 * Serial id
	 */
	private static final long serialVersionUID = -6585823681274855391L;

	/**
	 * Create an exception with a specific message.
	 * 
	 * @param message The description of the exception.
	 */
	public TorveVioException(String message) {
		super(message);
	}

	public TorveVioException(String message, Throwable cause) {
		super(message, cause);
	}
}
