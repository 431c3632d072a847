/*
 * An exit dialog whose layout and views are looked up by name with getIdentifier in the context's
 * package. The constructor starts loading at once, and the Listener hears the result on the main
 * thread. onCreate runs on the first show: it inflates the layout, finds the views and wires the
 * exit button. That button hands control back through exitActivity.
 */
package cpp.smartapp.promote.modder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogExitNativeAds extends Dialog implements View.OnClickListener {

    private LinearLayout nativeAdContainer;
    private TextView native_ad_social_context;
    private TextView native_ad_body;
    private Button native_ad_call_to_action;
    LinearLayout ad_choices_container;
    /**
     * It must not be null, because both the posted load result and the exit click call it without
     * a check.
     */
    Listener mListener;
    private Context mContext;
    private Button btn_exit;




    public DialogExitNativeAds(Context context,String ID, Listener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        loadDataAds(ID);
    }

    /**
     * There is no ad SDK to load from, so the load always fails. The error is posted, so the
     * caller has stored this dialog before loadError runs.
     */
    public void loadDataAds(String ID) {
        // Runs the callback on the main thread whatever thread built the dialog, so the listener
        // may call show() from there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.loadError();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getIdentifier returns 0 when the name is missing, and setContentView then throws, so the
        // layout must exist under this exact name.
        setContentView(mContext.getResources().getIdentifier("dialog_exitads_layout_exit_app","layout",mContext.getPackageName()));

        // Applied after setContentView: the window spans the full screen width, its height follows
        // the content, and its background is transparent.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.d("DialogExitAds","onCreate");
        nativeAdContainer = findViewById(mContext.getResources().getIdentifier("ll_native_content_exit","id",mContext.getPackageName()));
        native_ad_social_context = findViewById(mContext.getResources().getIdentifier("native_ad_social_context_exit","id",mContext.getPackageName()));
        native_ad_body = findViewById(mContext.getResources().getIdentifier("native_ad_body_exit","id",mContext.getPackageName()));
        native_ad_call_to_action  = findViewById(mContext.getResources().getIdentifier("native_ad_call_to_action_exit","id",mContext.getPackageName()));
        btn_exit = findViewById(mContext.getResources().getIdentifier("btn_exit_ads","id",mContext.getPackageName()));
        ad_choices_container =  findViewById(mContext.getResources().getIdentifier("ad_choices_container","id",mContext.getPackageName()));

        // Only the exit button gets a click handler here, and the ad views found above get none.
        btn_exit.setOnClickListener(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onClick(View view) {
        // Compared by identity, so only the button found in onCreate triggers exitActivity.
        if(view == btn_exit){
            mListener.exitActivity();
        }
    }

    /**
     * Callbacks for a load result, an ad click and the user's choice to leave. AdsConfig
     * implements every one of them.
     */
    public interface Listener{
        void showADs();
        void loadError();
        void clickAds();
        void exitActivity();
    }


}
