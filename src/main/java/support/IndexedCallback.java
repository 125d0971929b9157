/*
 * Builds the more tab's two grids from the menu reply. onResponse first checks that the fragment
 * is still attached, hides the loading view and parses the reply with Gson. It stops on a parse
 * error, a null result or success false. Otherwise it saves any token, stores the menus and apps
 * on the fragment and gives each grid a MoreListAdapter over them. Storing recommendItems on the
 * fragment is what lets the recommendation grid's click handler find the tapped app.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import app.handlers.MoreFragment;
import app.handlers.MoreListAdapter;

import com.android.volley.Response;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ResponseMore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of the more tab's menu request (kind 14): the remote menus fill the menu grid and the
 * recommended apps the recommendation grid of root, the tab's view.
 */
public final class IndexedCallback implements Response.Listener<JSONObject> {
    public final int kind;
    public final MoreFragment fragment;
    public final View root;

    public IndexedCallback(MoreFragment fragment, int kind, View root) {
        this.kind = kind;
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public final void onResponse(JSONObject response) {
        FragmentActivity activity = fragment.getActivity();
        // The reply can arrive after the tab has left its activity; getString and the views would
        // then be used without a host, so it returns before touching the UI.
        if (!fragment.isAdded() || fragment.isDetached() || activity == null) return;
        // Done before parsing so the loading view goes away on every later outcome, errors
        // included.
        if (fragment.host != null) fragment.host.hideLoadingView();
        ResponseMore more;
        try {
            more = new Gson().fromJson(response.toString(), ResponseMore.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            NhWithApp.showToast(fragment.getString(R.string.server_response_error));
            return;
        }
        if (more == null) return;
        if (!more.success) {
            if (more.message != null) NhWithApp.showToast(more.message);
            return;
        }
        // The token is kept even when record turns out to be null just below.
        if (more.token != null) NhWithApp.instance.putStringSetting("token", more.token);
        if (more.record == null) return;
        // Missing lists become empty ones, so both fragment fields and both adapters hold a
        // non-null list.
        fragment.menuItems = more.record.menus != null ? more.record.menus : new ArrayList();
        fragment.recommendItems = more.record.apps != null ? more.record.apps : new ArrayList();
        GridView menuGrid = root.findViewById(R.id.grid_menu);
        menuGrid.setAdapter(new MoreListAdapter(activity, fragment.menuItems));
        // The recommendation adapter comes from the no-argument constructor, and its inflater,
        // items and activity are set by hand before it reaches the grid.
        MoreListAdapter apps = new MoreListAdapter();
        apps.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        apps.items = fragment.recommendItems;
        apps.activity = activity;
        GridView recommendGrid = root.findViewById(R.id.grid_recommend);
        recommendGrid.setAdapter(apps);
    }
}
