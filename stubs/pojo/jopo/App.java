/* Stand-in for the promotion SDK start: answers on the main thread, 200 when system property "promo.url" is set, else -1. */
package pojo.jopo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.build.gate.Regex;

public class App {
    public static void start(Activity activity, String team, final RequestListener listener) {
        String url = System.getProperty(Regex.SETTING);
        final boolean set = url != null && !url.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (set) {
                    listener.onFinish(200, "OK");
                } else {
                    listener.onFinish(-1, Regex.SETTING + " not set");
                }
            }
        });
    }
}
