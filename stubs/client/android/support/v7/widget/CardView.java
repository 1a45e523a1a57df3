/*
 * Stand-in for appcompat's android.support.v7.widget.CardView, which no registry serves here:
 * a plain frame (MyPhotosActivity's action card only uses View members).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain frame: unlike the real CardView, it draws no rounded corners, elevation or card
 * background.
 */
public class CardView extends FrameLayout {
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
