/*
 * Stores and reads one string flag in a private preferences file. The constructor must run before
 * either static method, since it assigns the static mSP and mEditor that both use. Each new
 * instance replaces both. The getter returns "0" when nothing is stored.
 */
package cpp.smartapp.promote.dj3d;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    Context mcontext;
    private static final String SPNAME = "3DDJSharesPrefrencesUtil";
    public static SharedPreferences mSP;
    public static SharedPreferences.Editor mEditor;
    public SharedPreferencesUtil(Context mcontext) {
        this.mcontext = mcontext;
        mSP = mcontext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
    }

    private static String statust_activityfirst = "statust_activityfirst";

    public static void setStatust_activityfirst(String pass) {
        mEditor.putString(statust_activityfirst, pass);
        // commit writes the value synchronously before returning.
        mEditor.commit();
    }

    public static String getStatust_activityfirst() {
        String pin = mSP.getString(statust_activityfirst, "0");
        return pin;
    }

}
