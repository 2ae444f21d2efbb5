// A local stand-in for the Bmob cloud SDK's CloudCodeListener: the answer to a cloud function
// (AsyncCustomEndpoints.callEndpoint), given on the main thread.
package cn.bmob.v3.listener;

public abstract class CloudCodeListener {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(int code, String msg);
}
