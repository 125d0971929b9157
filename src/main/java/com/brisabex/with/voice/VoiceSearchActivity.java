/*
 * Runs a voice and text search screen whose prompts and result handling depend on the
 * voice_search_type extra. onCreate picks the prompt texts, builds a speech-recognition intent and
 * a SpeechRecognizer inside a SpeechRecognizerHolder, and posts an ActionRunnable for it.
 * showVoiceResult displays recognized text and then either returns it to the caller (types 2 to 5)
 * or queues a SearchTask (types 0 and 1). List taps go through ItemSelectTask to openGroupItem or
 * openContactDetail, which pick the next screen from URL markers or group fields. onStop cancels
 * searchTask; onDestroy releases the recognizer, cached bitmaps and lists, and resets the static
 * flags.
 */
package com.brisabex.with.voice;

import app.leave.ActionRunnable;

import app.contact.ContactAdapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.contact.ContactDetailActivity;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.FileWebViewActivity;

import app.callbacks.GlideRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import speech.SpeechRecognizerHolder;

import app.work.constraints.PlatformApiHelper;

import util.JsonMapperProvider;

import app.task.VoiceSearchAction;
import voicetask.ItemSelectTask;
import app.task.LoadTask;
import voicetask.RecognitionCallback;
import voicetask.SearchTask;

