/*
 * Holds one SplashCustomActivity in a final field set at construction.
 */
package cpp.smartapp.promote.dj3d;

class SplashCustomActivityRef {
    final SplashCustomActivity activity;
    SplashCustomActivityRef(SplashCustomActivity activity) {
        this.activity = activity;
    }
}
