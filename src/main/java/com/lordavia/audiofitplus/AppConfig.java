package com.lordavia.audiofitplus;

public class AppConfig {
    /**
     * The default of the KEY_IS_COMMENTED preference is its negation: true, so a missing key reads
     * as not rated and pads 4, 6, 10 and 12 stay locked.
     */
    public static boolean commented = true;
}
