/* Stand-in for the promotion library's ThresholdRule: nothing reads its values, so it keeps none. */
package com.lordavia.promo.core.rules;

public class ThresholdRule {
    public ThresholdRule(int kind, int textRes, int value) {
    }
}
