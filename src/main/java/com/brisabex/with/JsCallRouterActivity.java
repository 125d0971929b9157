package com.brisabex.with;

import androidx.browser.customtabs.CustomTabsIntent;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/* Opens YouTube links passed in the "url" query parameter of the incoming intent */
public class JsCallRouterActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri uri = null;
		if (intent != null) {
			uri = getIntent().getData();
		}

		if (uri == null) {
			finish();
			return;
		}

		Log.w("JsCallRouter", "Received: " + uri.toString());

		String url = null;
		// The target is percent-encoded in the "url" parameter and may use the
		// "opens://" / "open://" schemes in place of https / http
        try {
            String _tmpUrl = uri.getQueryParameter("url");
            if (_tmpUrl != null) {
                // getQueryParameter already decodes once, so this second decode lets a doubly
                // encoded target through as well.
                _tmpUrl = Uri.decode(_tmpUrl);
                String candidate;
                if (_tmpUrl.startsWith("opens://")) {
                    candidate = _tmpUrl.replaceFirst("opens://", "https://");
                } else if (_tmpUrl.startsWith("open://")) {
                    candidate = _tmpUrl.replaceFirst("open://", "http://");
                }
                else
                    candidate = _tmpUrl;
                if (isYoutubeUrl(candidate)) {
                    url = candidate;
                }
            }
        }
        catch (Exception e)
        {
            // unreadable parameter: treated as not youtube
        }

        if (url == null)
        {
            Log.d("JsCallRouter", "Not youtube. ignore.");
            finish();
            return;
        }

		// Launch order: ACTION_VIEW if any handler exists, then Custom Tabs, then the in-app WebView
        uri = Uri.parse(url);
		try {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
			webIntent.addCategory(Intent.CATEGORY_BROWSABLE);

			List<ResolveInfo> activities = getPackageManager().queryIntentActivities(webIntent, PackageManager.MATCH_DEFAULT_ONLY);
			int intentHandlerCount = activities.size();
            Log.w("JsCallRouter", "Open url=" + url + " handlers=" + intentHandlerCount);

			if (intentHandlerCount > 0) {
                Log.w("JsCallRouter", "Try ACTION_VIEW");
                startActivity(webIntent);
            }
            else { // try CustomTabs
                try {
                    Log.w("JsCallRouter", "Try CustomTabs");
                    CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                    // The built intent is held in field intent and its start options bundle in field
                    // startAnimationBundle; both are passed to startActivity together.
                    CustomTabsIntent tabIntent = customTabsIntent.build();

                    tabIntent.intent.setData(uri);
                    startActivity(tabIntent.intent, tabIntent.startAnimationBundle);
                }
                catch (Throwable t)
                {
                    Log.w("JsCallRouter", "CustomTabs failed: " + t);

                    // fall back to the in-app WebView
                    Log.w("JsCallRouter", "Fallback to in-app WebView");
                    Intent i = new Intent(this, NhWithActivity.class);
                    // NEW_TASK keeps the WebView independent of this activity, which finishes
                    // right after.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("url", url);
                    i.setData(uri);
                    startActivity(i);
                }
            }
		} catch (Exception e) {
			Log.e("JsCallRouter", "Failed to open youtube url: " + url, e);
		}
		// Reached on every path, so this activity never stays on screen.
		finish();
	}

	/**
	 * Accepts only http or https with host youtube.com, youtu.be or a subdomain of either,
	 * compared case-insensitively. Suffix checks need the leading dot, so "notyoutube.com" is
	 * rejected while "m.youtube.com" passes.
	 */
	private static boolean isYoutubeUrl(String url) {
		Uri parsed = Uri.parse(url);
		String scheme = parsed.getScheme();
		String host = parsed.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.ROOT);
		if (!scheme.equals("https") && !scheme.equals("http")) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		return host.equals("youtube.com") || host.endsWith(".youtube.com")
				|| host.equals("youtu.be") || host.endsWith(".youtu.be");
	}

}
