/*
 * Transparent, centered tab bar button that can show two separate indicators. One is a small dot
 * drawable painted over its content. setNeedBadge toggles the dot, setFrame positions it whenever
 * layout assigns bounds, and onDraw paints it. The other is a numeric BadgeView, created on the
 * first setBadge call and reused after that. setIcon and setTitle set the icon above the text and
 * the text itself.
 */
package com.dradanex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.b.a.BadgeView;
import com.dradanex.R;

/**
 * Tab bar button that can draw a notify point.
 * <p/>
 * Use {@link #setNeedBadge(boolean)} to show the notify point and use
 * {@link #setBadge(int)} to set a number badge for this button.
 */
public final class TabButton extends Button {
	/**
	 * The dot's offset from the horizontal centre and from the top: 15dp and 7dp, converted to
	 * pixels once.
	 */
	private float offsetX;
	private float offsetY;
	private boolean needBadge;
	private Drawable notifyDrawable;
	private BadgeView badge;

	public TabButton(Context context) {
		this(context, null);
	}

	public TabButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		offsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		offsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
		needBadge = false;
		notifyDrawable = context.getResources().getDrawable(
				R.mipmap.tab_notify_point);
		setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.tabbar_text_size));
		int top_bottom = getResources().getDimensionPixelOffset(
				R.dimen.tabbar_padding_top_bottom);
		int left_right = getResources().getDimensionPixelOffset(
				R.dimen.tabbar_padding_left_right);
		setPadding(left_right, top_bottom, left_right, top_bottom);
		setGravity(Gravity.CENTER);
	}

	public void setNeedBadge(boolean needBadge) {
		// invalidate asks for a redraw so onDraw picks up the new flag.
		this.needBadge = needBadge;
		this.invalidate();
	}

	/**
	 * Set badge with a number in it. A number of 0 or less hides the badge.
	 */
	public void setBadge(int num) {
		if (badge == null) {
			badge = new BadgeView(getContext(), this);
			badge.setTypeface(Typeface.DEFAULT);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			badge.setBackgroundResource(R.drawable.bg_badge);
		}
		// Positive numbers show the badge. For example, 3 shows an 18dp square centered with a
		// 12dp left margin and a -16dp top margin, shifting it right and up. Zero or below hides
		// it.
		if (num > 0) {
			badge.setText(String.valueOf(num));
			badge.show();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());
			lp.width = width;
			lp.height = height;
			lp.gravity = Gravity.CENTER;
			lp.setMargins(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
							.getDisplayMetrics()),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, getContext().getResources()
							.getDisplayMetrics()), 0, 0);
			badge.setGravity(Gravity.CENTER);
			badge.setPadding(0, 0, 0, 0);
			badge.setLayoutParams(lp);
		} else {
			badge.hide();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (needBadge) {
			int w = notifyDrawable.getIntrinsicWidth();
			int h = notifyDrawable.getIntrinsicHeight();
			int myWidth = r - l;
			int x = (int) (myWidth / 2 + offsetX);
			int y = (int) offsetY;
			notifyDrawable.setBounds(x, y, x + w, y + h);
		}
		return changed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn after super so the dot sits on top of the text and icon.
		super.onDraw(canvas);
		if (needBadge)
			notifyDrawable.draw(canvas);
	}

	public void setIcon(int resId) {
		Drawable d = getResources().getDrawable(resId);
		// Puts the drawable above the text at its intrinsic size.
		setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	public void setTitle(CharSequence string) {
		setText(string);
	}
}
