/*
 * Reports whether a package is installed. getPackageInfo succeeds for an installed package and
 * throws NameNotFoundException otherwise, which is turned into false.
 */
package cpp.smartapp.promote.modder;

import android.content.Context;
import android.content.pm.PackageManager;

public class Common {

    public static boolean checkInstalled(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
