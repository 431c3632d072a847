/* Stand-in for the promotion SDK's ad listener (never called: no ad is shown). */
package pojo.jopo;

public interface AdsListener {
    void onLoaded(String adName);

    void onError(String adName, String error);

    void onDismissed(String adName);
}
