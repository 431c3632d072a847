/* Stand-in for the promotion library's CountRule: nothing reads its values, so it keeps none. */
package com.lordavia.promo.core.rules;

public class CountRule {
    public CountRule(int kind, int textRes, int value) {
    }
}
