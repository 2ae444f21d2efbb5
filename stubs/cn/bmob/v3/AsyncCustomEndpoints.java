// A local stand-in for the Bmob cloud SDK's AsyncCustomEndpoints: runs the app's cloud functions
// in this process against the tables kept by BmobObject. Only "login" exists.
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import cn.bmob.v3.listener.CloudCodeListener;

public class AsyncCustomEndpoints {

    /**
     * "login" answers {"results":[...]}: the users of table UserInfo whose account and password
     * equal the params. Any other name fails.
     */
    public void callEndpoint(Context context, String name, JSONObject params, final CloudCodeListener listener) {
        if (!"login".equals(name)) {
            Bmob.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(-1, "no cloud function " + name);
                }
            });
            return;
        }
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : BmobObject.rows("UserInfo")) {
            if (params.optString("account").equals(row.get("account"))
                    && params.optString("password").equals(row.get("password"))) {
                results.put(new JSONObject(row));
            }
        }
        final String answer = "{\"results\":" + results + "}";
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(answer);
            }
        });
    }
}
