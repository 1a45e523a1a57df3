/*
 * Logs in with a phone number and an SMS verification code. A send-code tap checks that the number
 * is present and valid, then calls serviceHelper.sendCode. A login tap builds a MelveviaUser from
 * the two fields and the stored regist_id and passes it to serviceHelper.login. Both fields share
 * one TextWatcher that enables the login button only while both are filled in. Scrolling the form
 * into view uses a layout-change listener on Honeycomb and later, and focus and click listeners on
 * older versions. countdownSeconds is shared with CodeCountdownHandler and goes back to 60 when a
 * countdown finishes.
 */
package com.melvevia.android.driving.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.util.DataFormatUtils;
import com.melvevia.android.driving.view.CustomToast;

/**
 * 快速登录界面
 */
public class QuickLoginActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private EditText accountEdit, verifyCodeEdit;
	Button sendCodeButton;
	private Button loginButton;
	ScrollView rootScroll;
	Handler handler;
	/**
	 * Seconds left on the resend countdown; 60 is both the start value and the value it is reset
	 * to.
	 */
	int countdownSeconds = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);

		setToolbar(R.drawable.ic_arrow_left, new QuickLoginBackClickListener(this),
				0, null, R.string.quick_login_str);

		rootScroll = (ScrollView) findViewById(R.id.scv_quick_login);
		rootScroll.setOnTouchListener(new QuickLoginHideKeyboardListener(this));

		accountEdit = (EditText) findViewById(R.id.et_account);
		// An account passed by the caller takes priority over the last saved account; if neither
		// is present the field is left empty.
		String account = getIntent().getStringExtra("login_account");
		if (TextUtils.isEmpty(account))
			account = prefs.getString("user_account", null);
		if (!TextUtils.isEmpty(account))
			accountEdit.setText(account);
		sendCodeButton = (Button) findViewById(R.id.btn_send_code);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
		loginButton = (Button) findViewById(R.id.btn_login);

		// The view click listeners used for scrolling are set only in the pre-Honeycomb branch, so
		// the edit-text branch of onClick fires only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			rootScroll
					.addOnLayoutChangeListener(new ScrollOnLayoutChangeListener(this));
		} else {
			ScrollOnFocusChangeListener focusListener = new ScrollOnFocusChangeListener(this);
			accountEdit.setOnFocusChangeListener(focusListener);
			accountEdit.setOnClickListener(this);
			verifyCodeEdit.setOnFocusChangeListener(focusListener);
			verifyCodeEdit.setOnClickListener(this);
		}

		sendCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		accountEdit.addTextChangedListener(this);
		verifyCodeEdit.addTextChangedListener(this);

		handler = new CodeCountdownHandler(this);
	}

	// 倒计时结束后恢复60秒，再次发送验证码时重新计时
	void onCountdownFinished() {
		countdownSeconds = 60;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		if (R.id.tv_back == view.getId()) {
			onBackPressed();
		} else if (R.id.btn_send_code == view.getId()) {
			String account = accountEdit.getText().toString();
			// Both checks show a toast and return before any request or loading indicator, so an
			// empty or malformed number never reaches sendCode.
			if (TextUtils.isEmpty(account)) {
				CustomToast.makeText(this, R.string.phone_empty,
						R.drawable.ic_alert, Toast.LENGTH_SHORT);
				return;
			}
			if (!DataFormatUtils.isPhoneNumber(account)) {
				CustomToast.makeText(this, R.string.phone_invalid,
						R.drawable.ic_alert, Toast.LENGTH_SHORT);
				return;
			}

			showLoading("正在发送");
			serviceHelper.sendCode(account, new SendCodeCallback(this));
		} else if (R.id.btn_login == view.getId()) {
			String account = accountEdit.getText().toString();
			String authCode = verifyCodeEdit.getText().toString();
			// Login checks only that both fields are filled in; the phone format is validated only
			// on send-code.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(authCode)) {
				CustomToast.makeText(this, R.string.phone_authcode_emtpy);
				return;
			}

			showLoading("正在登录");
			MelveviaUser user = new MelveviaUser();
			user.account = account;
			user.authCode = authCode;
			// The registration id defaults to an empty string when none has been stored.
			String registId = prefs.getString("regist_id", "");
			user.registId = registId;
			serviceHelper.login(user, new QuickLoginCallback(this ,account));
		}else if(R.id.et_account == view.getId() || R.id.et_verify_code == view.getId()){
			// The scroll runs 100 ms after the tap, not immediately.
			handler.postDelayed(new QuickLoginScrollRunnable(this), 100);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s is the text of whichever field changed. Clearing it disables login at once; otherwise
		// both fields must be non-empty. For example, a filled account with an empty code keeps
		// the button disabled.
		if (TextUtils.isEmpty(s))
			loginButton.setEnabled(false);
		else if (!TextUtils.isEmpty(accountEdit.getText())
				&& !TextUtils.isEmpty(verifyCodeEdit.getText()))
			loginButton.setEnabled(true);
		else
			loginButton.setEnabled(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
