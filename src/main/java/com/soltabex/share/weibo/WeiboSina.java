/*
 * Talks to the Sina Weibo v2 REST API using an access token held by the base class. It looks up
 * the current uid, screen name and followed accounts, follows or unfollows an account, and posts a
 * status with or without an image. Each request goes through the base class's httpGet or httpPost.
 * The onHttpResultHandle override turns an error_code in a response body into an exception
 * message. The uid is cached in mUserId, seeded from the WeiboData source account; while that is
 * empty it is fetched from get_uid and then kept, so later calls reuse one lookup.
 */
package com.soltabex.share.weibo;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.soltabex.share.R;
import com.soltabex.share.data.WeiboData;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新浪微博
 * 
 */
public class WeiboSina extends Weibo
{
    /** 授权回调地址 **/
    public final static String REDIRECT_URL = "http://www.sharehost.example";
    /** 授权范围 **/
    public final static String SCOPE = "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read," + "follow_app_official_microblog,"
            + "invitation_write";

    /** 基本主机地址 **/
    private static final String BASIC_URL = "https://api.weibo.com/2";

    /** 用户信息相关 **/
    private static final String USERINFO_URL = BASIC_URL + "/users/show.json";
    /**
     * Requested by getUserId only while no uid is cached.
     */
    private static final String ACCOUNT_GET_UID_URL = BASIC_URL
            + "/account/get_uid.json";

    /** 好友相关 **/
    private static final String FRIENDSHIP_URL = BASIC_URL + "/friendships";
    private static final String FRIENDSHIP_CREATE_URL = BASIC_URL
            + "/friendships/create.json";
    private static final String FRIENDSHIP_DESTROY_URL = BASIC_URL
            + "/friendships/destroy.json";
    private static final String FRIENDSHIP_SHOW_URL = BASIC_URL
            + "/friendships/show.json";
    // 关注列表
    private static final String FRIENDSHIP_SHOW_FRIENDS = BASIC_URL
            + "/friendships/friends.json";

    /** 发微博相关 **/
    /* 不带图片 */
    private static final String UPDATE_STATUS_URL = BASIC_URL
            + "/statuses/update.json";
    /* 带图片 */
    private static final String UPLOAD_STATUS_URL = "https://upload.api.weibo.com/2/statuses/upload.json";

    /** 当前登录用户Id **/
    private String mUserId;

    /**
     * @param weiboData 微博基础信息
     * @throws RemoteException 执行远程过程调用时，发生的异常
     */
    public WeiboSina(WeiboData weiboData) throws RemoteException
    {
        super(weiboData);
        // 用户Id取自微博基础信息
        mUserId = weiboData.getSourceAccount();
    }

    @Override
    public String getAuthorizeURL() throws Exception
    {
        return null;
    }

    @Override
    public boolean getAccessToken(String url) throws Exception
    {
        return false;
    }

    @Override
    public boolean createFriendship(String id) throws Exception
    {
        // The check runs first, so an account that is already followed costs no create request and
        // counts as success. Otherwise the result is whether the create POST returned HTTP 200.
        return (isFriend(id) || friendShip(true, id));
    }

    @Override
    public boolean destroyFriendship(String id) throws Exception
    {
        // Mirrors createFriendship: an account that is not followed is reported as already
        // unfollowed, and only a followed one triggers the destroy POST.
        return !isFriend(id) || friendShip(false, id);
    }

    @Override
    public boolean isFriend(String id) throws Exception
    {
        // Queries the relationship with the current user as source and id as target. getUserId may
        // first issue its own get_uid request when no uid is cached.
        HttpResult hr = httpGet(
                FRIENDSHIP_SHOW_URL,
                "access_token=" + getToken() + "&target_id=" + id + "&source_id="
                        + getUserId(),
                false);
        JSONObject joData = new JSONObject(hr.resultDescription);
        JSONObject target = joData.optJSONObject("target");
        // Gives true only when the target object carries a true followed_by flag; a missing flag
        // reads as false through optBoolean.
        return target.optBoolean("followed_by");
    }

    /** 当前用户Id **/
    @Override
    public String getUserId() throws Exception
    {
        // 获取uid
        if (!TextUtils.isEmpty(mUserId))
        {
            return mUserId;
        }
        else
        {
            HttpResult hr = httpGet(
                    ACCOUNT_GET_UID_URL, "access_token=" + getToken(),
                    false);
            // optString gives an empty string when uid is absent, so a failed lookup leaves the
            // cache empty and the next call asks again.
            String uid = new JSONObject(hr.resultDescription)
                    .optString("uid");
            mUserId = uid;
            return uid;
        }
    }

    /** 当前用户昵称 **/
    @Override
    public String getUserNickName() throws Exception
    {
        // 获取用户信息
        HttpResult hr = httpGet(
                USERINFO_URL, "access_token=" + getToken() + "&uid="
                        + getUserId(),
                false);
        // A missing screen_name yields an empty string rather than an exception.
        return new JSONObject(
                hr.resultDescription).optString("screen_name");
    }

    @Override
    public String getWacaiNickName(Context context)
    {
        return context.getResources().getString(R.string.mentionedWacai);
    }

    @Override
    public String getWacaiMentionedString(Context context)
    {
        // Returns the same string resource as getWacaiNickName.
        return context.getResources().getString(R.string.mentionedWacai);
    }

