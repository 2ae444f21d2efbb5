package garviro.somfy.com.xunburden.data;

import cn.bmob.v3.BmobObject;

/**
 * A registered user, kept in the Bmob server table SERVER_TABLE_NAME. The login cloud function
 * answers these rows, and LoginFragment reads them back by the field names account and uuid, so
 * the fields keep those plain names.
 */
public class UserInfo extends BmobObject {

    public static final String SERVER_TABLE_NAME = "UserInfo";

    private String account;
    private String password;
    private String uuid;

    public UserInfo() {
        this.setTableName(SERVER_TABLE_NAME);
    }

    public void setAccount(String account) {
        this.account = account;
    }
    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
