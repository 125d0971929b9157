/*
 * Displays one message: onCreate reads a MessageItem from a JSON extra of the launching intent,
 * fills the header (title, sender or receivers, date, remaining validity) and sets up two
 * WebViews, one for the HTML body and one for a full-screen picture layer. Received and sent
 * messages differ: a received one shows the sender's photo from the local database, while a sent
 * one shows the receiver list and a cancel button and posts a load task. Clicks, image taps and
 * long presses are not handled inline. Each one posts a MessageViewTask or MessageViewLoadTask,
 * which receives this activity and a numeric code. The shared touchActive and touchedViewId fields
 * let only one control be pressed at a time. onBackPressed closes the picture layer before it
 * closes the screen.
 */
package com.brisabex.with.message;

import app.work.constraints.WindowInsetsHelper;

import app.callbacks.GlideRequests;
import app.handlers.FullscreenChromeClient;
import app.db.WithDatabase;
import app.leave.MultiModeWebViewClient;
import app.message.MessageViewLoadTask;
import app.message.MessageViewTask;
import app.ui.FontScaleActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MessageItem;
import com.brisabex.with.data.MessageReceiver;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.view.HeightResizeListView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.ArrayList;
import java.util.Locale;

import text.HtmlText;

import util.UrlBuilder;

import strings.HtmlBuilder;

public class MessageViewActivity extends FontScaleActivity
{
	public static final int DEFAULT_FLAG = 0;
	public static final int DEFAULT_NONE = 0;

	public MessageItem messageItem;
	public Bitmap profileBitmap;
	public String imageUrl;
	public Animation slideAnimation;
	/**
	 * Emptied and released in onDestroy.
	 */
	public ArrayList cachedItems;
	public ArrayList<MessageReceiver> receivers;
	/**
	 * textZoom is the WebView text zoom percentage. It starts at 16 here, but onCreate replaces it
	 * with the stored board font size setting before any page loads.
	 */
	public int loadState, textZoom;
	/**
	 * needsRefresh is consumed once by onResume. touchActive is true while one guarded view owns
	 * the current press.
	 */
	public boolean needsRefresh, touchActive;
	/**
	 * Id of the view whose ACTION_DOWN set touchActive, or 0 when none. Only that view's UP or
	 * CANCEL releases the guard.
	 */
	public int touchedViewId;

	public MessageViewActivity()
	{
		imageUrl = null;
		slideAnimation = null;
		profileBitmap = null;
		messageItem = null;
		textZoom = 16;
		loadState = 0;
		needsRefresh = false;
		touchActive = false;
		touchedViewId = 0;
	}

	/**
	 * Opens the writer in mode 2 for the current message, passing its id, type and the editable
	 * flag. It then calls onBackPressed, which finishes this screen unless the picture layer is
	 * open; in that case it only hides the layer. Requires messageItem to be non-null.
	 */
	public static void startEditMessage(MessageViewActivity mva, boolean hasAuth)
	{
		Intent intent = new Intent(mva, MessageWriteActivity.class);
		intent.putExtra(mva.getString(R.string.key_mode), 2);
		intent.putExtra("messageId", mva.messageItem.messageId);
		intent.putExtra("msgType", mva.messageItem.type);
		intent.putExtra(mva.getString(R.string.key_msg_editable), hasAuth);
		mva.startActivity(intent);
		mva.onBackPressed();
	}

	/**
	 * Opens the car reservation page in FileWebViewActivity as a POST body. For example, userId
	 * "u1" and groupId "g7" give "userid=u1&gid=g7". A null groupId opens nothing.
	 */
	public static void openCarReservation(MessageViewActivity mva, String groupId)
	{
		if (groupId == null)
			return;

		Intent intent = new Intent(mva, FileWebViewActivity.class);
		StringBuilder sb = HtmlBuilder.newBuilder("userid=").append(NhWithApp.userId).append("&gid=").append(groupId);
		intent.putExtra(mva.getString(R.string.recommend_url), mva.getString(R.string.url_car_reservation));
		intent.putExtra(mva.getString(R.string.recommend_url_post_data), sb.toString());
		intent.putExtra(mva.getString(R.string.web_header_view), false);
		intent.putExtra(mva.getString(R.string.key_user_name), mva.getString(R.string.group_car_reservation));
		mva.startActivity(intent);
		// toString already produced an independent String for the extra, so emptying the builder
		// afterwards does not affect the intent.
		sb.delete(0, sb.length());
	}

