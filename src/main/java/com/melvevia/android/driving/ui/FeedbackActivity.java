/*
 * Collects feedback text. A text watcher and a submit listener are wired to the input, and leaving
 * with unsent text asks the user first.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.view.ActionDialog;

public class FeedbackActivity extends BaseActivity {
    EditText feedbackEdit;
    TextView countText;
    Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // 0 and null leave the toolbar without a right-hand action.
        setToolbar(R.drawable.ic_arrow_left, new FeedbackBackClickListener(this), 0, null, R.string.title_feedback);

        feedbackEdit = (EditText)findViewById(R.id.et_feedback);
        countText = (TextView)findViewById(R.id.tv_count);
        commitButton = (Button)findViewById(R.id.btn_commit_feedback);

        feedbackEdit.addTextChangedListener(new FeedbackTextWatcher(this));
        commitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
    }

    @Override
    public void onBackPressed(){
        String note = feedbackEdit.getText().toString();
        // Empty text leaves straight away with the slide-out animation. Otherwise a non-cancelable
        // dialog offers to discard ("放弃") or go back and submit ("去提交"), and this method does not
        // finish the activity itself.
        if(TextUtils.isEmpty(note)){
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }else{
            new ActionDialog.AlertDialogBuilder(this)
                    .setMessage(R.string.tips_feedback_commit)
                    .setCancelable(false)
                    .setNegativeButton("放弃", new FeedbackCloseClickListener(this))
                    .setPositiveButton("去提交", new FeedbackEmptyClickListener(this))
                    .show();
        }

    }
}
