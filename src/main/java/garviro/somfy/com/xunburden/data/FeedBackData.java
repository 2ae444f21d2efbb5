package garviro.somfy.com.xunburden.data;

import cn.bmob.v3.BmobObject;

/**
 * One piece of feedback, kept in the Bmob server table SERVER_TABLE_NAME.
 */
public class FeedBackData extends BmobObject {

    public static final String SERVER_TABLE_NAME = "FeedBackData";

    private String mContents;
    private String mPhone;

    public FeedBackData() {
        this.setTableName(SERVER_TABLE_NAME);
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
