/*
 * Resolves resource ids by name at run time in the context's own package, checks for an active
 * network, and forwards store-page requests to RateUtils.openMarket. The four id helpers differ
 * only in the resource type they pass to getIdentifier.
 */
package cpp.smartapp.promote.modder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordavia.common.util.RateUtils;

/**
 * Looks up the host package's resources by name, as DialogExitNativeAds does, checks the network
 * and opens store pages.
 */
public class ModUtils {

    public static int findViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIdFromAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
     * rather than an exception.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public static void launchToMaketAppPro(Context context, String pkg) {
        RateUtils.openMarket(context, pkg);
    }
}
