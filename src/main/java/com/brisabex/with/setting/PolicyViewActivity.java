/*
 * Shows one policy or help document in a WebView, chosen by the int extra under key_mode. Values 1
 * to 6 set the title and post a PolicyMenuTask with index 0 to 5. loadArticleHtml wraps a fetched
 * article body in an HTML page and loads it, while the loading overlay swallows touches.
 * allowWebBack decides whether Back walks the WebView history or closes the screen; the exit
 * button and onDestroy clear it.
 */
package com.brisabex.with.setting;

import app.work.constraints.WindowInsetsHelper;

import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;
import app.leave.PolicyMenuTask;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.GlideRequests;

import app.ui.FontScaleActivity;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticleContent;

import strings.HtmlBuilder;

public class PolicyViewActivity extends FontScaleActivity {
	
    public static final int defaultMode = 0;
	
	public boolean allowWebBack = true;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_view);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= 35) {
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			// the status bar is drawn over the content, so a colored view of its height fills it
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = (resId > 0) ? getResources().getDimensionPixelSize(resId) : 0;
			View statusBarBg = new View(this);
			statusBarBg.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.gravity = Gravity.TOP;
			FrameLayout decorView = (FrameLayout) window.getDecorView();
			decorView.addView(statusBarBg, params);
		} else {
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		// The loading image comes through Glide. If starting the load throws
		// IllegalArgumentException, it is logged and the screen goes on without the image.
		overlay = findViewById(R.id.layout_loading_view);
		overlay.setOnTouchListener(this);
		ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
		DrawableImageViewTarget imageTarget = new DrawableImageViewTarget(loadingImage);
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(imageTarget);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		View exit_view = findViewById(R.id.btn_exit);
		exit_view.setOnClickListener(this);
		
		TextView tv_header = (TextView) findViewById( R.id.tv_title );
		
		WebView wv_contents = (WebView) findViewById( R.id.wv_contents );
		// Color 0 is fully transparent, so the layout behind shows through the page.
		wv_contents.setBackgroundColor(0);

		
		wv_contents.setWebViewClient( new MultiModeWebViewClient( this, defaultMode ));
		wv_contents.setOnLongClickListener( new LongClickBlocker( 0 ) );

		// -1 marks a missing extra. For example, mode 3 sets the app_privacy_use title and posts
		// task index 2.
		final int type = getIntent().getIntExtra( getString( R.string.key_mode ), -1 );
		switch ( type ) {
		case 1: {
			tv_header.setText( getString( R.string.setting_use_terms ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 0 ), 10L );
			break;
		}
		case 2: {
			tv_header.setText( getString( R.string.app_privacy_terms ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 1 ), 10L );
			break;
		}
		case 3: {
			tv_header.setText( getString( R.string.app_privacy_use ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 2 ), 10L );
			break;
		}
		case 4: {
			tv_header.setText( getString( R.string.app_help ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 3 ), 10L );
			break;
		}
		case 5: {
			tv_header.setText( getString( R.string.app_open_license ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 4 ), 10L );
			break;
		}
		case 6: {
			tv_header.setText( getString( R.string.app_personal_info_usage_guide ) );
			tv_header.postDelayed( new PolicyMenuTask( this, 5 ), 10L );
			break;
		}
		// An unknown or missing mode posts no task, so the overlay is hidden at once and the page
		// stays empty.
		default: {
			hideOverlay();
			break;
		}
		}
		
		allowWebBack = true;
		
	}


	@Override
	public final void onBackPressed() {
		
		WebView wv_contents = (WebView) findViewById( R.id.wv_contents );
		// Back goes to the previous page inside the WebView while one exists and web back is
		// allowed; otherwise the activity handles it.
		if ( allowWebBack && wv_contents.canGoBack() ) {
			wv_contents.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.btn_exit ) {
			// Cleared before the delayed exit task is posted, so a Back press in the 100 ms gap
			// closes the screen rather than stepping through web history.
			allowWebBack = false;
			v.postDelayed( new PolicyMenuTask( this, 6 ), 100L );
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
        // Touches on the loading overlay are consumed, so the controls beneath cannot be used
        // while content loads.
        if (v.getId() == R.id.layout_loading_view) {
        	return true;
        }
		
		return super.onTouchEvent( event );
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		allowWebBack = false;
	}

	/**
	 * Builds the page by placing the article content between a fixed head and closing tags. The
	 * styles scale images down to the page width and let long link text wrap. The content is
	 * inserted as markup, and the null base URL leaves relative links nothing to resolve against.
	 */
	public static void loadArticleHtml(PolicyViewActivity instance, ResponseArticleContent responseContent ) {
		StringBuilder stringBuilder = HtmlBuilder.newBuilder( "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'>" );
		stringBuilder.append( responseContent.record.article.content );
		stringBuilder.append( "</body></html>" );

		
		WebView wv_contents = (WebView) instance.findViewById(R.id.wv_contents);
		wv_contents.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html; charset=utf-8", "UTF-8", null);

		// The page string was already produced by toString, so emptying the builder does not
		// affect the loaded page.
		stringBuilder.delete(0, stringBuilder.length());
	}
	
}
