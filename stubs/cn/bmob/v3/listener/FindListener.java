// A local stand-in for the Bmob cloud SDK's FindListener: the answer to BmobQuery.findObjects,
// given on the main thread. T, as the caller writes it, names the table that is searched.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {

    public abstract void onSuccess(List<T> object);

    public abstract void onError(int code, String msg);
}
