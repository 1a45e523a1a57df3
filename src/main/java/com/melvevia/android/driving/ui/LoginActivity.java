/*
 * Login screen. It fills the fields with the saved account and, when remembering is on, the saved
 * password, and keeps the login button enabled only while both fields are filled. On login it
 * checks that the account is a phone number before sending a hashed password with the stored
 * registration id. The activity is both the click listener for the button, the quick-login link,
 * the fields and the mode label, and the text watcher for both fields.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.util.DataFormatUtils;
import com.melvevia.android.driving.util.HashUtils;
import com.melvevia.android.driving.view.ActionDialog;
import com.melvevia.android.driving.view.CustomToast;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener{
    private Button loginButton;
    private TextView appModeText, quickLoginText;
    private EditText accountEdit;
    private EditText passwordEdit;
    CheckBox rememberCheckBox;
    ScrollView scrollView;
    Handler handler;
    /**
     * Incremented on each tap of the mode label and zeroed by resetClickCount.
     */
    int clickCount = 0;

    /**
     * Zeroes the tap counter; the return value is always 0.
     */
    static int resetClickCount(LoginActivity activity) {
        activity.clickCount = 0;
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        scrollView = (ScrollView)findViewById(R.id.scv_login);
        scrollView.setOnTouchListener(new HideKeyboardTouchListener(this));
        accountEdit = (EditText)findViewById(R.id.et_account);
        passwordEdit = (EditText)findViewById(R.id.et_password);

        // From Honeycomb on, a layout-change listener on the scroll view is used. Older versions
        // instead react to focus and clicks on the two fields, and the click branch in onClick
        // posts a scroll task 100 ms later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            scrollView.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }else{
            FocusScrollListener listener = new FocusScrollListener(this);
            accountEdit.setOnFocusChangeListener(listener);
            accountEdit.setOnClickListener(this);
            passwordEdit.setOnFocusChangeListener(listener);
            passwordEdit.setOnClickListener(this);
        }
        loginButton = (Button)findViewById(R.id.btn_login);
        quickLoginText = (TextView)findViewById(R.id.tv_login_quick);
        rememberCheckBox = (CheckBox)findViewById(R.id.ckb_remember_password);
        rememberCheckBox.setOnCheckedChangeListener(new RememberPasswordListener(this));

        loginButton.setOnClickListener(this);
        quickLoginText.setOnClickListener(this);

        accountEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        String account = prefs.getString("user_account", null);
        if(!TextUtils.isEmpty(account)){
            accountEdit.setText(account);
        }

        // Remembering defaults to on, so with no saved preference the checkbox starts checked and
        // the field gets "" from the missing saved password.
        if(prefs.getBoolean("remember_password", true)){
            String password = prefs.getString("user_password", "");
            passwordEdit.setText(password);
            rememberCheckBox.setChecked(true);
        }else{
            rememberCheckBox.setChecked(false);
            passwordEdit.setText("");
        }

        appModeText = (TextView)findViewById(R.id.tv_app_mode);
        appModeText.setOnClickListener(this);
        // Only non-release builds show the label: the version name plus "_Test", "_Beta", or
        // "_Dev" for any other mode.
        if(!AppConfig.appMode.contentEquals("Release")){
            PackageInfo info = null;
            try {
                info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = info.versionName;
            String appMode = "";
            if(AppConfig.appMode.contentEquals("Release")){
                appMode = "";
            }else if(AppConfig.appMode.contentEquals("Test")){
                appMode = versionName +"_Test";
            }else if(AppConfig.appMode.contentEquals("Beta")){
                appMode = versionName +"_Beta";
            }else {
                appMode = versionName +"_Dev";
            }
            appModeText.setText(appMode);
            appModeText.setVisibility(View.VISIBLE);
        }
        // A launch with the forced-logout flag shows a notice with a 确定 button and no negative
        // action.
        if(getIntent().getBooleanExtra("force_logout", false)){
            new ActionDialog.AlertDialogBuilder(LoginActivity.this).setMessage("您被强制下线，请重新登录！")
                    .setPositiveButton("确定", null)
                    .setNegativeButton(null, null)
                    .show();
        }
        handler = new LoginHandler(this);
    }

    @Override
    public void onClick(View v) {
        if(R.id.btn_login == v.getId()){
            final String account = accountEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            // Empty fields get one toast and a non-phone account another; in both cases no request
            // is made.
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                if(!DataFormatUtils.isPhoneNumber(account)){
                    CustomToast.makeTextWithIconAndGravity(LoginActivity.this, R.string.phone_invalid, R.drawable.ic_alert, Gravity.CENTER, Toast.LENGTH_SHORT);
                }else{
                    showLoading("正在登录");
                    MelveviaUser user = new MelveviaUser();
                    user.account = account;
                    // Only the hash goes to the service, while the plain account and password go
                    // to LoginCallback.
                    user.password = HashUtils.hash(password);
                    user.registId = prefs.getString("regist_id", "");
                    serviceHelper.login(user, new LoginCallback(this, account, password));
                }
            }else{
                CustomToast.makeTextWithIconAndGravity(LoginActivity.this, R.string.phone_password_emtpy, R.drawable.ic_alert, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }else if(R.id.tv_login_quick == v.getId()){
            Intent intent = new Intent(LoginActivity.this, QuickLoginActivity.class);
            final String account = accountEdit.getText().toString();
            // Hands the typed account, possibly empty, to the quick-login screen.
            intent.putExtra("login_account", account);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if(R.id.et_account == v.getId() || R.id.et_password == v.getId()){
            handler.postDelayed(new ScrollToBottomTask(this), 100);
        }else if(R.id.tv_app_mode == v.getId()){
            // Each tap cancels the pending message 1 and schedules a new one 500 ms out, so it
            // arrives once, 500 ms after the last tap of a burst. Three quick taps leave
            // clickCount at 3 when it arrives.
            clickCount++;
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in both fields. An emptied field disables the button at once; otherwise
        // both fields are read, so one filled and one empty leaves it disabled, and two non-empty
        // values enable it.
        if(TextUtils.isEmpty(s)){
            loginButton.setEnabled(false);
        }else {
            final String account = accountEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                loginButton.setEnabled(true);
            }else{
                loginButton.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
