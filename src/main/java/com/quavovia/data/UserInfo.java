package com.quavovia.data;

/**
 * The user GlobalInfo holds: account, phone, password and the uuid of this install.
 */
public class UserInfo {
	private String mAccount;
	private String mPhone;
	private String mPassword;
	private String mUuid;

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		this.mAccount = account;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}
}
