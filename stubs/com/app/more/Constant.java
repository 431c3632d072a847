/* Stand-in for the more-apps SDK's constants: the screen the app is on (0 = console, 1 = settings). */
package com.app.more;

public class Constant {
    public static int currentDis;
}
