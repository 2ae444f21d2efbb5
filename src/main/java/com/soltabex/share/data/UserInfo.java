package com.soltabex.share.data;

/**
 * A share destination's user, as getUserInfo hands it back.
 */
public class UserInfo {
	private String mNickname;

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}
}
