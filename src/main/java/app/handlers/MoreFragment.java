/*
 * Shows a "more" screen with a profile header (picture, name with job title, member code), two
 * grids of menu and recommended links, and a web banner area whose height the page can toggle.
 * onCreateView wires the views, measures the screen to size the banner, and loads the banner page
 * either by GET or by POSTing the user query. handleUrl is a static router that takes the fragment
 * explicitly. With the open* helpers, it picks a target activity from URL prefixes and markers
 * such as "@nv", "@info" and "@userid". Touch handling shares a static lock in NhWithApp so
 * overlapping presses don't both act, and onDetach releases the bitmap and item lists.
 */
package app.handlers;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.MoreRemoteMenu;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.etask.ETaskActivity;
import com.brisabex.with.group.FarmHouseActivity;
import com.brisabex.with.group.GroupActivity;
import com.brisabex.with.group.GroupMarketActivity;
import com.brisabex.with.group.GroupTweetActivity;
import com.brisabex.with.group.GroupsActivity;
import com.brisabex.with.group.PraiseActivity;
import com.brisabex.with.more.WebLinkActivity;
import com.brisabex.with.posts.BannerViewActivity;
import com.brisabex.with.posts.FileWebViewActivity;
import com.brisabex.with.posts.PostViewActivity;
import com.brisabex.with.view.HeightResizeGridView;
import com.brisabex.with.view.WebViewInScrollView;

import java.util.ArrayList;

import app.db.WithDatabase;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import listeners.MemberClickListener;
import listeners.WebTouchListener;
import app.json.JsonResponseListener;
import network.JsonRequest;
import app.task2.DispatchTask;
import app.ui.BaseFragment;
import util.JsonMapperProvider;

public class MoreFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener
{
	/**
	 * Read from the local database in loadProfileImage; this fragment owns it and recycles it in
	 * onDetach, so the drawable built from it must not be drawn after detach.
	 */
	public Bitmap 			profileBitmap = null;
	
	/**
	 * Set by openExternal and consumed once by onResume, so the return hook runs only after
	 * leaving through openExternal.
	 */
	public boolean 		refreshOnResume = false;
	
	/**
	 * onItemClick ignores taps while this is null; onDetach clears and nulls both lists.
	 */
	public ArrayList 		menuItems = null;
	public ArrayList 		recommendItems = null;
	
	/**
	 * Optional; when set before the view is created, its header is refreshed in onCreateView.
	 */
	public NhWithActivity 	host = null;
	
