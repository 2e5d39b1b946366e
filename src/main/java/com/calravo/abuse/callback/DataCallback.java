/*
 * Receives a finished request's result, keyed by that request's integer tag.
 */
package com.calravo.abuse.callback;

public interface DataCallback {
	public void handle(int what, Object result);
}
