package com.melsanor.lib.exception;

/**
 * A server reply that can't be used: an error code, or a body that is not the JSON expected.
 */
public class WXNetResponseException extends Exception {

	private static final long serialVersionUID = 7261945203817735424L;

	public WXNetResponseException(String message) {
		super(message);
	}
}
