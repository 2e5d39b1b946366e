/*
 * Stand-in for the QQ open SDK's callback interface, which no registry serves.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(org.json.JSONObject response);

	void onError(UiError e);

	void onCancel();
}
