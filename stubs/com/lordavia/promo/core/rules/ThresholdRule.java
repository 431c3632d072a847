/* Stand-in for the promotion library's ThresholdRule: stores its values only. */
package com.lordavia.promo.core.rules;

public class ThresholdRule extends PromoEntry {
    public ThresholdRule(int kind, int textRes, int value) {
        super(kind, textRes, value);
    }
}
