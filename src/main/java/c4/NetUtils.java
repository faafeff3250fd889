/*
 * Provides a connectivity check on the application's ConnectivityManager and a bit-mask test for
 * EsManager flags.
 */
package c4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sunrain.toolkit.utils.Utils;

/**
 * 网络与标志位
 */
public class NetUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which is treated as offline.
        return null != info && info.isConnected();
    }

    public static boolean isFlagSet(int flags, int flag) {
        // True only when every bit of flag is set. Flags 6 with flag 4 gives true; with flag 5,
        // 6&5=4, so false. Flag 0 is always true.
        return (flags & flag) == flag;
    }
}
