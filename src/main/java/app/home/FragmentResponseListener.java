package app.home;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.data.ResponseBanners;
import com.brisabex.with.data.ResponseHomeMenu;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import network.ErrorListener;
import network.ResponseListener;
import util.JsonMapperProvider;

/**
 * Replies of the home tab's requests, and the two buttons of the SSL warning dialog. kind picks
 * the job: 0 and 1 proceed with or cancel the page load, 6 takes the banners (or ends their request), 7 and 8 take
 * the home menus, 9 and 10 the latest posts.
 */
public final class FragmentResponseListener implements ResponseListener, ErrorListener, DialogInterface.OnClickListener {
    public final Object target;
    /**
     * Picks both the job and the target's type: SslErrorHandler for 0 and 1, HomeFragment for the
     * rest.
     */
    public final int kind;

    public FragmentResponseListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0 cancels the load.
        if (kind == 0) {
            ((SslErrorHandler) target).proceed();
        } else {
            ((SslErrorHandler) target).cancel();
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        HomeFragment fragment = (HomeFragment) target;
        // A reply that arrives after the fragment has left its activity is dropped, since
        // getString and the views need it attached.
        if (!fragment.isAdded()) return;
        try {
            if (kind == 6) {
                // The banners take the path of those kept over a recreated view: HomeTask 8 shows
                // them and starts the rotation.
                ResponseBanners reply = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseBanners.class);
                // Called before the checks, so the main screen stops waiting even on a failed
                // reply.
                fragment.notifyActivityReady();
                if (reply == null || !reply.success) return;
                if (reply.token != null) NhWithApp.instance.putStringSetting("token", reply.token);
                // The pending rotation is removed and the index reset before the new set is shown.
                HomeFragment.handler.removeCallbacks(fragment.refreshRunnable);
                fragment.savedItems.clear();
                fragment.bannerIndex = 0;
                if (reply.records != null) NhWithApp.contactList.addAll(reply.records);
                new HomeTask(fragment, 8).run();
            } else if (kind == 7) {
                ResponseHomeMenu reply = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseHomeMenu.class);
                if (reply == null || !reply.success) return;
                if (reply.token != null) NhWithApp.instance.putStringSetting("token", reply.token);
                fragment.menus.clear();
                if (reply.records != null) fragment.menus.addAll(reply.records);
                fragment.loadHomeMenu();
            } else {
                ResponseArticles reply = JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseArticles.class);
                if (reply == null || !reply.success) return;
                if (reply.token != null) NhWithApp.instance.putStringSetting("token", reply.token);
                fragment.lastArticles.clear();
                if (reply.records != null) fragment.lastArticles.addAll(reply.records);
                fragment.setupLastArticleList();
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError() {
        HomeFragment fragment = (HomeFragment) target;
        // Runs whether or not the fragment is added, unlike the toast below.
        if (kind == 6) {
            // The banners stay as they are; the main screen stops waiting.
            fragment.notifyActivityReady();
        } else if (fragment.isAdded()) {
            NhWithApp.showToast(fragment.getString(R.string.http_timeout_error));
        }
    }
}