    @Override
    public void post(String status, InputStream imgFileInputStream) throws Exception
    {
        // 判断授权状态
        if (!mHasGotAccess || mOauthKey.getTokenKey() == null)
        {
            // Posting needs both the access flag and a token key, and without them no request is
            // sent. With them, a null stream posts text to update.json and a non-null stream sends
            // the image to upload.json.
            throw new Exception("操作失败, 您还没有关联微博!");
        }

        // 设置参数
        PostParameter[] pp = { new PostParameter("status", status),
                new PostParameter("access_token", getToken()) };

        // 见参数判断http请求的目标页
        httpPost(
                imgFileInputStream == null ? UPDATE_STATUS_URL : UPLOAD_STATUS_URL,
                pp, imgFileInputStream);
    }

    // 关注或取消关注
    private boolean friendShip(boolean toFriends, String id) throws Exception
    {
        boolean isSuccess = false;

        // 判断授权状态
        if (!mHasGotAccess || (id == null || id.equals("")))
        {
            // Returns false without any request when access is missing or id is null or empty.
            return isSuccess;
        }

        // 设置参数
        PostParameter[] pp = { new PostParameter("uid", id),
                new PostParameter("access_token", getToken()) };

        // 见参数判断http请求的目标页
        HttpResult hr = httpPost(
                toFriends ? FRIENDSHIP_CREATE_URL : FRIENDSHIP_DESTROY_URL,
                pp, null);

        // 返回结果判断
        isSuccess = hr.resultCode == HttpStatus.SC_OK;
        // Only the status code decides here: any reply other than 200 gives false.
        return isSuccess;
    }

    @Override
    protected boolean onHttpResultHandle(int resultCode, String resultDescription)
            throws Exception
    {
        // 错误信息
        String errorInfo = showErrorInfo(resultDescription);
        // Any non-empty message aborts with that message as the exception text. A null or empty
        // message lets the response count as handled.
        if (errorInfo != null && errorInfo.length() > 0)
        {
            // 抛出异常
            throw new Exception(errorInfo);
        }
        else
        {
            return true;
        }
    }

    // 将返回结果中的错误码转换为提示信息
    private String showErrorInfo(String resultDescription) throws Exception
    {
        String errorInfo = null;
        // A null body yields null, which onHttpResultHandle treats as no error.
        if (resultDescription == null) return errorInfo;

        // 解析结果
        JSONObject joResult = null;
        int errCode = 0;
        try
        {
            joResult = new JSONObject(resultDescription);
            errCode = joResult.optInt("error_code");
        }
        catch (Exception e)
        {
            // A body that is not a JSON object is only logged, and because joResult stays null it
            // is treated as error-free.
            Log.e(
                    "WeiboSina",
                    "error : " + (e.getMessage() == null ? "null" : e.getMessage()));
        }

        // 错误信息转换
        if (joResult != null && errCode != 0)
        {
            // Example: error_code 20006 maps to the image-too-large message. An unlisted code
            // falls to default and uses the body's error field. optString returns that field as
            // empty when it is absent, so such a response passes as success.
            switch (errCode)
            {
            // token 失效内的错误
            case 21314:
            case 21315:
            case 21316:
            case 21317:
            case 21327:
                // token 过期异常
                if (getOnTokenExpiredListener() != null)
                {
                    // The token-expiry listener is notified before the message is set, so it runs
                    // even though the caller then receives an exception.
                    getOnTokenExpiredListener().onTokenExpired();
                }
                errorInfo = "微博授权已失效, 请重新授权!";
                break;

            // 图片格式
            case 20005:
                errorInfo = "图片类型不符, 请更换! 只支持JPG、PNG、GIF类型的图片";
                break;

            // 图片大小
            case 20006:
                errorInfo = "图片太大, 请更换!";
                break;

            // 微博重复
            case 20017:
            case 20019:
            case 20111:
                errorInfo = "您已经分享过了, 无需重复分享!";
                break;

            // 其他错误
            default:
                errorInfo = joResult.optString("error");
                break;
            }
        }

        return errorInfo;
    }

    // 获取好友列表
    @Override
    public ArrayList<String> getNameOfFriends(int pageBegin, int pageEnd) throws Exception
    {
        ArrayList<String> friendsNameList = new ArrayList<String>();
        // total is the number of records asked for, and pageBegin is sent as the cursor. Example:
        // pageBegin 20 and pageEnd 70 request 50 users starting at cursor 20.
        int total = pageEnd - pageBegin; // 待获取记录的条目

        // 请求数据
        HttpResult hr = httpGet(
                FRIENDSHIP_SHOW_FRIENDS, "access_token=" + getToken() + "&cursor="
                        + pageBegin + "&count=" + total + "&uid=" + getUserId(),
                false);

        // getJSONArray and getString throw JSONException when users or any entry's screen_name is
        // missing, so one malformed entry fails the whole call.
        JSONObject joResult = new JSONObject(hr.resultDescription);
        // 返回数据
        JSONArray jsonarray = joResult.getJSONArray("users");
        JSONObject jsonobj;
        for (int i = 0; i < jsonarray.length(); i++)
        {
            jsonobj = jsonarray.getJSONObject(i);
            friendsNameList.add(jsonobj.getString("screen_name"));
        }

        // Names keep the order of the response's users array.
        return friendsNameList;
    }
}
