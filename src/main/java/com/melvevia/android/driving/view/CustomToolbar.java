package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;

/**
 * Toolbar with a left icon, a title and one right slot holding either an icon or a text button.
 */
public class CustomToolbar extends LinearLayout {

    private ImageButton leftIconButton;
    private ImageButton rightIconButton;
    private Button rightTextButton;
    private TextView titleView;

    public CustomToolbar(Context context) {
        super(context);
        initViews(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_toolbar_layout,
                this, true);
        leftIconButton = (ImageButton) findViewById(R.id.ib_left_icon);
        rightIconButton = (ImageButton) findViewById(R.id.ib_right_icon);
        rightTextButton = (Button) findViewById(R.id.btn_right_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setLeftBtnIcon(Drawable drawable) {
        // A null drawable or a 0 resource id hides the button instead of clearing its image.
        if (drawable == null) {
            leftIconButton.setVisibility(View.GONE);
        } else {
            leftIconButton.setVisibility(View.VISIBLE);
            leftIconButton.setImageDrawable(drawable);
        }
    }

    public void setLeftBtnIcon(int srcId) {
        if (srcId == 0) {
            leftIconButton.setVisibility(View.GONE);
        } else {
            leftIconButton.setVisibility(View.VISIBLE);
            leftIconButton.setImageDrawable(getResources().getDrawable(srcId));
        }
    }

    public void setRightBtnIcon(Drawable drawable) {
        if (drawable == null)
            rightIconButton.setVisibility(View.GONE);
        else {
            rightIconButton.setVisibility(View.VISIBLE);
            // The right icon and right text are exclusive: showing one hides the other. Hiding one
            // does not reveal the other.
            rightTextButton.setVisibility(View.GONE);
            rightIconButton.setImageDrawable(drawable);
        }
    }

    public void setRightBtnText(CharSequence text) {
        if (text == null) {
            rightTextButton.setVisibility(View.GONE);
        } else {
            rightTextButton.setVisibility(View.VISIBLE);
            rightIconButton.setVisibility(View.GONE);
            rightTextButton.setText(text);
        }
    }

    public void setRightBtnText(int textResid) {
        if (textResid == 0) {
            rightTextButton.setVisibility(View.GONE);
        } else {
            rightTextButton.setVisibility(View.VISIBLE);
            rightIconButton.setVisibility(View.GONE);
            rightTextButton.setText(textResid);
        }
    }

    public void setRightBtnIcon(int srcId) {
        if (srcId == 0)
            rightIconButton.setVisibility(View.GONE);
        else {
            rightIconButton.setVisibility(View.VISIBLE);
            rightTextButton.setVisibility(View.GONE);
            rightIconButton.setImageDrawable(getResources().getDrawable(srcId));
        }
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setOnLeftIconClickListner(View.OnClickListener listener) {
        leftIconButton.setOnClickListener(listener);
    }

    public void setOnRightTextClickListener(View.OnClickListener listner) {
        rightTextButton.setOnClickListener(listner);
    }

    public void setOnRightIconClickListener(View.OnClickListener listener) {
        rightIconButton.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        // The title is made clickable explicitly so the listener fires.
        titleView.setClickable(true);
        titleView.setOnClickListener(listener);
    }
}