	public WebView			webView;
	public WebViewInScrollView	contentView = null;
	public RelativeLayout	advertisingLayout = null;
	public FrameLayout		advertisingFrame = null;
	/**
	 * Reset to false at the start of every handleUrl call.
	 */
	public boolean			navigating = false;
	/**
	 * Banner width in pixels, computed in onCreateView and reused by the toggle handler in
	 * handleUrl.
	 */
	public int 			screenWidth = 0;
	/**
	 * Height applied when the page sends toggle with expand false: screen height in pixels minus
	 * 400.
	 */
	public int				contentHeight = 0;
	/**
	 * Height for expand true and the initial size: screenWidth scaled by 294/640, keeping the
	 * banner's aspect ratio.
	 */
	public float			expandedHeight = 0f;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.fragment_more, container, false);
		
		if (host != null)
		{
			host.refreshHeader();
		}
		
		NhWithApp app = NhWithApp.instance;
		
		// 메뉴영역 버튼그리드
		HeightResizeGridView menuGrid = (HeightResizeGridView) contentView.findViewById(R.id.grid_menu);
		menuGrid.setExpanded(true);
		menuGrid.setOnItemClickListener(this);
		menuGrid.setOnTouchListener(this);
		
		// 프로필 사진 배치 + 수정 버튼
		View profileEdit = contentView.findViewById(R.id.iv_profile_edit);
		profileEdit.setOnClickListener(this);
		profileEdit.setOnTouchListener(this);
		
		// 프로필 관련 - 복사 버튼
		View codeCopy = contentView.findViewById(R.id.iv_code_copy);
		codeCopy.setOnClickListener(this);
		
		// 성명 + 직위 설정
		TextView userName = (TextView) contentView.findViewById(R.id.tv_name);
		JsonMapperProvider.setJoinedText(app.getStringSetting(getString(R.string.key_user_name)), " ", app.getStringSetting(getString(R.string.key_job_title)), userName);
		
		// 프로필 사진 설정
		loadProfileImage(contentView);
	
		// 추천링크 버튼 클릭 설정
		HeightResizeGridView recommendGrid = (HeightResizeGridView) contentView.findViewById(R.id.grid_recommend);
		recommendGrid.setExpanded(true);
		// Recommend grid taps go to MemberClickListener with code 3, not to onItemClick.
		recommendGrid.setOnItemClickListener(new MemberClickListener(this, 3));
		recommendGrid.setOnTouchListener(this);
		
		// 회원코드 설정
		TextView myCodeText = (TextView) contentView.findViewById(R.id.tv_my_code);
		myCodeText.setOnClickListener(this);
		// The member code shown is the "shortUserId" setting.
		myCodeText.setText(app.getStringSetting("shortUserId"));
		
		Context context = getActivity();
		Resources r = context.getResources();
		
		// 스크린 사이즈 - 화면 가로사이즈는 이미지 디바이스 픽셀이 640x294 바이너리를 기준으로 비율을 유지하기 위해서 참조함.
		DisplayMetrics windowMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(windowMetrics);
		// Pixels are divided by density, rounded to whole dp, then converted back, so the width
		// snaps to a whole dp; e.g. 1080 px at density 3.0 gives 360 dp, then 1080 px, and
		// expandedHeight = 1080 / 640 * 294 = 496.125.
		screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(windowMetrics.widthPixels/windowMetrics.density), r.getDisplayMetrics());
		expandedHeight = (float) screenWidth / 640f * 294f;
		
		DisplayMetrics windowMetrics1 = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(windowMetrics1);
		// Same round trip for height, minus a fixed 400 px; e.g. 2340 px at density 3.0 gives 780
		// dp, then 2340 - 400 = 1940.
		contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(windowMetrics1.heightPixels/windowMetrics1.density), r.getDisplayMetrics())-400;
		
        advertisingLayout = (RelativeLayout) contentView.findViewById(R.id.lay_advertising);
        advertisingFrame = (FrameLayout) contentView.findViewById(R.id.fl_advertising);
		this.contentView = (WebViewInScrollView) contentView.findViewById(R.id.wv_contents);
		// All three banner layers start at the expanded size; each LayoutParams type must match
		// that view's parent layout, and the toggle in handleUrl reuses the same types.
		advertisingLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) expandedHeight));
        advertisingFrame.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) expandedHeight));
        this.contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, (int) expandedHeight));

		// "@nv" is dropped; "@info" means the user query is sent as the POST body with the marker
		// removed; without "@info" url is set to null.
		String url = getString(R.string.url_block_main);
		if (url.contains("@nv"))
		{
			url = url.replace("@nv", "");
		}
		String postData = null;
		if (url.contains("@info"))
		{
			NhWithApp myApp = NhWithApp.instance;
			postData = myApp.buildUserQuery(null);
			if (url.endsWith("@info"))
			{
				// 5 is the length of "@info", so the trailing marker is cut.
				url = JsonMapperProvider.trimEnd(url, 5, 0);
			}
			else
			{
				url = url.replace("@info", "");
			}
		}
		else
		{
			url = null;
		}
		
		// Without a user query the page is loaded by GET with zoom and wide viewport; with one it
		// is POSTed and a WebTouchListener is attached. The WebLinkViewClient mode (0 or 1)
		// differs between the two.
		if (postData == null)
		{
			webView = (WebView) contentView.findViewById(R.id.wv_contents);
	        webView.getSettings().setJavaScriptEnabled( true );
	        webView.getSettings().setDomStorageEnabled(true);
	        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        webView.getSettings().setLoadWithOverviewMode(true);
	        webView.getSettings().setAllowContentAccess(true);
	        webView.getSettings().setSupportZoom(true);
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.getSettings().setUseWideViewPort(true);
	        
	        webView.setWebViewClient( new WebLinkViewClient(this, 0) );
	        webView.loadUrl( url );
		}
		else
		{
			webView = (WebView) contentView.findViewById(R.id.wv_contents);
	        webView.getSettings().setJavaScriptEnabled( true );
	        webView.getSettings().setDomStorageEnabled(true);
	        
	        webView.setWebViewClient( new WebLinkViewClient(this, 1) );
			
			webView.setOnTouchListener(new WebTouchListener(this, 1));
			// getBytes encodes the query with the platform default charset.
			webView.postUrl(url, postData.getBytes());
		}

		// Deferred 10 ms through the root view's queue, so it runs after onCreateView has returned
		// the view.
		contentView.postDelayed(new DispatchTask(this, 21, contentView), 10L);

		return contentView;
	}
	
	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		(new Thread(new FragmentActionTask(this, 2))).start();

		Activity activity = getActivity();
        if (activity == null)
        {
        	return;
        }
        
        // Glide's memory cache is cleared only while the fragment still has an activity.
        Glide.get(activity).clearMemory();
 	}
	
	@Override
	public final void onDetach()
	{
		super.onDetach();

		if (profileBitmap != null)
		{
			profileBitmap.recycle();
			profileBitmap = null;
		}
		
		if (menuItems != null)
		{
			menuItems.clear();
			menuItems = null;
		}
		
		if (recommendItems != null)
		{
			recommendItems.clear();
			recommendItems = null;
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();

		// 다른 앱을 통해서 원래 앱으로 돌아온 경우에만 처리한다.
		if (refreshOnResume == true)
		{
			refreshOnResume = false;
			NhWithApp.onReturnFromExternal();
		}
	}
	
	@Override
	public final void onStop()
	{
		super.onStop();
		// Cancels queued requests tagged with this screen's tag; the request queued in handleUrl
		// uses the home tag instead.
		NhWithApp.requestQueue.cancelAll(getString(R.string.tag_more));
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_profile_edit:
			// Actions are posted 10 ms later rather than run inline.
			v.postDelayed(new FragmentActionTask(this, 0), 10L);
			return;
			
		case R.id.tv_my_code:
		// Both the code text and the copy button run the same code 1 task.
		case R.id.iv_code_copy:
			v.postDelayed(new FragmentActionTask(this, 1), 10L);
			return;
		}
		
		return;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Returning true consumes the event; false lets the view's own click and item handling
		// proceed. Without an activity nothing is consumed.
		Activity activity = getActivity();
        if (activity == null)
        {
        	return false;
        }
        
        switch (v.getId())
        {
        case R.id.iv_profile_edit:
        	// The first view to get ACTION_DOWN claims the static lock; presses on other
        	// lock-using views are swallowed until the owner sees UP or CANCEL.
        	if (event.getAction() == MotionEvent.ACTION_DOWN)
        	{
        		if (NhWithApp.touchLocked)
        		{
        			return true;
        		}
        		else
        		{
        			NhWithApp.touchLocked = true;
        			NhWithApp.touchedViewId = v.getId();
        			return false;
        		}
        	}
        	else if (event.getAction() == MotionEvent.ACTION_MOVE)
        	{
        		// Moves over the edit button go to the activity's touch handling instead.
        		return activity.onTouchEvent(event);
        	}
        	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        	{
        		// Only the view that claimed the lock may release it; another view's UP leaves it
        		// held.
        		if (NhWithApp.touchedViewId == v.getId())
        		{
        			NhWithApp.touchLocked = false;
        			NhWithApp.touchedViewId = 0;
        			return false;
        		}
        	}
        	break;
        	
        case R.id.grid_menu:
        	if (event.getAction() == MotionEvent.ACTION_DOWN)
        	{
        		if (NhWithApp.touchLocked)
        		{
        			return true;
        		}
        		else
        		{
        			NhWithApp.touchLocked = true;
        			NhWithApp.touchedViewId = v.getId();
        			return false;
        		}
        	}
        	else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        	{
        		if (NhWithApp.touchedViewId == v.getId())
        		{
        			NhWithApp.touchLocked = false;
        			NhWithApp.touchedViewId = 0;
        			return false;
        		}
        	}
        	// Apart from DOWN and the owner's release, every grid event is consumed, moves
        	// included.
        	return true;
        	
        case R.id.grid_recommend:
        	// The recommend grid does not take part in the lock.
        	return activity.onTouchEvent(event);
        }
        
        return activity.onTouchEvent(event);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (menuItems == null)
		{
			return;
		}
		
		// Handling is deferred 10 ms on the tapped cell, carrying the position and code 26.
		view.postDelayed(new androidx.emoji2.text.DeferredTapTask(this, position, 26), 10L);
		return;
	}
	
	public final void openTaskMenu(MoreRemoteMenu menu, String type)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		
		// Does nothing when detached; otherwise passes the menu's name and the given node type.
		Intent calling = new Intent(activity, ETaskActivity.class);
		calling.putExtra(getString(R.string.key_user_name), menu.name);
		calling.putExtra(getString(R.string.key_node_type), type);
		startActivity(calling);
	}
	
	public final void openExternal(String url)
	{
		// If no app handles the URL, ActivityNotFoundException escapes here and neither the leave
		// hook nor the flag is set.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// 돌아왔을 때 onResume 에서 처리하도록 표시한다.
		NhWithApp.onLeaveToExternal();
		refreshOnResume = true;
	}
	
	public final void openWebPage(String url, String name)
	{
		// Routes by marker in the order "@info", "@userid", plain. A null URL or missing activity
		// does nothing.
		if (url == null)
		{
			return;
		}
		
		Context context = getActivity();
		if (context == null)
		{
			return;
		}
		
		boolean showHeader = true;
		
		if (url.contains("@info"))
		{
			String postData = NhWithApp.instance.buildUserQuery(null);
			Intent goWeb = new Intent(context, FileWebViewActivity.class);
			
			try
			{
				// "@nv" is stripped before indexOf, so the cut point refers to the stripped
				// string; it also hides the web header.
				if (url.contains("@nv"))
				{
					url = url.replace("@nv", "");
					showHeader = false;
				}
				// Only the text before "@info" is kept, and the user query goes as POST data; e.g.
				// "page@nv@info" becomes "page" with the header hidden.
				goWeb.putExtra(getString(R.string.recommend_url), url.substring(0, url.indexOf("@info")));
				goWeb.putExtra(getString(R.string.recommend_url_post_data), postData);
				goWeb.putExtra(getString(R.string.key_user_name), name);
				goWeb.putExtra(getString(R.string.web_header_view), showHeader);
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				return;
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
				return;
			}
			
			context.startActivity(goWeb);
			return;
		}
		else if (url.contains("@userid"))
		{
			// Here the user id goes as a query instead of a POST body. 7 is the length of
			// "@userid", and the trimmed URL, "?" and "userid=<id>" are passed to putJoinedExtra.
			// No name or header extra is set on this path.
			String userInfo = "userid=" + NhWithApp.userId;
			
			Intent goWeb = new Intent(context, FileWebViewActivity.class);
			JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(url, 7, 0), "?", userInfo, goWeb, getString(R.string.recommend_url));
			
			context.startActivity(goWeb);
			return;
		}
		else
		{
			if (url.contains("@nv"))
			{
				url = url.replace("@nv", "");
				showHeader = false;
			}
			Intent goWeb = new Intent( context, WebLinkActivity.class );
			
			goWeb.putExtra(getString(R.string.recommend_url), url);
			goWeb.putExtra(getString(R.string.key_user_name), name);
			goWeb.putExtra(getString(R.string.web_header_view), showHeader);
			
			context.startActivity(goWeb);
			return;
		}
	}
	
	public final void openPdf(String filePath, boolean showHeader)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		
		NhWithApp app = NhWithApp.instance;
		
		// The POST body is the user query, then "&file=" and the URL-encoded path; it is sent to
		// the fixed PDF viewer URL.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(app.buildUserQuery(null));
		stringBuilder.append("&file=");
		stringBuilder.append(NhWithApp.urlEncode(filePath));
		
		Intent calling = new Intent(activity, FileWebViewActivity.class);
		calling.putExtra(getString(R.string.recommend_url), getString(R.string.format_pdf_view_url));
		calling.putExtra(getString(R.string.recommend_url_post_data), stringBuilder.toString());
		calling.putExtra(getString(R.string.web_header_view), showHeader);
		// Launch failures are only logged; the caller gets no signal.
		try
		{
			startActivity(calling);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
		
		stringBuilder.delete(0, stringBuilder.length());
	}
	
	public final void loadProfileImage(View contentView)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		
		WithDatabase database = WithDatabase.getInstance(activity);

		// Keyed by NhWithApp.userId; null leaves the layout's default picture.
		profileBitmap = database.getPhoto(NhWithApp.userId);
		
		if (profileBitmap == null)
		{
			return;
		}
		
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), profileBitmap);
		// Circular cropping is applied at draw time by the drawable; the bitmap itself is
		// unchanged.
		drawable.setCircular(true);
		drawable.setAntiAlias(true);
		
		ImageView profileView = (ImageView) contentView.findViewById(R.id.iv_picture);
		profileView.setImageDrawable(drawable);
	}
	
	public static boolean handleUrl(MoreFragment fragment, WebView view, Uri url)
	{
		// false is returned only for a null URL, a URL without a scheme and the banner-directory
		// prefix. Every other path returns true, even when nothing is launched. Checks run in
		// order: article, banner, group, open, media, reload, banner directory, js-call scheme,
		// generic.
		fragment.navigating = false;
		
        if (url == null)
		{
			return false;
		}
		
        String scheme = url.getScheme();
        String link = url.toString();
        
        if (scheme == null)
        {
        	return false;
        }

		if (link.startsWith("article://?"))
		{
			PostItem post = new PostItem();
			post.articleId = link.substring(link.indexOf("articleId") + 10);

			if (post.directUrl  == null)
			{
				Activity activity = fragment.getActivity();
				if (activity == null)
				{
					return true;
				}
				
				// The post is passed as JSON and started for a result with request code 0x7d1.
				Intent calling = new Intent(activity, PostViewActivity.class);
				calling.putExtra(fragment.getString(R.string.key_item_post), (new Gson()).toJson(post));
				try
				{
					activity.startActivityForResult(calling, 0x7d1);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				return true;
			}
			else if (post.directUrl.endsWith(fragment.getString(R.string.attach_file_pdf)) || post.directUrl.endsWith(fragment.getString(R.string.attach_file_pdf_upcase)))
			{
				fragment.openPdf(post.directUrl, true);
			}
			else if (post.directUrl.startsWith("opens"))
			{
				fragment.openExternal(post.directUrl.replaceFirst("opens", "https"));
			}
			else if (post.directUrl.startsWith("open"))
			{
				fragment.openExternal(post.directUrl.replaceFirst("open", "http"));
			}
			else if (post.directUrl != null)
			{
				FragmentActivity activity = fragment.getActivity();
				if (activity != null)
				{
					Intent calling = new Intent(activity, WebLinkActivity.class);
					calling.putExtra(fragment.getString(R.string.recommend_url), post.directUrl);
					calling.putExtra(fragment.getString(R.string.key_user_name), fragment.getString(R.string.banner_detail_view));
					
					try
					{
						fragment.startActivity(calling);
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Branches that did not return fall through to queue a request carrying the user's id,
			// device, token and the article id. Responses go to JsonResponseListener(20), errors
			// to FragmentErrorListener.
			String articleId = post.articleId;
			
			RequestParams params = new RequestParams();
			params.put("userId", NhWithApp.userId);
			params.put("deviceId", NhWithApp.deviceId);
			params.put("token", NhWithApp.instance.getStringSetting("token"));
			params.put("articleId", articleId);
			
			// params is inserted through its string form, the encoded key=value pairs.
			String query = String.format(fragment.getString(R.string.format_url_param), NhWithApp.apiBaseUrl, fragment.getString(R.string.api_post_item), params);

			JsonRequest analyzable = new JsonRequest(0, query, null, new JsonResponseListener(20), new FragmentErrorListener(fragment, 0));
			analyzable.setRetryPolicy(NhWithApp.retryPolicy);
			analyzable.setTag(fragment.getString(R.string.tag_home));
			
			NhWithApp.requestQueue.add(analyzable);
			return true;
		}
		
        if (link.startsWith("banner://?"))
		{
			if (link.contains("articleId"))
			{
				String articleId;
				// Same 10-character offset as article links; banner links without articleId are
				// consumed without opening anything.
				articleId = link.substring(link.indexOf("articleId") + 10);

				FragmentActivity activity = fragment.getActivity();
				if (activity == null)
				{
					return true;
				}
				
				Intent calling = new Intent(activity, BannerViewActivity.class);
				calling.putExtra("articleId", articleId);
				
				try
				{
					fragment.startActivity(calling);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			return true;
		}
        
        if (link.startsWith("group"))
        {
        	Uri uri = Uri.parse(link);

        	String dataKey = null;
        	try
        	{
        		// getQueryParameter throws UnsupportedOperationException for opaque URIs (no "//"
        		// after the scheme). That case, like a missing groupId or boardType, ends with the
        		// link consumed and nothing opened.
        		dataKey = uri.getQueryParameter("groupId");
        	}
        	catch (UnsupportedOperationException e)
        	{
        		e.printStackTrace();
        	}
        	if (dataKey == null)
        	{
        		return true;
        	}
        	
        	String dataValue = null;
        	try
        	{
        		dataValue = uri.getQueryParameter("boardType");
        	}
        	catch (UnsupportedOperationException e)
        	{
        		e.printStackTrace();
        	}
        	if (dataValue == null)
        	{
        		return true;
        	}
        	
    		// WITHFARM ignores groupId and opens the farm screen at a fixed URL.
    		if ("WITHFARM".equals(dataValue))
    		{
				String farmUrl = fragment.getString(R.string.url_farm_up);
				
				Activity activity = fragment.getActivity();
    			if (activity == null)
    			{
    				return true;
    			}
    			
    			Intent calling = new Intent(activity, FarmHouseActivity.class);
    			calling.putExtra(fragment.getString(R.string.farm_temp), false);
    			calling.putExtra(fragment.getString(R.string.recommend_url), farmUrl);
    			try
    			{
    				activity.startActivityForResult(calling, 0x400);
    			}
    			catch (IllegalStateException e)
    			{
    				e.printStackTrace();
    			}
    			catch (ActivityNotFoundException e)
    			{
    				e.printStackTrace();
    			}
    			
    			return true;
    		}
    		
    		// WITHHOME and NACF open the group list; other board types open a per-type group
    		// screen with request code 0x3f8.
    		if ("WITHHOME".equals(dataValue) || "NACF".equals(dataValue))
    		{
    			Activity activity = fragment.getActivity();
    			if (activity == null)
    			{
    				return true;
    			}
    			
    			Intent calling = new Intent(activity, GroupsActivity.class);
    			calling.putExtra("groupId", dataKey);
    			try
    			{
    				activity.startActivityForResult(calling, 0x400);
    			}
    			catch (IllegalStateException e)
    			{
    				e.printStackTrace();
    			}
    			catch (ActivityNotFoundException e)
    			{
    				e.printStackTrace();
    			}
    			return true;
    		}

			Activity activity = fragment.getActivity();
			if(activity == null){
				return true;
			}

    		Class<?> resolved;
    		switch (dataValue)
    		{
    		case "WLOG":
    			resolved = GroupTweetActivity.class;
    			break;
    			
    		case "MARKET":
    			resolved = GroupMarketActivity.class;
    			break;
    			
    		case "WLOGEVENT":
    			resolved = PraiseActivity.class;
    			break;
    			
    		default:
    			// Unknown board types fall back to GroupActivity.
    			resolved = GroupActivity.class;
    			break;
    		}
    		
    		Intent calling = new Intent(activity, resolved);
    		calling.putExtra("groupId", dataKey);
    		try
    		{
    			activity.startActivityForResult(calling, 0x3f8);
    		}
    		catch (IllegalStateException e)
    		{
    			e.printStackTrace();
    		}
    		catch (ActivityNotFoundException e)
    		{
    			e.printStackTrace();
    		}
    		
        	return true;
        }
        
        if (link.startsWith("opens"))
		{
			fragment.openExternal("https" + link.substring(5));
			return true;
		}
		else if (link.startsWith("open"))
		{
			fragment.openExternal("http" + link.substring(4));
			return true;
		}
		else if (link.contains(fragment.getString(R.string.url_youtube)) || link.contains(fragment.getString(R.string.url_youtube_2)) || link.contains(fragment.getString(R.string.google_download_uc)) && link.endsWith(fragment.getString(R.string.e_download)))
		{
			fragment.openExternal(link);
			return true;
		}
		else if (link.contains("jscall://reloadBanner"))
		{
			view.reload();
			return true;
	        
		}
		else if (link.startsWith(fragment.getString(R.string.url_banner_banrdir)))
		{
			// false lets the WebView load banner-directory links itself.
			return false;
		}
		else if (scheme.equals(fragment.getString(R.string.url_scheme_js_call)))
		{
			String host = url.getHost();
			// Only the toggle host is acted on; other js-call hosts are consumed with no effect.
			if (host != null && host.equals("toggle"))
			{
				try
				{
					String param = url.getQueryParameter(fragment.getString(R.string.param_expand));
					// parseBoolean gives false for a null or non-"true" value, so a missing expand
					// parameter picks contentHeight.
					boolean toggle = Boolean.parseBoolean(param);
					
					int expandedHeight = 0;
					if (toggle)
					{
						expandedHeight = (int) fragment.expandedHeight;
					}
					else
					{
						expandedHeight = fragment.contentHeight;
					}
					
					// Same three views and LayoutParams types as in onCreateView. A
					// NullPointerException, such as before onCreateView set these fields, is
					// caught and logged.
					fragment.advertisingLayout.setLayoutParams(new LinearLayout.LayoutParams(fragment.screenWidth, expandedHeight));
			        fragment.advertisingFrame.setLayoutParams(new RelativeLayout.LayoutParams(fragment.screenWidth, expandedHeight));
			        fragment.contentView.setLayoutParams(new FrameLayout.LayoutParams(fragment.screenWidth, expandedHeight));
			       
				}
				catch (UnsupportedOperationException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			boolean showHeader = true;

			// "@nv" is removed wherever it occurs and hides the header on whichever screen opens,
			// PDF included.
			if (link.contains("@nv"))
			{
				link = link.replace("@nv", "");
				showHeader = false;
			}
			
			if (link.endsWith(fragment.getString(R.string.attach_file_pdf)) || link.endsWith(fragment.getString(R.string.attach_file_pdf_upcase)))
			{
				fragment.openPdf(link, showHeader);
			}
			else if (link.startsWith("opens"))
			{
				fragment.openExternal(link.replaceFirst("opens", "https"));
			}
			else if (link.startsWith("open"))
			{
				fragment.openExternal(link.replaceFirst("open", "http"));
			}
			else
			{
				FragmentActivity activity = fragment.getActivity();
				if (activity == null)
				{
					return true;
				}
				
				Intent calling;
				if (link.contains("@info"))
				{
					String postData = NhWithApp.instance.buildUserQuery(null);
					calling = new Intent(activity, FileWebViewActivity.class);
					
					// Trailing "@info" is cut (5 characters) and the query POSTed. Trailing
					// "@infog" is cut (6) and joined with "?". A mid-string "@infog" splits into
					// the base and the text after it, formatted with the query by
					// format_url_direct. Any other "@info" is removed and the query POSTed.
					if (link.endsWith("@info"))
					{
						calling.putExtra(fragment.getString(R.string.recommend_url), link.substring(0, link.length() - 5));
						calling.putExtra(fragment.getString(R.string.recommend_url_post_data), postData);
					}
					else if (link.endsWith("@infog"))
					{
						JsonMapperProvider.putJoinedExtra(JsonMapperProvider.trimEnd(link, 6, 0), "?", postData, calling, fragment.getString(R.string.recommend_url));
					}
					else if (link.contains("@infog"))
					{
						int index = link.indexOf("@infog");
						String base = link.substring(0, index);
						String gid = link.substring(index + 6);
						String fragmentString = String.format(fragment.getString(R.string.format_url_direct), base, postData, gid);
						
						calling.putExtra(fragment.getString(R.string.recommend_url), fragmentString);
					}
					else
					{
						calling.putExtra(fragment.getString(R.string.recommend_url), link.replace("@info", ""));
						calling.putExtra(fragment.getString(R.string.recommend_url_post_data), postData);
					}
				}
				else
				{
					calling = new Intent(activity, WebLinkActivity.class);
					calling.putExtra(fragment.getString(R.string.recommend_url), link);	
				}
				
				// Every generic web screen gets the banner_detail_view title and the computed
				// header flag.
				calling.putExtra(fragment.getString(R.string.key_user_name), fragment.getString(R.string.banner_detail_view));
				calling.putExtra(fragment.getString(R.string.web_header_view), showHeader);
				
				try
				{
					fragment.startActivity(calling);
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}

		return true;
	}
}
