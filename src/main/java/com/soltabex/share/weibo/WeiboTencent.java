/*
 * Talks to Tencent Weibo by signing each request OAuth 1.0 style, with consumer and token keys,
 * verifier and callback kept in the base class's mOauthKey. Authorization runs in order.
 * getAuthorizeURL requests a request token once and builds the authorize URL; getAccessToken then
 * pulls the six-digit verifier out of the redirected URL, requests the access token and sets
 * mHasGotAccess. Posting and the friend calls build a parameter array, sign it with getOauthString
 * into an authorization string, and send it through the base class's httpGet or httpPost. HTTP 200
 * replies are parsed into a TencentResult, and every error code other than success or the
 * duplicate-post code becomes an exception.
 */
package com.soltabex.share.weibo;

import android.content.Context;
import android.os.RemoteException;

import com.soltabex.share.R;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.util.NetWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 腾讯微博
 * 
 */
public class WeiboTencent extends Weibo
{
    /** 基本主机地址 **/
    private static final String REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize";
    private static final String ACCESS_URL = "https://open.t.qq.com/cgi-bin/access_token";

    /** 发微博相关 **/
    /* 不带图片 */
    private static final String POST_URL = "https://open.t.qq.com/api/t/add";
    /* 带图片 */
    private static final String POST_PIC_URL = "https://open.t.qq.com/api/t/add_pic";
    /** 添加好友 **/
    private static final String FRIEND_ADD_URL = "https://open.t.qq.com/api/friends/add";
    /** 删除好友 **/
    private static final String FRIEND_DEL_URL = "https://open.t.qq.com/api/friends/del";
    /** 检测是否是好友 **/
    private static final String FRIEND_CHECK_URL = "https://open.t.qq.com/api/friends/check";

    /** 腾讯微博 Result **/
    class TencentResult
    {
        // ret:返回码
        int ret = Integer.MIN_VALUE;
        // msg:错误信息
        String msg = null;
        // 用户的ID
        String openid = null;
        // errorCode:错误码
        int errorCode = Integer.MIN_VALUE;
    }

    /**
     * @param weiboData 微博基础信息
     * @throws RemoteException 执行远程过程调用时，发生的异常
     */
    public WeiboTencent(WeiboData weiboData) throws RemoteException
    {
        super(weiboData);
        // A literal "null" callback string is signed into requests until getAccessToken holds a
        // verifier and sets the callback to a real null.
        mOauthKey.setCallbackUrl("null");
    }

    /**
     * 获取PinCode.
     * 
     * @return 6位数字的PIN码, 未找到时为null
     */
    private String getPinCode(String authorizedUrl)
    {
        String pinCode = null;

        if (authorizedUrl != null)
        {
            // The whole URL is split, so the first piece still carries the text before the first &
            // and matches only if the string starts with v=. Example: "cb?oauth_token=t&v=123456"
            // yields the pairs "cb?oauth_token=t" and "v=123456", and the second gives 123456.
            String[] pairs = authorizedUrl.split("&");
            if (pairs == null)
            {
                return pinCode;
            }

            for (String pair : pairs)
            {
                String[] kv = pair.split("=");
                if (kv != null && kv[0].equals("v"))
                {
                    // find() accepts six digits anywhere in the value, and the whole value is
                    // returned, not just the matched digits.
                    Pattern pattern = Pattern.compile("[0-9]{6}");// 正则表达式
                    Matcher matcher = pattern.matcher(kv[1]);
                    if (matcher.find())
                    {
                        String value = kv[1];
                        if (value == null || value.equals(""))
                        {
                            pinCode = null;
                        }
                        else
                        {
                            pinCode = value;
                            // The first v pair whose value passes is returned.
                            break;
                        }
                    }
                }
            }
        }

        return pinCode;
    }

    @Override
    public String getAuthorizeURL() throws Exception
    {
        // 认证PIN码
        if (!mHasGotToken)
        {
            // get request token
            String authorization = getOauthString(REQUEST_TOKEN_URL, null, "GET");
            // The authorize URL below reads mOauthKey's token key, so it relies on this request
            // having filled it. mHasGotToken is set only after the call returns without throwing,
            // so a failed request is retried on the next call.
            httpGet(REQUEST_TOKEN_URL, authorization, false);
            mHasGotToken = true;
        }

        // Authorize URL
        return AUTHORIZE_URL + "?oauth_token="
                + mOauthKey.getTokenKey();
    }

