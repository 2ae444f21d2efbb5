package com.soltabex.share;

import com.soltabex.share.data.UserInfo;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.listener.IWCShareListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notes the answers of the share, auth and user-info listeners: "success 7", "error text 7",
 * "cancel 7", "success nickname 7"; the account of the last auth success in lastAccount.
 */
public class Recorder implements IWCShareListener, IWCAuthListener, IWCGetUserInfoListener {
	public final List<String> events = new CopyOnWriteArrayList<String>();
	public volatile WeiboData lastAccount;

	@Override
	public void onSuccess(int type) {
		events.add("success " + type);
	}

	@Override
	public void onSuccess(WeiboData data, int type) {
		lastAccount = data;
		events.add("success " + type);
	}

	@Override
	public void onSuccess(UserInfo userInfo, int type) {
		events.add("success " + userInfo.getNickname() + " " + type);
	}

	@Override
	public void onError(String msg, int type) {
		events.add("error " + msg + " " + type);
	}

	@Override
	public void onCancel(int type) {
		events.add("cancel " + type);
	}

	/** Waits up to five seconds for the count of answers. */
	public List<String> await(int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			Thread.sleep(10);
		}
		return events;
	}
}
