/*
 * Lets the logged-in user change their password. The toolbar confirm button leads to submitChange,
 * which checks the three fields in a fixed order and only then sends hashed values to the service
 * with a callback.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.util.HashUtils;
import com.melvevia.android.driving.view.CustomToast;

public class ChangePasswordActivity extends BaseActivity{
    EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar(R.drawable.ic_arrow_left, new BackClickListener(this), R.drawable.ic_confirm, new ChangePasswordClickListener(this), R.string.title_change_password);

        handler = new Handler();
        oldPasswordEdit = (EditText)findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText)findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText)findViewById(R.id.et_confirm_password);
    }

    // Validates the input and sends the password change request
    static void submitChange(ChangePasswordActivity activity) {
        String oldPassword = activity.oldPasswordEdit.getText().toString();
        String newPassword = activity.newPasswordEdit.getText().toString();
        String confirmPassword = activity.confirmPasswordEdit.getText().toString();
        // Checks run in order: any empty field, then any field outside the allowed format, then
        // new and confirm differing, then new equal to old. Each failure shows one toast and
        // stops, so only the first problem is reported.
        if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
            if (isValidPassword(oldPassword) && isValidPassword(newPassword) && isValidPassword(confirmPassword)) {
                if (!newPassword.contentEquals(confirmPassword)) {
                    CustomToast.makeText(activity, R.string.tips_change_password, R.drawable.ic_alert, Toast.LENGTH_SHORT);
                } else if (newPassword.contentEquals(oldPassword)) {
                    CustomToast.makeText(activity, R.string.tips_same_password, R.drawable.ic_alert, Toast.LENGTH_SHORT);
                } else {
                    activity.showLoading("正在提交数据");
                    // -1 is the fallback when no user id is stored; it is passed to the service as
                    // is.
                    int userId = activity.prefs.getInt("user_id", -1);
                    // All three values are hashed before sending, the confirm field included, so
                    // the service receives three hashes.
                    activity.serviceHelper.changePassword(userId, HashUtils.hash(activity.oldPasswordEdit.getText().toString()),
                            HashUtils.hash(activity.newPasswordEdit.getText().toString()),
                            HashUtils.hash(activity.confirmPasswordEdit.getText().toString()), new PasswordChangeCallback(activity));
                }
            } else {
                CustomToast.makeText(activity, R.string.tips_error_format_password, R.drawable.ic_alert, Toast.LENGTH_SHORT);
            }
        } else {
            CustomToast.makeText(activity, R.string.tips_empty_password, R.drawable.ic_alert, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Accepts 6 to 18 ASCII letters or digits and nothing else: "abc123" passes, "abc12" is too
     * short and "abc 123" fails on the space.
     */
    static boolean isValidPassword(String password) {
        return password.matches("[0-9a-zA-Z]{6,18}");
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Plays the left-in, right-out slide after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
