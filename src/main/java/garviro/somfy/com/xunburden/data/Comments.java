package garviro.somfy.com.xunburden.data;

import cn.bmob.v3.BmobObject;

/**
 * A comment on a message, kept in the Bmob server table SERVER_TABLE_NAME. mMessageId holds the
 * uuid of the message; the detail screen queries by that field name.
 */
public class Comments extends BmobObject {

    public static final String SERVER_TABLE_NAME = "Comments";

    private String mContent;
    private long mDate;
    private String mUUID;
    private String mMessageId;
    private String mUserId;

    public Comments() {
        this.setTableName(SERVER_TABLE_NAME);
    }

    public void setContent(String content) {
        mContent = content;
    }
    public String getContent() {
        return mContent;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
    public String getUserId() {
        return mUserId;
    }
}
