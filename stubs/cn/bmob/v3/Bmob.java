// A local stand-in for the Bmob cloud SDK's entry point (cn.bmob.v3.Bmob): it hands answers to
// the main thread; the "server" is BmobObject's store in this process, so there is nothing to set up.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Bmob {

    public static void initialize(Context context, String applicationId) {
    }

    // Every answer comes back on the main thread, as the service's callbacks do.
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
