/* Stand-in for the promotion SDK's ad config: keeps the listener; no ad ever loads, so it is never called. */
package pojo.jopo;

public class AdConfig {
    private static AdsListener adListener;

    public static void setAdListener(AdsListener listener) {
        adListener = listener;
    }
}
