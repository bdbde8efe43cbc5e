/*
 * An immutable event carrying one string that tells which screen was left, read back through
 * getFrom.
 */
package com.galmetra.android.defaults.exam.domain;

/** EventBus event: the user left a screen of [from] ("exam"). */
public class IntentFromEvent {
    private final String from;

    public IntentFromEvent(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