	/**
	 * Wraps the raw message HTML in a page whose CSS caps images at the view width and breaks long
	 * link text. The content is inserted unescaped, so its markup renders as HTML. A null base URL
	 * loads it as about:blank.
	 */
	public final void loadContent()
	{
		StringBuilder sb = HtmlBuilder.newBuilder("<html><head><meta http-equiv=\"content-type\" content=\"text/html; ");
		sb.append("charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style>");	// 이미지 출력 사이즈 제한
		sb.append("<style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'><p style='word-spacing:2px;line-height:140%'>");
		sb.append(messageItem.content).append(" </p></body></html>");
		WebView webView = (WebView)findViewById(R.id.wv_contents);
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);
		sb.delete(0, sb.length());
	}

	// Callers show the message body and the tapped image under these names.
	public final void showContent()
	{
		loadContent();
	}

	public final void refreshView()
	{
		showImageView();
	}

	/**
	 * Closes the picture layer, forgets the selected image and loads an empty page so the picture
	 * WebView drops the image. It needs slideAnimation, so it may only run between onCreate and
	 * onDestroy.
	 */
	public final void hideImageView()
	{
		findViewById(R.id.layout_image_view).setVisibility(View.GONE);
		imageUrl = null;
		slideAnimation.cancel();
		WebView webView = (WebView)findViewById(R.id.wv_picture);
		webView.loadDataWithBaseURL(null, "", "text/html; charset=utf-8", "UTF-8", null);
	}

	/**
	 * Does nothing until an image URL has been chosen. It shows the overlay, saves synchronously
	 * through the app instance, and closes the picture layer only on success. It then schedules
	 * load task 4 after 200 ms, whatever the outcome.
	 */
	public final void saveImage()
	{
		if (imageUrl == null)
			return;

		showOverlay();

		boolean success = NhWithApp.instance.saveBase64Image(imageUrl);
		if (success)
		{
			NhWithApp.showAppToast(getString(R.string.save_image_ok));
			hideImageView();
		}
		else
			NhWithApp.showAppToast(getString(R.string.save_image_fail));

		overlay.postDelayed(new MessageViewLoadTask(this, 4), 200L);
	}

	/**
	 * The early return keeps a second tap from reloading the picture and restarting the slide-in
	 * while the layer is already up.
	 */
	public final void showImageView()
	{
		View layout = findViewById(R.id.layout_image_view);
		if (layout.getVisibility() == View.VISIBLE)
			return;

		// imageUrl goes straight into the src attribute. If it is null, StringBuilder appends the
		// text "null".
		StringBuilder sb = HtmlBuilder.newBuilder("<html>")
				.append("<head>")
				.append("    <meta charset=\"utf-8\"/>")
				.append("    <style type=\"text/css\">")
				.append("        html, body {width:100%; height:100%; margin:0; padding:0;}")
				.append("        div.box { position:relative; width:100%; height:100%; }")
				.append("        div.box > img { position:relative; max-width:100%;")
				.append("        width:100%; height:auto; margin:auto; top:0; bottom:0; left:0; right:0;}")
				.append("    </style>")
				.append("</head>")
				.append("<body>")
				.append("        <div class=\"box\">")
				.append("            <img src=\"").append(imageUrl).append("\" />")
				.append("        </div>")
				.append("</body>")
				.append("</html>");

		WebView webView = (WebView)findViewById(R.id.wv_picture);
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);
		// The animation starts before the layout is made visible, so the layer slides in from the
		// left rather than appearing first.
		layout.startAnimation(slideAnimation);
		layout.setVisibility(View.VISIBLE);
		sb.delete(0, sb.length());
	}

	/**
	 * Steps the current WebView zoom by 10 percentage points; for example, 100 becomes 110 or 90.
	 * It stores the result under the board font size key, so the next onCreate starts at the new
	 * size. The helper takes the value first and the key second.
	 */
	public final void changeFontSize(boolean increase)
	{
		WebView webView = (WebView)findViewById(R.id.wv_contents);

		if (increase)
			textZoom = webView.getSettings().getTextZoom() + 10;
		else
			textZoom = webView.getSettings().getTextZoom() - 10;

		webView.getSettings().setTextZoom(textZoom);
		NhWithApp.instance.putIntSetting(textZoom, getString(R.string.board_font_size));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return from request 3001 or 3002 schedules load task 2, 100 ms later.
		// Any other result leaves the screen as it is.
		if ((requestCode == 3001 || requestCode == 3002) && resultCode == RESULT_OK)
			overlay.postDelayed(new MessageViewLoadTask(this, 2), 100L);
	}

	@Override
	public final void onBackPressed()
	{
		// The picture layer acts as a modal: Back closes it first and leaves the activity open.
		if (findViewById(R.id.layout_image_view).getVisibility() == View.VISIBLE)
		{
			hideImageView();
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Each recognized view posts a MessageViewTask with its own code rather than acting
		// directly. The exit button waits 100 ms and the others wait 10 ms. Views not listed here
		// are ignored.
		if (v.getId() == R.id.btn_exit)
			v.postDelayed(new MessageViewTask(this, 1), 100L);
		else if (v.getId() == R.id.iv_picture)
			v.postDelayed(new MessageViewTask(this, 3), 10);
		else if (v.getId() == R.id.ib_reply)
			v.postDelayed(new MessageViewTask(this, 4), 10);
		else if (v.getId() == R.id.ib_fwd)
			v.postDelayed(new MessageViewTask(this, 5), 10);
		else if (v.getId() == R.id.tv_font_zoom_in)
			v.postDelayed(new MessageViewTask(this, 6), 10);
		else if (v.getId() == R.id.tv_font_zoom_out)
			v.postDelayed(new MessageViewTask(this, 7), 10);
		else if (v.getId() == R.id.tv_send_cancel)
			v.postDelayed(new MessageViewTask(this, 8), 10);
		else if (v.getId() == R.id.iv_exit_image)
			v.postDelayed(new MessageViewTask(this, 9), 10);
		else if (v.getId() == R.id.iv_save_image)
			v.postDelayed(new MessageViewTask(this, 10), 10);
		else if (v.getId() == R.id.ib_remove)
			v.postDelayed(new MessageViewTask(this, 11), 10);
		else if (v.getId() == R.id.layout_sns)
			v.postDelayed(new MessageViewTask(this, 2), 10);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_view);

		// FLAG_SECURE blocks screenshots and keeps the window off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// From Android 15 the window draws behind the system bars. A plain View as tall as the
		// system status_bar_height dimension is laid over the top of the decor view to keep the
		// status bar colour. If that dimension is not found, the bar height is 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {   // Android 15 이상
			WindowInsetsHelper.disableDecorFitsSystemWindows(getWindow());

			int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;
			View statusBarView = new View(this);
			statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.gravity = Gravity.TOP;
			((FrameLayout)getWindow().getDecorView()).addView(statusBarView, params);
		} else {
			getWindow().setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}

		// 배경 입력 막기 전용 (출력은 없음)
		overlay = findViewById(R.id.layout_loading_view);
		// onTouch returns true for this view, so every touch it receives is consumed.
		overlay.setOnTouchListener(this);

		ImageView loading_view = (ImageView)findViewById(R.id.iv_loading);
		// A failed placeholder load is only logged, and setup continues.
		try
		{
			((GlideRequests)Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading_view));
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			// messageItem stays null if there is no intent or no extra, and it is dereferenced
			// below at the type check.
			String json = intent.getStringExtra(getString(R.string.key_item_message));
			if (json != null)
				messageItem = (MessageItem)UrlBuilder.fromJson(json, MessageItem.class);
		}

		// button 제어
		View button = findViewById(R.id.btn_exit);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.ib_reply);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.ib_fwd);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.tv_font_zoom_in);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.tv_font_zoom_out);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.ib_remove);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.layout_sns);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		TextView tv_type = (TextView)findViewById(R.id.tv_type);
		TextView tv_d_day = (TextView)findViewById(R.id.tv_d_day);
		HeightResizeListView listView = (HeightResizeListView)findViewById(R.id.list_receiver);
		listView.setExpanded(true);
		ImageView iv_picture = (ImageView)findViewById(R.id.iv_picture);
		iv_picture.setOnClickListener(this);
		iv_picture.setOnTouchListener(this);

		// Type 0 is treated as a received message; every other type goes through the sent branch.
		if (messageItem.type == 0)
		{
			tv_type.setText(getString(R.string.msg_received));
			// The photo comes from the local database keyed by the sender id. It is shown as a
			// circular drawable and recycled in onDestroy.
			profileBitmap = WithDatabase.getInstance(this).getPhoto(messageItem.userId);

			if (profileBitmap == null)
			{
				iv_picture.setImageResource(R.drawable.profile_person);
			}
			else
			{
				// 원형으로 사진을 제어하기
				Resources res = getResources();
				RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(res, profileBitmap);
				mDrawable.setCircular(true);
				mDrawable.setAntiAlias(true);
				iv_picture.setImageDrawable(mDrawable);
			}

			listView.setVisibility(View.GONE);
		}
		else
		{
			iv_picture.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			TextView tv_cancel = (TextView)findViewById(R.id.tv_send_cancel);
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(this);
			tv_cancel.setOnTouchListener(this);

			button = findViewById(R.id.ib_reply);
			button.setVisibility(View.GONE);

			tv_type.setText(getString(R.string.msg_send));
			button = findViewById(R.id.layout_receivers);
			button.setVisibility(View.VISIBLE);

			// Only sent messages schedule load task 0. Received messages hide the receiver list
			// and do not start this load.
			overlay.postDelayed(new MessageViewLoadTask(this, 0), 100);
		}

		if (NhWithApp.isTestAccount)
		{
			findViewById(R.id.ib_reply).setVisibility(View.GONE);
			findViewById(R.id.ib_fwd).setVisibility(View.GONE);
		}

		WebView webView = (WebView)findViewById(R.id.wv_contents);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Besides the WebView client and chrome client, touches go to onTouch, which treats an
		// image tap as a click. The context menu registration lets a long press select an image.
		webView.setWebViewClient(new MultiModeWebViewClient(this, 7));
		webView.setWebChromeClient(new FullscreenChromeClient(null, this));
		webView.setOnTouchListener(this);
		registerForContextMenu(webView);
		textZoom = NhWithApp.instance.getIntSettingWithDefault(getString(R.string.board_font_size));

		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setTextZoom(textZoom);
		// The body is not cached, form data is not saved, and JavaScript is enabled.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);

		if (messageItem == null)
			tv_d_day.setVisibility(View.GONE);
		else
		{
			TextView tv_title = (TextView)findViewById(R.id.tv_message_title);
			tv_title.setText(messageItem.title);

			TextView tv_date, tv_person_name = (TextView)findViewById(R.id.tv_person_name);
			// 메시지 타입에 대한 person 출력부
			if (messageItem.type == 0)
			{
				// For a received message the name is built in one of three ways. An empty orgName
				// shows the sender alone. When the user type is "E", it shows the sender plus the
				// last word of orgName, so "Head Office Sales" becomes "[Sales]". Otherwise it
				// cuts the sender at its last space, so "Alex Lead" becomes "Alex".
				if (messageItem.orgName.length() == 0)
					tv_person_name.setText(messageItem.sender);
				else if (NhWithApp.userType.equals("E"))
				{
					int lastIdx = messageItem.orgName.lastIndexOf(' ');
					tv_person_name.setText(messageItem.sender + " [" + messageItem.orgName.substring(lastIdx + 1) + "]");
				}
				else
				{
					int lastIdx = messageItem.sender.lastIndexOf(' ');
					if (lastIdx == -1)
						tv_person_name.setText(messageItem.sender);
					else
						tv_person_name.setText(messageItem.sender.substring(0, lastIdx));
				}
			}
			else
			{
				String name;

				// The receiver name follows the same cut-at-last-space rule, except for user type
				// "E", which keeps it whole.
				if (NhWithApp.userType.equals("E"))
					name = messageItem.receiver;
				else
				{
					int lastIdx = messageItem.receiver.lastIndexOf(' ');
					if (lastIdx == -1)
						name = messageItem.receiver;
					else
						name = messageItem.receiver.substring(0, lastIdx);
				}

				// With several receivers only the first is named, followed by the rest as a count.
				// For example, receiverCnt 4 shows "name 외 3명" in Korean or "name and 3 others" in
				// English. In English, remaining counts below 2 use the singular "other".
				if (messageItem.receiverCnt == 1)
					tv_person_name.setText(name);
				else
				{
					if ("ko".equals(NhWithApp.language))
						tv_person_name.setText(String.format(Locale.getDefault(), "%s 외 %,d명", name, messageItem.receiverCnt - 1));
					else
					{
						if (messageItem.receiverCnt - 1 < 2)
							tv_person_name.setText(String.format(Locale.getDefault(), "%s and %d other", name, messageItem.receiverCnt - 1));
						else
							tv_person_name.setText(String.format(Locale.getDefault(), "%s and %,d others", name, messageItem.receiverCnt - 1));
					}
				}
			}

			// 날짜 출력부
			tv_date = (TextView)findViewById(R.id.tv_date);
			tv_date.setText(NhWithApp.formatDateTime(messageItem.chgDttm));

			// The body is shown by load task 1, 30 ms later, rather than synchronously here.
			overlay.postDelayed(new MessageViewLoadTask(this, 1), 30);

			// An expirationDttm of 0 means the message has no expiry, and the D-day line is
			// hidden.
			if (messageItem.expirationDttm == 0)
				tv_d_day.setVisibility(View.GONE);
			else
			{
				long now = System.currentTimeMillis();
				long diff = messageItem.expirationDttm - now;
				// The time left is split into whole units by division that truncates toward zero.
				// For example, a diff of 90,061,000 ms gives 1 day, 25 − 24 = 1 hour and 1501 −
				// 1440 − 60 = 1 minute.
				long days = diff / (24 * 60 * 60 * 1000);
				long hours = diff / (60 * 60 * 1000) - days * 24;
				long minutes = diff / (60 * 1000) - (days * 24 * 60) - (hours * 60);

				String format;

				// Under one day, the days part is dropped and only hours and minutes are shown.
				if (days == 0)
				{
					if ("ko".equals(NhWithApp.language))
						format = "<font color='#373A3E'>메시지 유효 기간은</font><font color='#FF5918'> %d시간 %d분 남았습니다.</font>";
					else
						format = "<font color='#373A3E'>the term of validity : </font><font color='#FF5918'> %d hours %d minutes left</font>";

					format = String.format(Locale.getDefault(), format, hours, minutes);
				}
				else
				{
					if ("ko".equals(NhWithApp.language))
						format = "<font color='#373A3E'>메시지 유효 기간은</font><font color='#FF5918'> %d일 %d시간 %d분 남았습니다.</font>";
					else
						format = "<font color='#373A3E'>the term of validity : </font><font color='#FF5918'>%d days %d hours %d minutes left.</font>";

					format = String.format(Locale.getDefault(), format, days, hours, minutes);
				}

				// Before API 24 the platform's one-argument Html.fromHtml is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
					tv_d_day.setText(Html.fromHtml(format));
				else
					tv_d_day.setText(HtmlText.fromHtml(format));
			}
		}

		// Pinch zoom is enabled for the picture, but its on-screen zoom buttons are hidden.
		webView = (WebView)findViewById(R.id.wv_picture);
		webView.setBackgroundColor(Color.BLACK);
		settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		button = findViewById(R.id.iv_exit_image);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);

		button = findViewById(R.id.iv_save_image);
		// The save button stays hidden, and no click listener is set for it here.
		button.setVisibility(View.GONE);

		// hideImageView cancels this animation, so it must be loaded before the picture layer can
		// be closed.
		slideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		loadState = 0;
	}

	/**
	 * A long press on an image in the body records its URL and posts load task 3. No menu items
	 * are added, so no menu appears.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (v instanceof WebView)
		{
			if (v.getId() == R.id.wv_contents)
			{
				WebView webView = (WebView)findViewById(R.id.wv_contents);
				WebView.HitTestResult result = webView.getHitTestResult();
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE)
				{
					imageUrl = result.getExtra();
					v.postDelayed(new MessageViewLoadTask(this, 3), 10);
				}
			}
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Only the body WebView is unregistered, cleared and destroyed here.
		WebView webView = (WebView)findViewById(R.id.wv_contents);
		if (webView != null)
		{
			unregisterForContextMenu(webView);
			webView.clearFormData();
			webView.clearCache(true);
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
		}

		if (cachedItems != null)
		{
			cachedItems.clear();
			cachedItems = null;
		}

		// The profile photo was decoded for this screen alone, so it is recycled here.
		if (profileBitmap != null)
		{
			profileBitmap.recycle();
			profileBitmap = null;
		}

		messageItem = null;
		slideAnimation = null;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 1 and 7 both retry saveImage once permission is granted. An empty result array, as
		// from a cancelled request, counts as a refusal.
		if (requestCode == 1 || requestCode == 7)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				saveImage();
			else
				NhWithApp.showToast(getString(R.string.permission_image_save_refusal));
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// The decrement runs once per set flag, and clearing the flag keeps later resumes from
		// decrementing again.
		if (needsRefresh)
		{
			NhWithApp.decrementActivityCount();
			needsRefresh = false;
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId(), action = event.getAction();

		if (id == R.id.layout_loading_view)
			return true;

		// The guarded buttons share one press. The first ACTION_DOWN claims touchActive, and a
		// DOWN on any other button while it is claimed is consumed, so that click never fires.
		// Returning false lets normal click handling run for the owner.
		if (id == R.id.btn_exit || id == R.id.iv_picture || id == R.id.ib_reply || id == R.id.ib_fwd ||
				id == R.id.tv_font_zoom_in || id == R.id.tv_font_zoom_out || id == R.id.tv_send_cancel ||
				id == R.id.iv_exit_image || id == R.id.ib_remove || id == R.id.layout_sns)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (touchActive)
					return true;

				touchActive = true;
				touchedViewId = id;
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// Only the view that claimed the press can release it, so an UP from another view
				// leaves the guard set.
				if (touchedViewId == id)
				{
					touchActive = false;
					touchedViewId = 0;
				}
			}

			return false;
		}

		/** WebView OnTouch Event 에서 Click 재현 */
		if (id == R.id.wv_contents)
		{
			// The body WebView raises no onClick, so a tap is rebuilt from DOWN and UP. On UP, a
			// hit test on an image stores its URL and posts MessageViewTask 0.
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (touchActive)
					return true;

				touchActive = true;
				touchedViewId = id;
				return false;
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				if (touchedViewId == id)
				{
					touchActive = false;
					touchedViewId = 0;
					WebView webView = (WebView)findViewById(R.id.wv_contents);
					WebView.HitTestResult result = webView.getHitTestResult();
					if (result.getType() == WebView.HitTestResult.IMAGE_TYPE)
					{
						imageUrl = result.getExtra();
						v.postDelayed(new MessageViewTask(this, 0), 10);
					}
					return false;
				}
			}
			else if (action == MotionEvent.ACTION_CANCEL)
			{
				// A cancelled gesture always releases the guard, whichever view claimed it.
				touchActive = false;
				touchedViewId = 0;
			}
		}

		// Other views, and body WebView events not handled above, fall through to the activity's
		// default touch handling.
		return super.onTouchEvent(event);
	}
}
