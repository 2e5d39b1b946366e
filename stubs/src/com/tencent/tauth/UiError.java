/*
 * Stand-in for the QQ open SDK's error value, which no registry serves.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
