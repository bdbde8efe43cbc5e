/*
 * BaseMVPActivity already has both methods, so a screen declaring this interface needs nothing
 * more for them.
 */
package com.galmetra.android.defaults.app.business.base;

/** What a presenter of the app module asks of its screen. */
public interface BaseMVPView {
    void showProgress();

    void hideProgress();
}
