/* Stand-in for the promotion library's CountRule: stores its values only. */
package com.lordavia.promo.core.rules;

public class CountRule extends PromoEntry {
    public CountRule(int kind, int textRes, int value) {
        super(kind, textRes, value);
    }
}
