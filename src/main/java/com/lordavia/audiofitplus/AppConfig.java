package com.lordavia.audiofitplus;

public class AppConfig {
    /**
     * The default of the KEY_IS_COMMENTED preference is its negation.
     */
    public static boolean commented = false;
}
