// Stand-in for the QQ open SDK's UiError (com.tencent.tauth): an error answer with its message.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
