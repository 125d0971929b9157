package com.google.android.material.datepicker;

import android.view.View;

import app.home.HomeFragment;

/**
 * Click on the home header's toggle button (kind 1): switches between the full-screen web page
 * and the normal home screen; NhWithApp.isFirstRun tells which one is up.
 */
public final class HomeToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeFragment fragment;

    public HomeToggleClickListener(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // isFirstRun true means the full-screen page is showing, so each click switches to the
        // other screen.
        if (com.brisabex.with.NhWithApp.isFirstRun) {
            fragment.hideFullscreenWebView();
        } else {
            fragment.showFullscreenWebView();
        }
    }
}
