/*
 * Callback for share outcomes, each tagged with the nType passed along.
 */
package com.soltabex.share.listener;

public interface IWCShareListener {
	void onSuccess(int nType);

	void onError(String msg, int nType);

	void onCancel(int nType);
	
}
