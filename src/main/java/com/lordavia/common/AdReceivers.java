package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valrinor.musicdj.MyApp;

/**
 * In-app broadcasts for the rating and remove-ad states.
 */
public class AdReceivers {
    public static final String ACTION_REMOVE_AD = "com.lordavia.common.ACTION_REMOVE_AD";
    public static final String ACTION_COMMENTED = "com.lordavia.common.ACTION_COMMENTED";

    public static void registerCommentedReceiver(BroadcastReceiver receiver) {
        manager().registerReceiver(receiver, new IntentFilter(ACTION_COMMENTED));
    }

    public static void registerRemoveAdReceiver(BroadcastReceiver receiver) {
        manager().registerReceiver(receiver, new IntentFilter(ACTION_REMOVE_AD));
    }

    /**
     * Removes the receiver from every action it was registered for.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    /**
     * Tells the open screens that the app was rated.
     */
    public static void markRated() {
        manager().sendBroadcast(new Intent(ACTION_COMMENTED));
    }

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(MyApp.getAppContext());
    }
}
