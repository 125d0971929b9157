/*
 * Runs the user certification screen. On creation it shows a disclosure dialog and a loading
 * overlay, and sets up terms and privacy tabs in a WebView. It can then read the device's phone
 * number once phone permission is granted. It sends the entered name, phone and optional email to
 * a verify endpoint, and a validation request that adds user type, employee code and invite code.
 * Most taps are posted 10 ms later to CertificationRunnable with a mode number, and server replies
 * go to CertificationResponseHandler instances, which work through this activity's public fields.
 * Those fields hold the shared state: policy text, user-type list and choice, phone-open choice,
 * code deadline and two pending MemberSyncTask requests, which onDestroy cancels and clears.
 */
package com.brisabex.with.certification;

import app.work.constraints.WindowInsetsHelper;

import com.google.android.gms.common.GoogleApiAvailability;

import app.leave.LongClickBlocker;
import app.leave.MultiModeWebViewClient;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.permission.PermissionRequester;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.UsePolicy;
import com.brisabex.with.data.UserType;
import com.brisabex.with.data.UserValidation;

import app.ui.FontScaleActivity;

import app.base.NoticeAdapter;

import java.util.ArrayList;
import java.util.Locale;

import app.callbacks.EditorActionHandler;

import util.UrlBuilder;

import compat.ColorCompat;

import app.check.PermissionChecks;

import app.certification.CertificationRunnable;
import app.certification.MemberSyncTask;
import app.certification.DialogClickListener;
import app.certification.CertificationResponseHandler;

import strings.HtmlBuilder;

import text.HtmlText;

import network.JsonRequest;

import app.callbacks.GlideRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own spinner, checkbox, buttons, tabs and overlay, so each callback
 * branches on the view id; the helpers it hands itself to (CertificationRunnable,
 * DialogClickListener, CertificationResponseHandler) reach back into the public fields below.
 */