    @Override
    public boolean getAccessToken(String authorizedUrl) throws Exception
    {
        // 授权
        if (!mHasGotAccess && mHasGotToken && (mOauthKey.getTokenKey() != null)
                && (mOauthKey.getTokenSecrect() != null))
        {
            // PIN
            String pin = getPinCode(authorizedUrl);
            // Without a verifier, state is left untouched and false is returned, so the caller can
            // retry with another URL.
            if (pin != null)
            {
                mOauthKey.setVerify(pin);
                // The callback is cleared before the access-token request is signed.
                mOauthKey.setCallbackUrl(null);
            }
            else
            {
                return false;
            }

            // 获取access token
            String authorization = getOauthString(ACCESS_URL, null, "GET");
            httpGet(ACCESS_URL, authorization, false);
            // Access counts as gained whenever the request returns without an exception.
            mHasGotAccess = true;

            mOauthKey.setCallbackUrl(null);

            return true;
        }
        return false;
    }

    @Override
    public void post(String status, InputStream imgFileInputStream) throws Exception
    {
        // 判断是否已关联账号
        if (!mHasGotAccess || (mOauthKey.getTokenKey() == null)
                || (mOauthKey.getTokenSecrect() == null))
        {
            throw new Exception("操作失败, 您还没有关联微博!");
        }

        // Post微博
        if (imgFileInputStream == null)
        {
            // Text-only posts go through the private post(String) to the add endpoint. With an
            // image, the same basic parameters are signed for add_pic and the stream is sent with
            // them.
            post(status);
            return;
        }

        // 获取基础参数
        PostParameter[] pp = basicParams(status);

        // 获取OauthString
        String oauthString = getOauthString(POST_PIC_URL, pp, "POST");

        // 发布
        httpPost(POST_PIC_URL, oauthString, false, pp, imgFileInputStream);
    }

    @Override
    public boolean createFriendship(String id) throws Exception
    {
        // 认证参数
        PostParameter[] pp = { new PostParameter("format", "json"),
                new PostParameter("name", id),
                new PostParameter("clientip", NetWrapper.getLocalIpAddress()) };

        // 获取 Oauth 字符串
        String oauthString = getOauthString(FRIEND_ADD_URL, pp, "POST");

        // 获取返回结果
        httpPost(FRIEND_ADD_URL, oauthString, false, pp, null);

        // Failure surfaces only as an exception from httpPost, so reaching this line always
        // returns true.
        return true;
    }

    @Override
    public boolean destroyFriendship(String id) throws Exception
    {
        // 认证参数
        PostParameter[] pp = { new PostParameter("format", "json"),
                new PostParameter("name", id) };

        // 获取 Oauth 字符串
        String oauthString = getOauthString(FRIEND_DEL_URL, pp, "POST");

        // 获取返回结果
        httpPost(FRIEND_DEL_URL, oauthString, false, pp, null);

        // Unlike createFriendship, no clientip is sent; here too, only an exception signals
        // failure.
        return true;
    }

    @Override
    public boolean isFriend(String id) throws Exception
    {
        // 认证参数
        PostParameter[] pp = { new PostParameter("format", "json"),
                new PostParameter("names", id),
                new PostParameter("flag", Integer.toString(1)) };

        // 获取 Oauth 字符串
        String oauthString = getOauthString(FRIEND_CHECK_URL, pp, "GET");

        // 获取返回结果
        httpGet(FRIEND_CHECK_URL, oauthString, false);

        // TODO: 待实现
        return true;
    }

    /** 当前登陆用户openID **/
    @Override
    public String getUserId() throws Exception
    {
        // The openid is read from mOauthKey, and nothing here fetches it.
        return mOauthKey.getUid();
    }

    /** 当前登陆用户昵称 **/
    @Override
    public String getUserNickName() throws Exception
    {
        return "";
    }

    @Override
    public String getWacaiNickName(Context context)
    {
        return context.getResources().getString(R.string.mentionedWacai);
    }

    @Override
    public String getWacaiMentionedString(Context context)
    {
        return "@sharehelper ";
    }

    /**
     * 获取基础参数
     * 
     * @param status 微博内容
     */
    private PostParameter[] basicParams(String status)
    {
        // clientip comes from NetWrapper's local address, and format json asks for the JSON
        // replies that parseResult reads.
        PostParameter[] pp = { new PostParameter("format", "json"),
                new PostParameter("content", status),
                new PostParameter("clientip", NetWrapper.getLocalIpAddress())
        };

        return pp;
    }

    // 发布不带图片的微博
    private String post(String status) throws Exception
    {
        // 获取基础参数
        PostParameter[] pp = basicParams(status);

        // 认证参数
        String authorization = getOauthString(POST_URL, pp, "POST");

        // 获取返回结果
        HttpResult hr = httpPost(POST_URL, authorization, false, pp, null);

        // Returns the raw response body, which post(String, InputStream) ignores.
        return hr.resultDescription;
    }

