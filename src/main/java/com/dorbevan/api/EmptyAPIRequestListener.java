/*
 * No-op listener: all four callbacks do nothing, for tasks whose outcome needs no handling.
 */
package com.dorbevan.api;

public class EmptyAPIRequestListener<T> implements APIRequestTaskListener<T> {

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestComplete(int statusCode, T result) {
	}

	@Override
	public void onRequestCancel() {
	}

	@Override
	public void onRequestError(int statusCode) {
	}
	
}
