/*
 * Callbacks an APIRequestTask uses to report start, result, cancellation or error.
 */
package com.dorbevan.api;

public interface APIRequestTaskListener<T> {
	public void onRequestStart();
	public void onRequestComplete(int statusCode, T result);
	public void onRequestCancel();
	public void onRequestError(int statusCode);
}