    // 生成 Oauth 签名后的查询字符串
    private String getOauthString(String url, PostParameter[] urlParams,
            String method)
    {
        String strOauth = null;

        // 获取PostParameter
        List<PostParameter> params = new ArrayList<PostParameter>();
        // A null array leaves the list empty, so only the OAuth fields themselves are signed.
        if (urlParams != null)
        {
            for (PostParameter pp : urlParams)
            {
                params.add(pp);
            }
        }

        // 通过access获取PostParameter
        Oauth oauth = new Oauth();
        StringBuffer sbAuth = new StringBuffer();
        // Oauth returns the signed URL and also appends the authorization string to sbAuth; only
        // sbAuth's text is returned to callers.
        String signedUrl = oauth.getOauthUrl(url, method,
                mOauthKey.getCustomKey(), mOauthKey.getCustomSecrect(),
                mOauthKey.getTokenKey(), mOauthKey.getTokenSecrect(),
                mOauthKey.getVerify(), mOauthKey.getCallbackUrl(), params, sbAuth);

        // When Oauth returns no signed URL, null is returned in place of the authorization string.
        if (signedUrl == null || sbAuth == null)
        {
            return strOauth;
        }

        // oauth 字符串
        strOauth = sbAuth.toString();

        return strOauth;
    }

    // 解析查询字符串中的参数
    public static List<PostParameter> getQueryParameters(String url)
    {
        // A leading ? is dropped, so "?a=1&b=2" and "a=1&b=2" both give the pairs a=1 and b=2.
        if (url != null && url.startsWith("?"))
        {
            url = url.substring(1);
        }
        List<PostParameter> pp = new ArrayList<PostParameter>();
        if (url == null || url.equals(""))
        {
            return pp;
        }
        String[] params = url.split("&");
        for (String param : params)
        {
            // Empty pieces from "&&" or a trailing & are skipped, and pieces without an = are
            // dropped.
            if (param == null || param.equals(""))
            {
                continue;
            }

            // 解析参数Key Value值
            if (param.indexOf('=') > -1)
            {
                // Only the text between the first and second "=" is kept as the value: "k=a=b"
                // gives k=a, and "k=" gives k with an empty value.
                String[] temp = param.split("=", -1);
                pp.add(new PostParameter(temp[0], temp[1]));
            }
        }
        return pp;
    }

    @Override
    protected boolean onHttpResultHandle(int resultCode, String resultDescription)
            throws Exception
    {
        // 错误信息
        boolean ret = (resultCode == HttpStatus.SC_OK);
        // Only 200 replies are checked for an API error code; any other status returns false
        // without reading the body.
        if (ret)
        {
            // 有错误时抛出异常
            showErrorInfo(resultDescription);
        }

        return ret;
    }

    // 解析返回结果
    private TencentResult parseResult(String resultDescription)
    {
        // A null body, or any JSONException while reading the fields, gives null, which
        // showErrorInfo treats as nothing to report.
        if (resultDescription == null) return null;

        // 解析结果
        TencentResult result = new TencentResult();
        try
        {
            JSONObject json = new JSONObject(new JSONTokener(resultDescription));
            // getInt and getString throw when "ret", or both spellings of "errcode" or "msg", are
            // missing, which ends in the null return below.
            result.ret = json.getInt("ret");
            // Integer.MIN_VALUE marks errcode as absent, which sends the lookup on to the Errcode
            // spelling.
            result.errorCode = json.optInt("errcode", Integer.MIN_VALUE);
            if (Integer.MIN_VALUE == result.errorCode)
            {
                result.errorCode = json.getInt("Errcode");
            }

            // errcode, msg/Msg
            result.msg = json.optString("msg", null);
            // optString with a null fallback returns null only when msg is absent, which triggers
            // the Msg lookup.
            if (result.msg == null)
            {
                result.msg = json.getString("Msg");
            }
        }
        catch (JSONException e)
        {
            return null;
        }

        return result;
    }

    // 错误码不为成功或微博重复时抛出异常
    private void showErrorInfo(String resultDescription) throws Exception
    {
        // ret is parsed but only errorCode decides the outcome. Example:
        // {"ret":0,"errcode":0,"msg":"ok"} passes, errcode 80103 (the duplicate post) also passes
        // silently, and any other code throws with msg as the exception text.
        TencentResult result = parseResult(resultDescription);
        if (result == null) return;

        // 判断错误信息
        switch (result.errorCode)
        {
        // 成功
        case 0:
            break;

        // 微博重复
        case 80103:
            break;

        // 其他错误
        default:
            throw new Exception(result.msg);
        }
    }

    @Override
    public ArrayList<String> getNameOfFriends(int pageBegin, int pageEnd) {

        return null;
    }
}
