package com.brisabex.with.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView placed inside a ScrollView: while a finger is on the page the scrolling parent leaves
 * the gesture to the page, so the page can scroll and zoom.
 */
public class WebViewInScrollView extends WebView {

    public WebViewInScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Any action but up or cancel stops the parent from intercepting. Up and cancel hand the
        // gesture back so the parent can scroll again.
        getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL);
        return super.onTouchEvent(event);
    }
}
