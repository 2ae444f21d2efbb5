/*
 * Callback for authorization; success carries a WeiboData, and each call carries nType.
 */
package com.soltabex.share.listener;

import com.soltabex.share.data.WeiboData;

public interface IWCAuthListener {
	public void onSuccess(WeiboData wbData, int nType);

	public void onError(String msg, int nType);
	
	void onCancel(int nType);
	
}
