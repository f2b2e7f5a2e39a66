/*
 * Passes the view's layout bounds to at most one listener, which each call to setOnLayoutListener
 * replaces and which may be null.
 */
package com.cyvotia.app520845.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a listener its bounds after each layout.
 */
public class CustomImageView extends ImageView {

	public interface OnLayoutListener {
		void onLayout(Rect rect);
	}

	private OnLayoutListener onLayoutListener;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The superclass lays the view out first, so the listener sees the finished layout.
		super.onLayout(changed, left, top, right, bottom);
		if (onLayoutListener != null) {
			// The bounds are relative to the parent, as onLayout receives them, and a new Rect is
			// built on every call, so a listener may keep the one it gets.
			onLayoutListener.onLayout(new Rect(left, top, right, bottom));
		}
	}
}
