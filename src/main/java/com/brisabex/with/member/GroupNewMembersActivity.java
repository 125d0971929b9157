/*
 * Collects the members for a group: onCreate reads group fields from the launching Intent, wires
 * click and touch listeners and starts a LoadTask. Clicks and OK results are not handled inline
 * but posted after a short delay as GroupMemberAction runnables picked by an integer code.
 * mergeExternalSelectedContacts moves entries from the shared NhWithApp.fileCache into memberList
 * and then empties that cache. onTouch gates the four buttons through isButtonTouched and
 * touchedButtonId, and the list through the app-wide pendingStorageFlag and lastRequestCode, so a
 * second press is swallowed until the first is released. onDestroy clears the shared caches and
 * the list.
 */
package com.brisabex.with.member;

import app.work.constraints.WindowInsetsHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import compat.ColorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;

import app.ui.FontScaleActivity;

import app.task.LoadTask;

import app.callbacks.GlideRequests;

import java.util.ArrayList;
import java.util.HashMap;

import text.HtmlText;

import app.contact.ContactAdapter;

import app.groupmember.GroupMemberAction;

/**
 * 그룹 멤버 추가를 위한 화면 액티비티
 */
public class GroupNewMembersActivity extends FontScaleActivity {

  public static final int DEFAULT_INT = 0;
  public static final int DEFAULT_NO = 0;
  /**
   * Created in onCreate and set to null in onDestroy, so the methods that read it assume they run
   * between those two calls.
   */
  public ArrayList<ContactItem> memberList = null;
  public TextView memberCountText = null;
  public ListView memberListView = null;

  public String groupId = "";
  public String groupName = "";
  public String groupDescription = "";
  public String boardType = "";
  /**
   * -1 is also the fallback used when the launching Intent lacks the extra.
   */
  public int groupTemp = -1;
  public String groupImage = "";
  // 그룹 멤버 모드(추가 or 변경)
  public int mode = -1;

  /** 임직원 검색 기능 사용 여부(옵션설정 '임직원 검색' on && 사용자 유형이 'E'인 경우 true) */
  public boolean otherMemberEnabled = false;
  /** 화면 버튼 터치 시 1회 터치만 유효하게 하기 위한 플래그 */
  public boolean isButtonTouched = false;
  /**
   * Id of the button whose ACTION_DOWN took the touch gate, or 0 when no button holds it; only
   * that button's UP or CANCEL releases the gate.
   */
  public int touchedButtonId = 0;

  // 선택된 멤버 중 현재 목록에 없는 멤버만 목록에 추가
  public static void mergeExternalSelectedContacts(GroupNewMembersActivity activity) {
    // With a non-empty list, current members are indexed by userId and a cache entry is skipped
    // only when its key equals one of them: list {A,B} plus cache {B,C} gives {A,B,C}.
    int size = activity.memberList.size();
    if (size > 0) {
      HashMap map = new HashMap();
      for (int i = 0; i < size; i++) {
        ContactItem item = (ContactItem) activity.memberList.get(i);
        map.put(item.userId, item);
      }
      for (Object key : NhWithApp.fileCache.keySet()) {
        if (map.containsKey(key)) {
          continue;
        }
        ContactItem item = (ContactItem) NhWithApp.fileCache.get(key);
        activity.memberList.add(item);
      }
      map.clear();
    } else {
      // An empty list has nothing to collide with, so every cache entry is appended unchecked.
      for (Object key : NhWithApp.fileCache.keySet()) {
        ContactItem item = (ContactItem) NhWithApp.fileCache.get(key);
        activity.memberList.add(item);
      }
    }
    // Emptying the cache means a second call adds nothing until the cache is filled again.
    NhWithApp.fileCache.clear();
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_group_new_members);

    // FLAG_SECURE makes Android block screenshots of this window and hide its content on
    // non-secure displays.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    Window window = this.getWindow();

    // Android 15 이상
    if (Build.VERSION.SDK_INT >= 35) {

      // 상태바 표시 영역을 디바이스에서 사용할 수 있도록 변경
      WindowInsetsHelper.disableDecorFitsSystemWindows(window);

      // 디바이스의 상태바 높이
      int statusBarHeight = 0;

      // 상태바 높이를 가져오는 방법
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      // getIdentifier returns 0 when the dimension is not found; the height then stays 0 and the
      // coloured view takes no space.
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }

