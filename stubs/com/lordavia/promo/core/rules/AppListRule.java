/* Stand-in for the promotion library's app-list rule: stores its apps only; nothing is shown. */
package com.lordavia.promo.core.rules;

import java.util.ArrayList;
import java.util.List;

public class AppListRule {
    private final List<AppEntry> apps = new ArrayList<>();

    public AppListRule(int kind, int textRes, int value) {
    }

    public void addApp(AppEntry app) {
        apps.add(app);
    }
}
