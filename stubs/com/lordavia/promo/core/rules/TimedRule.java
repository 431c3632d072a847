/* Stand-in for the promotion library's TimedRule: stores its interval only. */
package com.lordavia.promo.core.rules;

public class TimedRule {
    private long interval;

    public TimedRule(int kind, int textRes, int value) {
    }

    public void setInterval(long ms) {
        this.interval = ms;
    }
}