      // 상태바 영역 색상 지정을 위한 뷰
      View statusBarView = new View(this);
      statusBarView.setBackgroundColor(
          ColorCompat.getColor(this, R.color.status_bar_color));

      // 생성한 상태바 영역 뷰의 레이아웃
      final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          statusBarHeight);
      params.gravity = Gravity.TOP;

      // 생성한 상태바 영역 뷰를 상태바 영역에 추가
      ((FrameLayout) window.getDecorView()).addView(statusBarView, params);
    } else {
      // Android 14 이하
      window.setStatusBarColor(
          ColorCompat.getColor(this, R.color.status_bar_color));
    }

    // 로딩 오버레이 설정
    overlay = findViewById(R.id.layout_loading_view);
    final ImageView loadingView = (ImageView) findViewById(R.id.iv_loading);
    final DrawableImageViewTarget targetImage = new DrawableImageViewTarget(loadingView);
    try {
      ((GlideRequests) Glide.with(GroupNewMembersActivity.this)).loadLoadingPlaceholder().into(targetImage);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    // The overlay's touches are always consumed in onTouch, so while it is shown the views
    // underneath get no input.
    overlay.setOnTouchListener(this);

    final Intent intent = getIntent();

    if (intent != null) {
      // A missing string extra makes getStringExtra return null, replacing the "" default; the int
      // extras fall back to -1.
      groupId = intent.getStringExtra("groupId");
      groupName = intent.getStringExtra(getString(R.string.key_group_name));
      groupDescription = intent.getStringExtra(getString(R.string.key_group_des));
      groupImage = intent.getStringExtra(getString(R.string.key_group_image));
      groupTemp = intent.getIntExtra(getString(R.string.key_group_temp), -1);
      mode = intent.getIntExtra(getString(R.string.key_mode), -1);
      boardType = intent.getStringExtra("boardType");
    }

    View b = findViewById(R.id.btn_exit);
    b.setOnClickListener(this);
    b.setOnTouchListener(this);

    b = findViewById(R.id.btn_send);
    b.setOnClickListener(this);
    b.setOnTouchListener(this);

    b = findViewById(R.id.iv_members);
    b.setOnClickListener(this);
    b.setOnTouchListener(this);

    // 환경설정의 '임직원 검색' 기능 활성화 상태 확인
    final boolean employeeSearch = NhWithApp.instance.getBooleanSetting(
        getString(R.string.key_option_search_employee));

    b = findViewById(R.id.iv_other_member);

    // When disabled, the button is hidden and gets no listeners, so action code 3 can never be
    // posted.
    if (employeeSearch == true && NhWithApp.userType.equals("E")) {
      otherMemberEnabled = true;
      b.setOnClickListener(this);
      b.setOnTouchListener(this);
    } else {
      b.setVisibility(View.GONE);
    }

    memberCountText = (TextView) findViewById(R.id.tv_member_count);
    memberListView = (ListView) findViewById(R.id.list_member);
    memberListView.setOnTouchListener(this);
    memberList = new ArrayList();

    // Only mode 1 swaps the title text; any other value keeps the layout's title.
    if (mode == 1) {
      TextView t = (TextView) findViewById(R.id.tv_title);
      t.setText(getString(R.string.group_member_change));
    }
    // Started last, after every field, listener and view reference above has been set.
    new LoadTask(this, 5).execute();
  }

  public final void updateMemberCountText() {

    String countTemp = "";

    // The member count goes into the blue span between two grey phrases; with three members the
    // number 3 appears there.
    if ("ko".equals(NhWithApp.language)) {
      countTemp = String.format(
          "<font color='#555555'> 현재 선택된 멤버 </font>"
              + "<font color='#01549d'> %d </font> "
              + "<font color='#555555'> 명 </font>",
          memberList.size());
    } else {
      countTemp = String.format(
          "<font color='#555555'> Currently chosen member </font>"
              + "<font color='#01549d'> %d </font> "
              + "<font color='#555555'>persons</font>",
          memberList.size());
    }

    // Below API 24 the one-argument Html.fromHtml is used; newer levels go through HtmlText.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      memberCountText.setText(Html.fromHtml(countTemp));
    } else {
      memberCountText.setText(HtmlText.fromHtml(countTemp));
    }
  }

  public final void refreshMemberList() {
    // The cast requires the list's adapter to be a ContactAdapter that has already been set; with
    // no adapter this call fails.
    final ContactAdapter adapter = (ContactAdapter) memberListView.getAdapter();
    adapter.notifyDataSetChanged();
    adapter.notifyDataSetInvalidated();
  }

  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {

      // 뉴 그룹 멤버
      case 1010:

        if (resultCode == Activity.RESULT_OK) {
          // Both results post a runnable 20 ms later; a cancel clears fileCache only when the
          // other-member search is enabled, but always clears bitmapCache.
          memberListView.postDelayed(new GroupMemberAction(this, 4), 20);
        } else {
          // 취소된 경우 선택 캐시를 삭제
          if (otherMemberEnabled == true) {
            NhWithApp.fileCache.clear();
          }
          NhWithApp.bitmapCache.clear();
        }
        break;

      case 1011:

        if (resultCode == Activity.RESULT_OK) {
          // A non-OK result here is ignored and leaves the caches as they are.
          memberListView.postDelayed(new GroupMemberAction(this, 5), 20);
        }
        break;
    }
  }

  @Override
  public void onClick(final View v) {
    int id = v.getId();

    if (id == R.id.btn_exit) {

      // Exit waits 100 ms, while the other three buttons wait 20 ms.
      v.postDelayed(new GroupMemberAction(this, 0), 100);
    } else if (id == R.id.btn_send) {

      v.postDelayed(new GroupMemberAction(this, 1), 20);
    } else if (id == R.id.iv_members) {

      v.postDelayed(new GroupMemberAction(this, 2), 20);
    } else if (id == R.id.iv_other_member) {

      v.postDelayed(new GroupMemberAction(this, 3), 20);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // These caches are app-wide, so any selection still in fileCache is dropped when this screen
    // ends.
    NhWithApp.clearThumbnailCache();
    NhWithApp.clearPreviewCache();
    NhWithApp.bitmapCache.clear();
    NhWithApp.fileCache.clear();

    if (memberList != null) {
      memberList.clear();
      memberList = null;
    }

    otherMemberEnabled = false;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {

    final int action = event.getAction();
    final int vId = v.getId();

    switch (vId) {

      // 로딩 팝업
      case R.id.layout_loading_view:
        // Every event on the loading overlay is consumed.
        return true;

      // 버튼
      case R.id.btn_exit:
      case R.id.btn_send:
      case R.id.iv_members:
      case R.id.iv_other_member:

        // A DOWN while any button holds the gate returns true, so the second button never sees the
        // press or its click.
        if (action == MotionEvent.ACTION_DOWN) {
          if (isButtonTouched) return true;
          isButtonTouched = true;
          touchedButtonId = vId;
        } else if (action == MotionEvent.ACTION_UP
            || action == MotionEvent.ACTION_CANCEL) {
          // A release from a button that does not hold the gate leaves it held.
          if (touchedButtonId == vId) {
            isButtonTouched = false;
            touchedButtonId = 0;
          }
        }

        // Returning false lets the button handle the event itself, so clicks still fire.
        return false;

      // 리스트
      case R.id.list_member:
        switch (action) {
          case MotionEvent.ACTION_DOWN:

            // The list uses the app-wide flag instead of the button gate, so a DOWN while it is
            // set is consumed.
            if (NhWithApp.pendingStorageFlag == true) {
              return true;
            } else {
              NhWithApp.pendingStorageFlag = true;
              NhWithApp.lastRequestCode = vId;
            }
            break;

          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
            // UP or CANCEL releases the flag only if the list set it; otherwise the event is
            // consumed and the flag stays set.
            if (NhWithApp.lastRequestCode == vId) {
              NhWithApp.pendingStorageFlag = false;
              NhWithApp.lastRequestCode = 0;
            } else {
              return true;
            }
            break;

          case MotionEvent.ACTION_MOVE:
            // Moves pass through so the list can still scroll during a held touch.
            return false;

          default:
            // All other actions, such as extra pointers going down or up, are consumed.
            return true;
        }
        break;

      default:
        // Views not named above fall back to the activity's own onTouchEvent.
        return super.onTouchEvent(event);
    }
    return false;
  }
}
