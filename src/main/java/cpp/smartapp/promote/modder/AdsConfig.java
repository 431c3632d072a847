/*
 * Builds the exit dialog for an activity and keeps it in a shared static field, so the listener
 * callbacks, which run later on the main thread, can reach the dialog. Both builders use the same
 * close path: an ad click or the exit button dismisses the dialog if it is showing, then finishes
 * the activity. Only LoadAndShowExitAds shows the dialog, when loading reports an error.
 */
package cpp.smartapp.promote.modder;

import android.app.Activity;

public class AdsConfig {
    /**
     * Shared by every caller, and each build call replaces it, so callbacks from an older dialog
     * act on the newest one.
     */
    public static DialogExitNativeAds dialogExitNativeAds;
    public static void showAds(Activity activity) {
    }

    public static void loadNativeAdsExit(final Activity activity,String ID) {
        dialogExitNativeAds = new DialogExitNativeAds(activity,ID, new DialogExitNativeAds.Listener() {
            @Override
            public void showADs() {

            }

            @Override
            public void loadError() {

            }

            @Override
            public void clickAds() {
                if(dialogExitNativeAds.isShowing()){
                    dialogExitNativeAds.dismiss();
                }
                activity.finish();
            }

            @Override
            public void exitActivity() {
                if(dialogExitNativeAds.isShowing()){
                    dialogExitNativeAds.dismiss();
                }
                activity.finish();
            }
        });
    }

    public static void LoadAndShowExitAds(final Activity activity,String ID) {
        dialogExitNativeAds = new DialogExitNativeAds(activity,ID, new DialogExitNativeAds.Listener() {
            @Override
            public void showADs() {

            }

            @Override
            public void loadError() {
                // Loading only ever reports errors, so this is where the dialog gets shown.
                dialogExitNativeAds.show();
            }

            @Override
            public void clickAds() {
                if(dialogExitNativeAds.isShowing()){
                    dialogExitNativeAds.dismiss();
                }
                activity.finish();
            }

            @Override
            public void exitActivity() {
                if(dialogExitNativeAds.isShowing()){
                    dialogExitNativeAds.dismiss();
                }
                activity.finish();
            }
        });
    }
}
