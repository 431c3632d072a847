/* Stand-in for the promotion SDK's start callback. */
package pojo.jopo;

public interface RequestListener {
    void onFinish(int statusCode, String message);
}
