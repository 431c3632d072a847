/* Stand-in for the promotion library's common base of rules and entries: it only stores the values it is given. */
package com.lordavia.promo.core.rules;

public class PromoEntry {
    protected final int kind;
    protected final int textRes;
    protected final int value;

    public PromoEntry(int kind, int textRes, int value) {
        this.kind = kind;
        this.textRes = textRes;
        this.value = value;
    }
}