public class CertificationActivity extends FontScaleActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	public static final int unsetValue = 0;
	/** 그레이 컬러 */
	public final int grayColor = Color.rgb(0xaa, 0xaa, 0xaa);
	/**
	 * Terms text for the tab WebView; while it is null, showTermsTab loads an empty body.
	 */
	public UsePolicy usePolicy = null;
	/** 폰오픈 상태 */
	public int phoneOpenState = -1;
	/** 타이머 핸들러 */
	public Handler handler = null;
	
	/**
	 * Deadline for the verification code in epoch milliseconds, compared with
	 * System.currentTimeMillis() in updateRemainingTime; 0 until set.
	 */
	public long expireTimeMillis = 0;
	/**
	 * Countdown step (mode 10) posted on handler; onDestroy removes it before dropping the
	 * handler.
	 */
	public CertificationRunnable expireRunnable = null;
	
	/**
	 * Its userType picks the phone-open wording in onClick; "E" selects the employee variant, and
	 * null falls back to the general text.
	 */
	public ContactItem contactItem = null;
	
	public boolean isProcessing = false;
	public String pendingCode = null;
	
	/**
	 * Server result listing the selectable user types and optional third-party offer text;
	 * showThirdPartyOfferStep and onItemSelected both read it and treat null as nothing to show.
	 */
	public UserValidation userValidation = null;
	/**
	 * Spinner labels, kept in the same order as userValidation.userTypes so one spinner position
	 * indexes both lists.
	 */
	public ArrayList<String> userTypeNames = null;
	public UserType selectedUserType = null;
	public String messageText = "";
	
	/**
	 * Requests that may still be running; onDestroy cancels each with cancel(true) and nulls it.
	 */
	public MemberSyncTask validationTask = null;
	public MemberSyncTask verifyTask = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 플레이 서비스 사용 가능 여부 확인
		GoogleApiAvailability helper = GoogleApiAvailability.getInstance();
		// A non-zero result means Play services is missing or unusable; the screen still continues
		// and only a toast reports it, with the raw code when the user can resolve the error.
		int errCode = helper.isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		if (errCode != 0) {
			if (helper.isUserResolvableError(errCode))
				NhWithApp.showToast(String.format(Locale.getDefault(), "google api error : code = %d", errCode));
			else
				NhWithApp.showToast(getString(R.string.push_service_not_supported));
		}
		
		setContentView(R.layout.activity_certification);

		// FLAG_SECURE keeps this screen, which shows names and phone numbers, out of screenshots
		// and the recents preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Android 15+ : Edge-to-Edge 처리 후 상태 바 영역에 색상 뷰 추가
			WindowInsetsHelper.disableDecorFitsSystemWindows(window);
			// 상태 바 영역 확보
			int statusBarHeight = 0;
			// The platform dimen lookup returns 0 when the resource is absent, which leaves the
			// coloured strip at height 0.
			int res = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (res > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(res);
			}
			// On edge-to-edge windows content draws under the status bar, so a view in the status
			// bar colour is added at the top of the decor FrameLayout; the bar area then shows the
			// colour that setStatusBarColor gives on older versions.
			android.view.View statusBarView = new View(this);
			statusBarView.setBackgroundColor(ColorCompat.getColor(this, R.color.status_bar_color));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			layoutParams.gravity = Gravity.TOP;
			((FrameLayout) window.getDecorView()).addView(statusBarView, layoutParams);
		} else {
			// Android 14 이하
			window.setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_color));
		}


		// 오버레이
		(overlay = findViewById(R.id.layout_loading_view)).setOnTouchListener(this);

	    ImageView loading = findViewById(R.id.iv_loading);
		// A failing Glide load (IllegalArgumentException) is only logged, and the overlay is shown
		// without the placeholder.
		try {
			((GlideRequests) Glide.with(this)).loadLoadingPlaceholder().into(new DrawableImageViewTarget(loading));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// The overlay covers the screen first; mode 1 of CertificationRunnable is posted 20 ms
		// later on the overlay, so it runs only after onCreate has returned.
		showOverlay();
		overlay.postDelayed(new CertificationRunnable(this, 1), 20);
		
		findViewById(R.id.bt_agree_step1).setOnClickListener(this);
		findViewById(R.id.bt_user_agree).setOnClickListener(this);
		
		// 인증번호 남은 시간 갱신용
		expireRunnable = new CertificationRunnable(this, 10);
		// Created on the main thread in onCreate, so it runs expireRunnable on the main looper.
		handler = new Handler();
		
		isProcessing = false;
		
		// 탭 설정
		View termsTab = findViewById(R.id.tv_use_terms);
		termsTab.setOnClickListener(this);
		termsTab.setSelected(true); // 기본 탭 = 이용약관
		View privacyTab = findViewById(R.id.tv_privacy_policy);
		privacyTab.setOnClickListener(this);
		View phoneOpenTab = findViewById(R.id.tv_phone_open);
		phoneOpenTab.setOnClickListener(this);
		View phonePrivacyTab = findViewById(R.id.tv_phone_private);
		phonePrivacyTab.setOnClickListener(this);
		
		// WebView - 약관 표시용
		WebView webView = findViewById(R.id.wv_contents);
		webView.setBackgroundColor(0); // 투명한 배경
		// Web client mode 2 and long-click blocker 2 govern links and long presses in the terms
		// view; LOAD_NO_CACHE makes any network resource load fresh instead of from cache.
		MultiModeWebViewClient client = new MultiModeWebViewClient(this, 2);
		webView.setWebViewClient(client);
		webView.setOnLongClickListener(new LongClickBlocker(2));
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDefaultFontSize(14);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 전화번호 입력칸
		EditText numberText = findViewById(R.id.ed_phone_number);
		numberText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		// 이름 입력 후 전화번호 입력칸으로 이동
		TextView nameText = findViewById(R.id.ed_name);
		nameText.setSingleLine(true);
		nameText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		nameText.setOnEditorActionListener(new EditorActionHandler(numberText, 1));
		
		EditText emailEditText = findViewById(R.id.ed_email);
		emailEditText.setSingleLine(true);
		emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		EditText employeeCodeText = findViewById(R.id.ed_sabeon);
		employeeCodeText.setSingleLine(true);
		employeeCodeText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		EditText authCodeText = findViewById(R.id.ed_auth_code);
		authCodeText.setSingleLine(true);
		authCodeText.setSingleLine(true);

		findViewById(R.id.bt_auth_confirm).setOnClickListener(this);
		
		findViewById(R.id.bt_agree_step1).setVisibility(View.GONE);

        // The disclosure dialog appears on each creation; its yes and no buttons go to
        // DialogClickListener modes 1 and 2.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.privary_information_disclosure));
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogClickListener(this, 1));
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogClickListener(this, 2));
        builder.show();

		selectedUserType = null;

		// Android 13(TIRAMISU)부터는 푸시 알림 수신에 대한 runtime permission 체크
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(	Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				// When the system says a rationale is due, the app's own explanation is shown
				// first, with yes and no going to DialogClickListener modes 5 and 6; otherwise the
				// system prompt is requested at once with request code 2, which
				// onRequestPermissionsResult handles.
				if (PermissionChecks.checkNotificationPermission(this) != PackageManager.PERMISSION_GRANTED) {
					if (PermissionChecks.shouldShowNotificationRationale(this)) {
						AlertDialog.Builder notificationdlg = new AlertDialog.Builder(this);
						notificationdlg.setTitle(getString(R.string.permission_title));
						notificationdlg.setMessage(getString(R.string.permission_notification_read));
						notificationdlg.setPositiveButton(getString(R.string.dialog_yes), new DialogClickListener(this, 5));
						notificationdlg.setNegativeButton(getString(R.string.dialog_no), new DialogClickListener(this, 6));
						notificationdlg.show();
					} else {
						// 권한 요청
						PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
					}
				}
			}
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		// 핸들러 해제
		handler.removeCallbacks(expireRunnable);
		handler = null;
		expireRunnable = null;
		
		// cancel(true) lets a running task be interrupted, and the reference is then dropped.
		if(validationTask != null) {
			validationTask.cancel(true);
			validationTask = null;
		}
		
		if(verifyTask != null) {
			verifyTask.cancel(true);
			verifyTask = null;
		}
		
		if(usePolicy != null)
			usePolicy = null;
		
		// The lists are cleared as well as nulled, so any other holder of the same list object
		// sees it empty.
		if(userTypeNames != null) {
			userTypeNames.clear();
			userTypeNames = null;
		}
		if(userValidation != null) {
			if(userValidation.userTypes != null) {
				userValidation.userTypes.clear();
				userValidation.userTypes = null;
			}
			userValidation = null;
		}
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is the phone permission from requestPhonePermission and code 2 the notification
		// permission from onCreate; other codes are ignored.
		switch (requestCode) {
		// A grant initialises the device id before filling the phone field, as the granted branch
		// of checkPhonePermission does; a refusal only shows a toast and leaves the field as it
		// is.
		case 1:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// extra device info 초기화
				NhWithApp.instance.initDeviceId();

				// 전화번호 표시
				fillPhoneNumber();

			} else {
				NhWithApp.showToast(getString(R.string.permission_phone_refusal));
			}
		}
		break;
		case 2:
		{
			// Refusal only shows a toast; the flow continues without notifications.
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				NhWithApp.showToast(getString(R.string.permission_notification_refusal));
			}
		}

		break;
		}
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Each touch on the loading overlay is consumed, so views beneath cannot be tapped while
		// it shows; the spinner, also registered here, falls through to the activity's own
		// onTouchEvent result.
		int touchedId = v.getId();
		if(touchedId == R.id.layout_loading_view) {
			// 항상 이벤트 소비
			return true;
		} else
			return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Most branches post a CertificationRunnable mode 10 ms later on the tapped view, so the
		// work runs after the click callback returns: 2 terms tab, 3 privacy tab, 4 user agree, 5
		// step-1 agree, 6 phone confirm, 7 code confirm, 8 third-party agree, 9 phone-open
		// setting.
		if (id == R.id.tv_use_terms) {
			// 내용 전환 - 지연실행
			v.postDelayed(new CertificationRunnable(this, 2), 10);
		} else if (id == R.id.tv_privacy_policy) {
			// 내용 전환
			v.postDelayed(new CertificationRunnable(this, 3), 10);
		} else if (id == R.id.bt_user_agree) {
			v.postDelayed(new CertificationRunnable(this, 4), 10);
		} else if (id == R.id.tv_phone_open) {
			// Records 1 and swaps both tab backgrounds; the status message uses the employee
			// wording only when contactItem exists with userType "E".
			phoneOpenState = 1;

			findViewById(R.id.tv_phone_open).setBackgroundResource(R.drawable.phone_open_on);
			findViewById(R.id.tv_phone_private).setBackgroundResource(R.drawable.phone_private_off);
			TextView phoneStatus = findViewById(R.id.tv_phone_status);
			if (contactItem != null && "E".equals(contactItem.userType))
				phoneStatus.setText(getString(R.string.cert_phone_no_open_agree_e));
			else
				phoneStatus.setText(getString(R.string.cert_phone_no_open_agree));
		} else if (id == R.id.tv_phone_private) {
			// Mirror of the open branch: records 0 and shows the private wording.
			phoneOpenState = 0;

			findViewById(R.id.tv_phone_open).setBackgroundResource(R.drawable.phone_open_off);
			findViewById(R.id.tv_phone_private).setBackgroundResource(R.drawable.phone_private_on);
			TextView phoneStatus = findViewById(R.id.tv_phone_status);
			if (contactItem != null && "E".equals(contactItem.userType))
				phoneStatus.setText(getString(R.string.cert_phone_status_private));
			else
				phoneStatus.setText(getString(R.string.cert_phone_status_private_general));
		} else if (id == R.id.bt_agree_step1) {
			v.postDelayed(new CertificationRunnable(this, 5), 10);
		}else if (id == R.id.bt_phone_confirm) {
			// 이메일 입력 중이면 키보드를 감춤
			EditText emailText = findViewById(R.id.ed_email);
			// The keyboard is hidden only when the email field has focus, before the phone-confirm
			// step runs.
			if(emailText.isFocused())
				NhWithApp.instance.hideKeyboard(emailText);

			// 지연실행
			v.postDelayed(new CertificationRunnable(this, 6), 10);
		} else if (id == R.id.bt_auth_confirm) {
			v.postDelayed(new CertificationRunnable(this, 7), 10);
		} else if (id == R.id.bt_agree_third_party) {
			// The keyboard over the employee code field is hidden whether or not that field has
			// focus, then the third-party step runs.
			EditText employeeCodeText = findViewById(R.id.ed_sabeon);
			NhWithApp.instance.hideKeyboard(employeeCodeText);
			v.postDelayed(new CertificationRunnable(this, 8), 10);
		} else if (id == R.id.bt_phone_open_setting) {
			v.postDelayed(new CertificationRunnable(this, 9), 10);
		}
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		if(parent.getId() == R.id.sp_user_type) {
			// Returns without change until showThirdPartyOfferStep has filled both the labels and
			// the server user types; Android also calls this with position 0 once an adapter is
			// set.
			if(userTypeNames == null || userTypeNames.isEmpty() || userValidation == null || userValidation.userTypes == null || userValidation.userTypes.isEmpty()) return;
			Spinner spinner = findViewById(R.id.sp_user_type);
			String userType = spinner.getItemAtPosition(position).toString();
			// 선택된 위치의 사용자 유형은 일치 여부와 관계없이 저장
			selectedUserType = userValidation.userTypes.get(position);
			// When the shown label differs from the stored type's value the layout is left as it
			// was, though selectedUserType has already changed.
			if(!userType.equals(selectedUserType.value)){
				return;
			}
			// From here the screen is reset to the general layout: next-step button text, general
			// title, employee block hidden, and the code field cleared with its hint colour
			// restored.
			messageText = "";

			TextView agreeButton = findViewById(R.id.bt_agree_third_party);
			agreeButton.setText(getString(R.string.step_next));
			TextView titleText = findViewById(R.id.tv_title);
			titleText.setText(getString(R.string.user_certification));
			// 임직원용 UI 설정 초기화
			View thirdPartyEmployee = findViewById(R.id.layout_third_party_employee);
			thirdPartyEmployee.setVisibility(View.GONE);
			EditText employeeCodeText = findViewById(R.id.ed_sabeon);
			employeeCodeText.setText("");
			employeeCodeText.setHintTextColor(getResources().getColor(R.color.g_bfbfbf));

			// P and R show the code field with the type's message or the generic code hint; E does
			// the same with the employee-number hint and, when offer text exists, switches to the
			// third-party title and button; G hides the field.
			switch (selectedUserType.userType) {
				case "P":
				case "R":
					if(employeeCodeText.getVisibility() == View.GONE)
						employeeCodeText.setVisibility(View.VISIBLE);
					if(selectedUserType.message != null && !selectedUserType.message.isEmpty())
						employeeCodeText.setHint(selectedUserType.message);
					else
						employeeCodeText.setHint(getString(R.string.user_code_hint));
					break;
				case "E":
					if(userValidation.privacy3rdOfferAgreement != null) {
						titleText.setText(getString(R.string.cert_third_party_offer_title));
						thirdPartyEmployee.setVisibility(View.VISIBLE);
						agreeButton.setText(getString(R.string.cert_third_party_offer));
					}
					if(employeeCodeText.getVisibility() == View.GONE)
						employeeCodeText.setVisibility(View.VISIBLE);
					if(selectedUserType.message != null && !selectedUserType.message.isEmpty())
						employeeCodeText.setHint(selectedUserType.message);
					else
						employeeCodeText.setHint(getString(R.string.user_sabeon_hint));
					break;
				case "G":
					if(employeeCodeText.getVisibility() == View.VISIBLE)
						employeeCodeText.setVisibility(View.GONE);
					break;
				default:
					// Any other type shows the code field only when it carries an invite code; for
					// example, a type with an invite code and an empty message shows the generic
					// code hint.
					if(selectedUserType.inviteCode == null) {
						employeeCodeText.setVisibility(View.GONE);
					} else {
						if(selectedUserType.message != null && !selectedUserType.message.isEmpty()) {
							employeeCodeText.setHint(selectedUserType.message);
						} else
							employeeCodeText.setHint(getString(R.string.user_code_hint));
						employeeCodeText.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
		int id = v.getId();
		// Only the third-party offer checkbox is handled, and ticking or unticking it closes the
		// keyboard; other checkboxes are ignored.
		if (id == R.id.cb_third_party_offer) {
			// 키보드가 남아 있으면 강제 내림
			EditText employeeCodeText = findViewById(R.id.ed_sabeon);
			NhWithApp.instance.hideKeyboard(employeeCodeText);
		}
	}
	
	/** 기기/전화번호 정보를 받아와서 표시 */
	public final void fillPhoneNumber() {
		// 전화번호 정보 가져오기
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Stays null when the service is missing or reading fails, and then becomes an empty
		// string, so the field is still enabled and set.
		String phoneNumber = null;
		if(tm != null) {
			String num = null;
			try {
				// getLine1Number can throw SecurityException without permission; any failure is
				// logged and the field falls back to empty.
				num = tm.getLine1Number();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(num != null && !num.isEmpty()) {
				String lastDigits = null;
				try {
					// Keeps the last ten characters; a shorter string makes the start index
					// negative, substring throws, and the raw number is used unformatted.
					lastDigits = num.substring(num.length() - 10);
				} catch (StringIndexOutOfBoundsException e) {
					// 10자리 미만이면 읽은 번호를 그대로 사용
					phoneNumber = num;
				}
				if (lastDigits != null) {
					// The ten characters are passed with "0" to UrlBuilder.build, then
					// formatNumber applies the pattern of the default locale's country; a null
					// result leaves the field empty.
					phoneNumber = UrlBuilder.build("0", lastDigits);
					phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
					// If no hyphen came back, one is put before the last four characters and then
					// one after the first three: "01012345678" becomes "0101234-5678" and then
					// "010-1234-5678".
					if (phoneNumber != null && phoneNumber.indexOf("-") == -1) {
						phoneNumber = phoneNumber.substring(0, (phoneNumber.length() - 4)) + "-" +
								phoneNumber.substring((phoneNumber.length() - 4), phoneNumber.length());
						phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3);
					}
				}
			}
		}

		if(phoneNumber == null)
			phoneNumber = "";
		EditText numberText = findViewById(R.id.ed_phone_number);
		// The watcher reformats the number while the user edits it, and the field is enabled for
		// editing.
		numberText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		numberText.setEnabled(true);
		numberText.setText(phoneNumber);
		
		// 인트로에서 켜진 스플래시 화면 직접 Off
		findViewById(R.id.iv_splash).setVisibility(View.GONE);
	}
	
	public final void checkPhonePermission() {
		// Android 11+ 는 READ_PHONE_NUMBERS, 그 이하는 READ_PHONE_STATE 권한 확인
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
				// Each branch shows the explanation dialog when the system says a rationale is due
				// and otherwise asks directly; when already granted, the device id is initialised
				// before the number is filled in.
				if(PermissionChecks.checkPhoneNumbersPermission(this) != PackageManager.PERMISSION_GRANTED) {
					if(PermissionChecks.shouldShowPhoneNumbersRationale(this)){
						showPermissionDialog();
					} else{
						requestPhonePermission();
					}
				} else {
					// extra device info 초기화
					NhWithApp.instance.initDeviceId();

					// 전화번호 표시
					fillPhoneNumber();
				}
			} else{
				if(PermissionChecks.checkPhoneStatePermission(this) != PackageManager.PERMISSION_GRANTED) {
					if(PermissionChecks.shouldShowPhoneStateRationale(this)){
						showPermissionDialog();
					} else{
						requestPhonePermission();
					}
				} else {
					// extra device info 초기화
					NhWithApp.instance.initDeviceId();

					// 전화번호 표시
					fillPhoneNumber();
				}
			}
		} else {
			// extra device info 초기화
			NhWithApp.instance.initDeviceId();

			// 전화번호 표시
			fillPhoneNumber();
		}
	}
	
	public final void showPermissionDialog() {
		// Explains the phone permission; yes and no go to DialogClickListener modes 3 and 4.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.permission_title));
		dlg.setMessage(getString(R.string.permission_phone_read));
		dlg.setPositiveButton(getString(R.string.dialog_yes), new DialogClickListener(this, 3));
		dlg.setNegativeButton(getString(R.string.dialog_no), new DialogClickListener(this, 4));
		dlg.show();
	}
	
	public final void requestPhonePermission() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			// Request code 1 is what onRequestPermissionsResult uses to fill the phone field on a
			// grant; the permission name follows the same API 30 split as checkPhonePermission.
			PermissionRequester.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_NUMBERS }, 1);
		} else{
			PermissionRequester.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 1);
		}
	}
	
	/** 전화번호에서 괄호와 공백 제거 */
	public static String stripPhoneFormatting(String phoneNumber) {
		// A null argument throws NullPointerException; hyphens are kept, so "(010) 1234-5678"
		// becomes "0101234-5678".
		if(phoneNumber.contains("(")){
			phoneNumber = phoneNumber.replace("(", "");
		}
		if(phoneNumber.contains(")")){
			phoneNumber = phoneNumber.replace(")", "");
		}
		if(phoneNumber.contains(" ")){
			phoneNumber = phoneNumber.replace(" ", "");
		}
		return phoneNumber;
	}
	
	/** 메인 화면으로 진입 후 현재 화면 종료 */
	public static void goToMainAfterNotice(CertificationActivity container) {		
		// Shows the notice toast, starts the main activity, then runs CertificationRunnable mode 0
		// on the overlay after 100 ms; a missing activity is only logged, and the delayed step
		// still runs.
		NhWithApp.showAppToast(container.getString(R.string.gcm_mail_check));
		
		try {
			Intent intent = new Intent(container, NhWithActivity.class);
			container.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
		container.overlay.postDelayed(new CertificationRunnable(container, 0), 100L);
	}

	/** 인증번호 남은 시간 표시, 시간이 남아 있으면 true */
	public final boolean updateRemainingTime() {
		// Works out the time left from expireTimeMillis and shows only minutes and seconds.
		long currentTimeMillis = System.currentTimeMillis();
		long remainingMillis = expireTimeMillis - currentTimeMillis;

		boolean hasRemainingTime = true;
		long remainingDays = remainingMillis / (1000 * 60 * 60 * 24);
		long remainingHours = remainingMillis / (1000 * 60 * 60) - remainingDays * 24;
		long remainingMinutes = remainingMillis / (1000 * 60) - (remainingDays * 24 + remainingHours) * 60;
		// Example: 125,000 ms left gives 0 days, 0 hours, 2 minutes and 125 - 120 = 5 seconds,
		// shown as 02 : 05.
		long remainingSeconds = remainingMillis / 1000 - ((remainingDays * 24 + remainingHours) + remainingMinutes) * 60;

		String langCode = NhWithApp.language;
		String timeText;
		// Only a language of "ko" gets the Korean label; any other value of NhWithApp.language
		// gets the English one.
		if ("ko".equals(langCode))
			timeText = String.format(Locale.getDefault(), "<font color='#333333'> 인증번호 확인 남은 시간 </font><font color='#39afed'>%02d : %02d</font>", remainingMinutes, remainingSeconds);
		else
			timeText = String.format(Locale.getDefault(), "<font color='#333333'> Verification number remaining time </font><font color='#39afed'>%02d : %02d</font>", remainingMinutes, remainingSeconds);

		TextView thirdLineText = findViewById(R.id.tv_valid_time);
		// Below API 24 the one-argument Html.fromHtml is used; newer versions go through
		// HtmlText.fromHtml.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			thirdLineText.setText(Html.fromHtml(timeText));
		else
			thirdLineText.setText(HtmlText.fromHtml(timeText));

		// Integer division truncates toward zero, so a remainder under one second on either side
		// of the deadline, say 800 ms, shows 00 : 00 and returns false.
		if (remainingMinutes == 0 && remainingSeconds == 0) {
			hasRemainingTime = false;
		}
		return hasRemainingTime;
	}

	public final void requestUserValidation(String name, String phone, String userType, String sabeon, String userId, String inviteCode) {
		// Shows the overlay, then fills RequestParams; the name goes through Uri.encode and the
		// phone loses its hyphens, so "010-1234-5678" is sent as "01012345678".
		showOverlay();
		RequestParams params = new RequestParams();
		
		// 중간 하이픈(-) 제거하여 서버로 전송
		phone = phone.replace("-", "");
		params.put(getString(R.string.key_user_name), Uri.encode(name, "UTF-8"));
		params.put(getString(R.string.cert_key_phone_no), phone);
		params.put(getString(R.string.cert_key_user_type), userType);
		params.put("userId", userId);
		params.put(getString(R.string.cert_key_sabeon), sabeon);
		params.put(getString(R.string.key_group_invite_code), inviteCode);

		// The URL is the format_url_param pattern filled with the API base, the validate path and
		// the params' string form; the request has no body, and replies go to
		// CertificationResponseHandler modes 6 and 7 through the app-wide retry policy and queue.
		String userValidationUrl = String.format(getString(R.string.format_url_param), NhWithApp.apiBaseUrl, getString(R.string.api_user_validate_2), params);
		JsonRequest req = new JsonRequest(0,
		        userValidationUrl, null, new CertificationResponseHandler(this, 6),
				new CertificationResponseHandler(this, 7));
		req.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(req);
	}

	public final void requestUserVerify(String name, String phone, String email) {
		// Unlike validation, this sends a JSON body with name, the hyphen-free phone and
		// NhWithApp.deviceId, and adds email only when it is non-null.
		showOverlay();
		
		JSONObject params = new JSONObject();
		try {
			// 중간 하이픈(-) 제거하여 서버로 전송
			phone = phone.replace("-", "");
			params.put("name", name);
			params.put(getString(R.string.cert_key_phone_no), phone);
			params.put("deviceId", NhWithApp.deviceId);
			if(email != null)
				params.put(getString(R.string.key_email_id), email);
		} catch (JSONException e) {			
			// If the JSON cannot be built, the overlay is hidden, a device-info toast is shown and
			// no request is sent.
			hideOverlay();
			NhWithApp.showToast(getString(R.string.error_device_info));
			e.printStackTrace();
			return;
		}

		// Sent with method code 1 to the verify path; replies go to CertificationResponseHandler
		// modes 2 and 3.
		String userVerifyUrl = UrlBuilder.build(NhWithApp.apiBaseUrl, getString(R.string.api_user_verify));
		JsonRequest req = new JsonRequest(1, userVerifyUrl, params,
				new CertificationResponseHandler(this, 2),
				new CertificationResponseHandler(this, 3));
		req.setRetryPolicy(NhWithApp.retryPolicy);
		NhWithApp.requestQueue.add(req);
	}

	public final void loadContentsHtml(String contents) {
		// Wraps the fragment in a UTF-8 page whose CSS caps images at the view width and breaks
		// long links, with a 10px body margin, then loads it into the terms WebView with no base
		// URL.
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style>");
		sb.append("</head><body style='margin:10px;'>");
		sb.append(contents);
		sb.append("</body></html>");
		
		WebView htmlContentsView = findViewById(R.id.wv_contents);
		htmlContentsView.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=utf-8", "UTF-8", null);

		// 세팅용 1회 영역을 초기화
		sb.delete(0, sb.length());
	}

	public static void showTermsTab(CertificationActivity container) {
		// Marks terms selected and privacy unselected, then loads usePolicy.terms, or an empty
		// page while no policy is held.
		View termsTab = container.findViewById(R.id.tv_use_terms);
		termsTab.setSelected(true);
		View privacyTab = container.findViewById(R.id.tv_privacy_policy);
		privacyTab.setSelected(false);

		if(container.usePolicy == null) {
			container.loadContentsHtml("");
			return;
		}
		container.loadContentsHtml(container.usePolicy.terms);
	}

	public final boolean validateInputs(String name, String phone) {
		// Checks name, then phone, only for null or empty; the first failure shows its hint as a
		// toast and returns false, so whitespace-only input passes.
		if(name == null || name.isEmpty()) {
			NhWithApp.showAppToast(getString(R.string.user_name_hint));
			return false;
		}

		if (phone == null || phone.isEmpty()) {
			NhWithApp.showAppToast(getString(R.string.user_phone_hint));
			return false;
		}
		return true;
	}
	
	public static void showThirdPartyOfferStep(CertificationActivity container) {
		// Swaps step 2 for the third-party layout, hides the phone-open choice and enables the
		// code field; the button listener is set whatever userValidation holds.
		container.findViewById(R.id.layout_step_2).setVisibility(View.GONE);
		container.findViewById(R.id.layout_third_party_offer).setVisibility(View.VISIBLE);
		View layoutphoneOpen = container.findViewById(R.id.layout_phone_open_check);
		layoutphoneOpen.setVisibility(View.GONE);
		EditText employeeCodeText = container.findViewById(R.id.ed_sabeon);
		employeeCodeText.setEnabled(true);
		Button button = container.findViewById(R.id.bt_agree_third_party);
		if(container.userValidation != null) {
			TextView thirdPartyTitle = container.findViewById(R.id.tv_title);
			// For userType "E" only the title changes; for any other type the layout is reset to
			// general, and the user-type spinner is shown and filled.
			if ("E".equals(container.userValidation.userType)){
				thirdPartyTitle.setText(container.getString(R.string.cert_third_party_offer_title));
			} else {
				thirdPartyTitle.setText(container.getString(R.string.user_certification));
				container.findViewById(R.id.layout_third_party_employee).setVisibility(View.GONE);
				button.setText(container.getString(R.string.step_next));
				employeeCodeText.setVisibility(View.GONE);
				Spinner listSp = container.findViewById(R.id.sp_user_type);
				listSp.setVisibility(View.VISIBLE);
				listSp.setOnItemSelectedListener(container);
				listSp.setOnTouchListener(container);
				// A fresh label list is built in userTypes order, which onItemSelected relies on
				// to map positions back; null userTypes gives an empty spinner.
				container.userTypeNames = new ArrayList<String>();

				if (container.userValidation.userTypes != null) {
					for (UserType type : container.userValidation.userTypes)
						container.userTypeNames.add(type.value);
				}
				ArrayAdapter spAdapter = new NoticeAdapter(container, android.R.layout.simple_spinner_item, container.userTypeNames, 1);
				spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				listSp.setAdapter(spAdapter);
			}
		}
		button.setOnClickListener(container);
		
		WebView contentsView = container.findViewById(R.id.wv_contents_third_party);
		contentsView.setBackgroundColor(0); // 투명한 배경
		// Set up like the terms WebView, except the long-click blocker uses mode 3.
		MultiModeWebViewClient client = new MultiModeWebViewClient(container, 2);
		contentsView.setWebViewClient(client);
		contentsView.setOnLongClickListener(new LongClickBlocker(3));
		WebSettings settings = contentsView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDefaultFontSize(14);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		CheckBox agreeCheckBox = container.findViewById(R.id.cb_third_party_offer);
		agreeCheckBox.setOnCheckedChangeListener(container);
		// Without offer text the WebView and checkbox are hidden and nothing is loaded; the button
		// and the rest of the step stay usable.
		if(container.userValidation == null || container.userValidation.privacy3rdOfferAgreement == null){
			contentsView.setVisibility(View.GONE);
			agreeCheckBox.setVisibility(View.GONE);
			return;
		}
		// Uses the same page wrapper as loadContentsHtml, started through HtmlBuilder and passed
		// with the offer text and closing tags to UrlBuilder.appendAndJoin, whose result is
		// loaded.
		StringBuilder sb = HtmlBuilder.newBuilder("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>img{max-width:100%; height:auto !important;width:auto !important;};</style><style>a{word-wrap:break-word;}</style></head><body style='margin:10px;'>");
		contentsView.loadDataWithBaseURL(null, UrlBuilder.appendAndJoin(sb, container.userValidation.privacy3rdOfferAgreement, "</body></html>"),
				"text/html; charset=utf-8", "UTF-8", null);
		sb.delete(0, sb.length());
	}
}
