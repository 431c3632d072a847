/* Stand-in for the promotion library's TimedRule: stores its values and interval only. */
package com.lordavia.promo.core.rules;

public class TimedRule extends PromoEntry {
    private long interval;

    public TimedRule(int kind, int textRes, int value) {
        super(kind, textRes, value);
    }

    public void setInterval(long ms) {
        this.interval = ms;
    }
}
