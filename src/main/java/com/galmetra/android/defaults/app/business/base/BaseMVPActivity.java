/*
 * Subclasses return their presenter from initPresenter and set their content with a layout id. The
 * remaining helpers are plain calls on the same activity, and the progress dialog is made once and
 * reused.
 */
package com.galmetra.android.defaults.app.business.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;

import butterknife.ButterKnife;

/**
 * A screen of the app module with its presenter: sets mContext, creates mPresenter through initPresenter, binds
 * the @BindView fields when the content is set, and keeps the progress dialog. Back goes through
 * onBackPressedSupport, which closes the screen.
 */
public abstract class BaseMVPActivity<P> extends AppCompatActivity {
    protected Context mContext;
    protected P mPresenter;
    protected Dialog progressBar;

    protected abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs after mContext is set, so initPresenter may hand the activity to its presenter.
        mPresenter = initPresenter();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this layout-id overload binds the views.
        ButterKnife.bind(this);
    }

    public void showProgress() {
        // Built on first use; later calls only show it again.
        if (progressBar == null) {
            progressBar = new Dialog(this);
            progressBar.setContentView(new ProgressBar(this));
        }
        progressBar.show();
    }

    public void hideProgress() {
        // Does nothing when progress was never shown.
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    public void showToast(String message) {
        ToastUtils.showShort(message);
    }

    public void onBackPressedSupport() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back goes through onBackPressedSupport, so overriding that one method changes
        // what back does.
        onBackPressedSupport();
    }
}