public class VoiceSearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * Static, so it is shared by all instances: set true at the end of onCreate and false in
     * onDestroy, so destroying any instance clears it.
     */
    public static boolean isActive = false;

    public View loadingView = null;

    /**
     * Holds the recognizer, its intent and a reference back to this activity; onDestroy nulls all
     * three.
     */
    public SpeechRecognizerHolder voiceRecognizer = null;
    public LoadTask searchTask = null;

    /**
     * Raw lists: groupItems holds GroupItem and contacts holds ContactItem, as the casts in
     * openGroupItem and openContactDetail show. bitmapCache maps String keys to Bitmap.
     */
    public ArrayList groupItems = null;
    public HashMap bitmapCache = null;
    public ArrayList contacts;
    /**
     * Stays -1 when the starting intent has no voice_search_type extra.
     */
    public int voiceSearchType = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NhWithApp.sessionActive = true;
        voiceSearchType = getIntent().getIntExtra("voice_search_type", -1);

        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voice_search);

        Window w = getWindow();
        // Clearing the dim flag keeps whatever is behind this window from being darkened.
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);      //  Hide content from recents and screenshots

        View v;
        loadingView = findViewById(R.id.layout_loading_view);
        loadingView.setOnTouchListener(this);
        ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
        DrawableImageViewTarget loadingImageTarget = new DrawableImageViewTarget(iv_loading);
        try {
            ((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(loadingImageTarget);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        v = findViewById(R.id.iv_exit);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        v = findViewById(R.id.bt_voice_re_input);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        v = findViewById(R.id.iv_search);
        v.setOnClickListener(this);
        v.setOnTouchListener(this);

        TextView description = (EditText) findViewById(R.id.et_search);
        TextView exemple = (TextView) findViewById(R.id.tv_voice_search_des);

        // Types 1, 3, 4 and 5 load their own description, prompt and example strings. Type 2 takes
        // the prompt from the caller and hides the example. Type 0 and any unknown type keep the
        // layout's defaults.
        switch (voiceSearchType) {
            case 0:
            default:
                break;

            case 1:
                description.setText(R.string.search_contact_des);
                exemple.setText(R.string.voice_search_contact_des);
                ((TextView) findViewById(R.id.tv_voice_search_ex)).setText(R.string.voice_search_contact_ex);
                break;

            case 2:
                String voice_search_file_des = getIntent().getStringExtra("voice_search_des");
                // A missing extra becomes an empty string, so the prompt line shows blank text.
                if (voice_search_file_des == null) {
                    voice_search_file_des = "";
                }
                exemple.setText(voice_search_file_des);
                ((TextView) findViewById(R.id.tv_voice_search_ex)).setVisibility(View.GONE);
                break;

            case 3:
                description.setText(R.string.search_group_des);
                exemple.setText(R.string.voice_search_group_des);
                ((TextView) findViewById(R.id.tv_voice_search_ex)).setText(R.string.voice_search_group_ex);
                break;

            case 4:
                description.setText(R.string.search_post_des);
                exemple.setText(R.string.voice_search_post_des);
                ((TextView) findViewById(R.id.tv_voice_search_ex)).setText(R.string.voice_search_post_ex);
                break;

            case 5:
                description.setText(R.string.search_external_member_des);
                exemple.setText(R.string.voice_search_external_member_des);
                ((TextView) findViewById(R.id.tv_voice_search_ex)).setText(R.string.voice_search_external_member_ex);
                break;
        }

        // Korean speech recognizer
        voiceRecognizer = new SpeechRecognizerHolder(7);
        // These keys match the RecognizerIntent constants for the speech action, calling package,
        // language and speech-length extras; each length value is 20000 ms, that is 20 seconds.
        Intent recognizerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        voiceRecognizer.recognizerIntent = recognizerIntent;
        recognizerIntent.putExtra("calling_package", getPackageName());
        recognizerIntent.putExtra("android.speech.extra.LANGUAGE", "ko-KR");
        recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 20000);
        recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);
        recognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 20000);
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        voiceRecognizer.recognizer = recognizer;
        // The callback receives the holder, whose activity field is set on the next line.
        recognizer.setRecognitionListener(new RecognitionCallback(voiceRecognizer));
        voiceRecognizer.activity = VoiceSearchActivity.this;
        // The first listening pass is queued only when a recognizer was created; the re-input
        // button uses the same check.
        if (voiceRecognizer.recognizer != null) {
            new Handler().postDelayed(new ActionRunnable(voiceRecognizer, 15), 10);
        }

        isActive = true;
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Any search still held when the screen stops is cancelled and dropped.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        NhWithApp.sessionActive = false;
        isActive = false;

        if (voiceRecognizer != null) {
            // Listening is stopped before the recognizer is destroyed, and all holder references
            // are cleared so the holder no longer points at this activity.
            voiceRecognizer.stopListening();
            SpeechRecognizer recognizer = (SpeechRecognizer) voiceRecognizer.recognizer;
            if (recognizer != null) {
                recognizer.destroy();
            }
            voiceRecognizer.recognizer = null;
            voiceRecognizer.recognizerIntent = null;
            voiceRecognizer.activity = null;
            voiceRecognizer = null;
        }

        if (groupItems != null) {
            groupItems.clear();
            groupItems = null;
        }

        if (bitmapCache != null) {
            Bitmap bmp;
            // Every non-null cached bitmap is recycled before the map is cleared, so its memory is
            // freed at once; those bitmaps must not be drawn afterwards.
            for (String urlKey : (Set<String>) bitmapCache.keySet()) {
                bmp = (Bitmap) bitmapCache.get(urlKey);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }

        // Only type 0 clears the app-wide thumbnail cache.
        if (voiceSearchType == 0) {
            NhWithApp.clearThumbnailCache();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_exit) {
            // Exit waits 100 ms, then runs VoiceSearchAction mode 2.
            v.postDelayed(new VoiceSearchAction(this, 2), 100);
        }
        else if (id == R.id.bt_voice_re_input) {
            // Without a recognizer, nothing restarts listening, but the old text is still cleared
            // and the re-input button hidden.
            if (voiceRecognizer != null) {
                if (voiceRecognizer.recognizer != null) {
                    new Handler().postDelayed(new ActionRunnable(voiceRecognizer, 15), 10);
                }
                TextView tv = (TextView) findViewById(R.id.tv_voice);
                tv.setText("");

                v.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.iv_search) {
            EditText describeText = (EditText) findViewById(R.id.et_search);
            // Typed text is trimmed and the keyboard hidden; the search then runs as SearchTask
            // mode 0, while voice results use mode 1.
            String typed = JsonMapperProvider.getTrimmedText(describeText);
            NhWithApp.instance.hideKeyboard(describeText);
            v.postDelayed(new SearchTask(this, typed, 0), 10);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Returns false for every view, including loadingView, so no touch is consumed here and
        // the click listeners still fire.
        return false;
    }

    public final void showVoiceResult(String result) {
        TextView tv_voice = (TextView) findViewById(R.id.tv_voice);

        // Below API 23 the color comes from Resources.getColor(int); from API 23 on it comes from
        // PlatformApiHelper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_voice.setTextColor(getResources().getColor(R.color.v_ff7800));
        }
        else {
            tv_voice.setTextColor(PlatformApiHelper.getColor(getResources()));
        }

        tv_voice.setText(result);

        // Types 2 to 5 hand the text back to the caller; types 0 and 1 search for it here. For -1
        // or any other type the text is only displayed.
        switch (voiceSearchType) {
            case 2:
            case 3:
            case 4:
            case 5:
                Intent intent = new Intent();
                intent.putExtra("voice_text", result);
                // The result is set before VoiceSearchAction mode 3 runs 300 ms later, so the
                // caller receives the text in the voice_text extra.
                setResult(Activity.RESULT_OK, intent);

                loadingView.postDelayed(new VoiceSearchAction(this, 3), 300);
                break;

            case 0:
            case 1:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                // The stored search is cancelled before the new one is queued, so a fresh result
                // does not start a second search beside an older one.
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask = null;
                }

                // The voice search starts 800 ms later, with the loading view already showing.
                loadingView.postDelayed(new SearchTask(this, result, 1), 800);
                break;
        }
    }

    public final void showContactResults() {
        View layoutPrompt = findViewById(R.id.layout_voice_search);
        // Switches from the voice prompt to the results panel; the checks change visibility only
        // when it differs.
        if (layoutPrompt.getVisibility() == View.VISIBLE) {
            layoutPrompt.setVisibility(View.GONE);
        }

        View layoutVoiceResult = findViewById(R.id.layout_search_result);
        if (layoutVoiceResult.getVisibility() == View.GONE) {
            layoutVoiceResult.setVisibility(View.VISIBLE);
        }

        View contactView = findViewById(R.id.layout_search_contact);
        contactView.setVisibility(View.VISIBLE);

        final ListView listView = (ListView) findViewById(R.id.list_contact);
        listView.setOnItemClickListener(this);

        // A new adapter is built on each call, over the current contacts list.
        ContactAdapter contactAdapter = new ContactAdapter(this, contacts);
        listView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetInvalidated();

        TextView tabTitleView = (TextView) findViewById(R.id.tv_contact);
        // The tab title appends the count with locale grouping; for example, 1234 contacts in an
        // English locale gives "<title> (1,234)".
        tabTitleView.setText(String.format(Locale.getDefault(), "%s (%,d)",
                getString(R.string.tab_contact), contacts.size()));
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // Both result lists can share this listener, so the list's own id decides the mode: 0 for
        // groups, 1 for contacts.
        final int itemViewId = parent.getId();

        if (itemViewId == R.id.list_group) {
            v.postDelayed(new ItemSelectTask(this, position, 0), 10);
        }
        else if (itemViewId == R.id.list_contact) {
            v.postDelayed(new ItemSelectTask(this, position, 1), 10);
        }
    }

    public final void openGroupItem(int position) {
        GroupItem item = null;

        // A position out of range is logged and leaves item null; a null element also ends the
        // method.
        try {
            item = (GroupItem) groupItems.get(position);
            if (item == null) {
                return;
            }
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (item == null) {
            return;
        }

        // A non-empty directUrl is routed by its markers and prefixes. Otherwise the item opens a
        // group screen chosen by its fields.
        if (item.directUrl != null && !item.directUrl.isEmpty()) {
            boolean closeAll = true;
            String targetUrl;

            // "@nv" anywhere is removed and turns closeAll off; closeAll is later passed as the
            // web_header_view extra. Example: "x/p@nv" becomes "x/p" with closeAll false.
            if (item.directUrl.contains("@nv")) {
                closeAll = false;
                targetUrl = item.directUrl.replace("@nv", "");
            }
            else {
                targetUrl = item.directUrl;
            }

            // A URL ending in the PDF extension, in either case, opens the file viewer. Its post
            // data is the user query, then "&file=", then the URL-encoded target.
            if (targetUrl.endsWith(getString(R.string.attach_file_pdf))
                    || targetUrl.endsWith(getString(R.string.attach_file_pdf_upcase))) {
                StringBuilder postDataBuilder = new StringBuilder();
                postDataBuilder.append(NhWithApp.instance.buildUserQuery(null));
                postDataBuilder.append("&file=");
                postDataBuilder.append(NhWithApp.urlEncode(targetUrl));

                Intent intent = new Intent(this, FileWebViewActivity.class);
                intent.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
                intent.putExtra(getString(R.string.recommend_url_post_data), postDataBuilder.toString());
                intent.putExtra(getString(R.string.web_header_view), closeAll);

                try {
                    startActivity(intent);
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                postDataBuilder.delete(0, postDataBuilder.length());
            }
            else if (targetUrl.startsWith("opens")) {
                openUrl(targetUrl.replaceFirst("opens", "https"));
            }
            else if (targetUrl.startsWith("open")) {
                openUrl(targetUrl.replaceFirst("open", "http"));
            }
            else {
                Intent intent = null;

                // "@infog" also contains "@info", so all four marker forms land here. Order
                // matters: a URL ending in "@infog" does not end with "@info", so it falls through
                // to the next test.
                if (targetUrl.contains("@info")) {
                    String postData = NhWithApp.instance.buildUserQuery(null);

                    intent = new Intent(this, FileWebViewActivity.class);

                    if (targetUrl.endsWith("@info")) {
                        // 5 is the length of "@info"; for example, "a/p@info" becomes "a/p", and
                        // the user query is sent as post data.
                        int lastIdx = targetUrl.length() - 5;
                        targetUrl = targetUrl.substring(0, lastIdx);
                        intent.putExtra(getString(R.string.recommend_url), targetUrl);
                        intent.putExtra(getString(R.string.recommend_url_post_data), postData);
                    }
                    else if (targetUrl.endsWith("@infog")) {
                        // The 6 passed to trimEnd matches the length of "@infog". The result is
                        // joined with "?" and the user query into the URL extra, with no separate
                        // post data.
                        JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(targetUrl, 6, 0), "?", postData,
                                intent, getString(R.string.recommend_url));
                    }
                    else if (targetUrl.contains("@infog")) {
                        // For a marker in the middle, such as "a/p@infogX", firstPart is "a/p" and
                        // lastPart is "X"; both go into format_url_direct with the user query
                        // between them.
                        int grpIdx = targetUrl.indexOf("@infog");

                        String firstPart = targetUrl.substring(0, grpIdx);
                        int preLen = "@infog".length();
                        String lastPart = targetUrl.substring(grpIdx+preLen);

                        targetUrl = String.format(getString(R.string.format_url_direct),
                                firstPart, postData, lastPart);
                        intent.putExtra(getString(R.string.recommend_url), targetUrl);
                    }
                    else {
                        // Every "@info" is removed wherever it appears; for example,
                        // "a/p@info?x=1" becomes "a/p?x=1", and the user query is sent as post
                        // data.
                        targetUrl = targetUrl.replace("@info", "");
                        intent.putExtra(getString(R.string.recommend_url), targetUrl);
                        intent.putExtra(getString(R.string.recommend_url_post_data), postData);
                    }
                }
                else {
                    // With no marker, the URL opens unchanged in WebLinkActivity.
                    intent = new Intent(this, WebLinkActivity.class);
                    intent.putExtra(getString(R.string.recommend_url), targetUrl);
                }

                // Both extras are set on whichever intent the branches above built.
                intent.putExtra(getString(R.string.key_user_name), getString(R.string.banner_detail_view));
                intent.putExtra(getString(R.string.web_header_view), closeAll);

                try {
                    startActivity(intent);
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // A FUNCTION member type opens GroupsActivity and returns before the farmhouse and
            // board checks.
            if ("FUNCTION".equals(item.memberType)) {
                Intent intent = new Intent(this, GroupsActivity.class);
                intent.putExtra("groupId", item.groupId);
                startActivity(intent);
                return;
            }

            // The farmhouse group opens its own screen, with farm_temp false and a fixed URL from
            // resources.
            if (item.groupId.equals(getString(R.string.with_id_farmhouse))) {
                Intent intent = new Intent(this, FarmHouseActivity.class);
                intent.putExtra(getString(R.string.farm_temp), false);
                intent.putExtra(getString(R.string.recommend_url), getString(R.string.url_farm_up));
                startActivity(intent);
            }
            else {
                Intent intent = null;

                // The board type picks the group screen; any other value opens GroupActivity.
                switch (item.boardType) {
                    case "MARKET":
                        intent = new Intent(this, GroupMarketActivity.class);
                        break;
                    case "WLOG":
                        intent = new Intent(this, GroupTweetActivity.class);
                        break;
                    case "WLOGEVENT":
                        intent = new Intent(this, PraiseActivity.class);
                        break;
                    default:
                        intent = new Intent(this, GroupActivity.class);
                        break;
                }

                intent.putExtra("groupId", item.groupId);
                startActivity(intent);
            }
        }
    }

    public final void openContactDetail(int position) {
        ContactItem item = null;

        // An out-of-range position is logged and leaves item null, so nothing opens.
        try {
            item = (ContactItem) contacts.get(position);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (item == null) {
            return;
        }

        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("userId", item.userId);
        startActivity(intent);
    }

    /**
     * A null link is ignored. Otherwise the link is handed to ACTION_VIEW, and the steps after it
     * run even if that start failed.
     */
    public final void openUrl(final String link) {
        if (link == null) {
            return;
        }

        final Uri uri = Uri.parse(link);

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // The broadcast is sent only when exactly one group item is held, and setPackage limits it
        // to this app's own receivers.
        if (groupItems.size() == 1) {
            Intent intent = new Intent("other_app_start");
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
        }

        NhWithApp.incrementActivityCount();
    }
}
