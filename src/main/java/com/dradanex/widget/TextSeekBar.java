/*
 * Horizontal seek bar drawn from drawables: a track, the filled part up to progress, an optional
 * thumb bitmap along the bottom and an optional label above showing the value or a percentage.
 * progressToX maps progress to an x position, and setProgressFromEvent maps a touch back to
 * progress, both leaving a thumbOffset margin at each end. setNormalizedMinValue clamps a touched
 * value into the range from minProgress to the lower of total and maxProgress. A drag starts on a
 * press near the thumb or once the pointer moves, a release without a drag jumps to the release
 * point, and the change listener is told on each MOVE and UP.
 */
package com.dradanex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dradanex.R;

import java.util.Locale;

public class TextSeekBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the thumb width, left as a margin at each end of the track so the thumb centre never
     * leaves the view; it is 0 without a thumb.
     */
    private float thumbOffset;
    // 进度值
    private int progress;
    // 最大值
    private int total;
    // 最小值
    private int minProgress;
    // 最大值
    private int maxProgress;
    private int textColor;
    /**
     * Background drawn behind the label; when null, the label text is drawn with no background.
     */
    private Drawable textBackground;
    private Drawable backgroundDrawable;
    private Drawable progressDrawable;

    private int progressHeight;
    private int textSize;
    private Rect bounds;

    /**
     * Never assigned in this class, so it is 0 and any x movement while not dragging starts a
     * drag.
     */
    private int touchSlop;
    private boolean dragging;
    private float touchX;
    /**
     * Id of the pointer whose x drives the progress; 255 is only a start value, replaced on the
     * first ACTION_DOWN.
     */
    private int pointerId;

    private Bitmap thumbBitmap;
    private int thumbWidth, thumbHeight;

    private boolean showThumb;
    // 0不显示，1显示进度值，其它显示进度百分比
    private int showTextType;

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults that the attributes read below override, except progress, which stays at 40.
        total = 100;
        progress = 40;
        minProgress = 0;
        maxProgress = total;

        textBackground = getResources().getDrawable(R.drawable.bg_seekbar_text);
        backgroundDrawable = getResources().getDrawable(R.drawable.bg_seekbar);
        progressDrawable = new ColorDrawable(Color.parseColor("#377aff"));

        pointerId = 255;
        showThumb = true;
        showTextType = 1;
        textColor = Color.parseColor("#333333");

        // Attributes are read by index: 0 is total, 1 minProgress, 2 maxProgress and 3 the thumb
        // resource. The indices must match the order in R.styleable.TextSeekBar. maxProgress
        // defaults to the total just read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextSeekBar, 0, 0);
        total = typedArray.getInteger(0, 100);
        minProgress = typedArray.getInteger(1, 0);
        maxProgress = typedArray.getInteger(2, total);
        int thumbResId = typedArray.getResourceId(3, -1);
        // Resource ids are positive and the default is -1, so this is true only when a thumb was
        // given; without one the thumb size is 0 and the track spans the full width.
        if (thumbResId > 0) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
        } else {
            thumbBitmap = null;
        }
        typedArray.recycle();

        thumbWidth = thumbBitmap == null ? 0 : thumbBitmap.getWidth();
        thumbHeight = thumbBitmap == null ? 0 : thumbBitmap.getHeight();
        showThumb = thumbBitmap != null;

        // thumbWidth / 2 is integer division, so an odd width rounds down, e.g. 31 gives 15.
        thumbOffset = thumbWidth / 2;

        bounds = new Rect();

        progressHeight = PieChart.dpToPx(context, 8);
        textSize = PieChart.dpToPx(context, 14);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Masking drops the pointer-index bits so secondary pointer actions match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the most recently added pointer.
                pointerId = event.getPointerId(event.getPointerCount() - 1);
                touchX = event.getX(event.findPointerIndex(pointerId));

                float x = touchX;
                float currentX = progressToX(progress);

                // The press counts as on the thumb when it lands within two thirds of the thumb
                // width from the thumb centre, e.g. 32 px each side for a 48 px thumb; with no
                // thumb a press never starts a drag.
                boolean ctrTouched = showThumb ? Math.abs(x - currentX) <= thumbWidth * 2 / 3 : false;

                dragging = ctrTouched;
                if (!dragging) {
                    // Returning true keeps MOVE and UP coming to this view, so a drag can still
                    // start or a tap can still set the value.
                    super.onTouchEvent(event);
                    return true;
                }

                setPressed(true);
                invalidate();
                dragging = true;
                setProgressFromEvent(event);

                // Stops a scrolling parent from taking over the gesture once dragging starts.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressFromEvent(event);
                } else {
                    final float x2 = event.getX(event.findPointerIndex(pointerId));
                    if (Math.abs(x2 - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        dragging = true;
                        setProgressFromEvent(event);
                        disallowParentIntercept();
                    }
                }
                // Called on every MOVE, whether or not the progress changed or a drag is under
                // way.
                if (seekListener != null) {
                    seekListener.onProgressChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setProgressFromEvent(event);
                    dragging = false;
                    setPressed(false);
                } else {
                    // A release without a drag still moves progress to the release point, so a tap
                    // sets the value.
                    dragging = true;
                    setProgressFromEvent(event);
                    dragging = false;
                }
                dragging = false;
                invalidate();
                if (seekListener != null) {
                    seekListener.onProgressChanged();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new pointer takes over tracking from the previous one.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                pointerId = event.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                }
                invalidate();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Maps x to progress over the track between the margins. With width 500, thumbOffset 20 and
     * total 100, x 260 gives (260 - 20) / 460 = 0.52, so 52, before clamping.
     */
    private final void setProgressFromEvent(MotionEvent event) {
        final float x = event.getX(event.findPointerIndex(pointerId));
        final int width = getWidth();
        int progress;
        // A view no wider than both margins has no track, so progress goes to 0, which also avoids
        // a zero or negative divisor.
        if (width <= thumbOffset * 2) {
            progress = 0;
        } else {
            final double ratio = (x - thumbOffset) / (width - thumbOffset * 2);
            progress = (int)Math.min(total, Math.max(0.0, ratio * total));
        }
        setNormalizedMinValue(progress);
    }

    /**
     * Clamps to at least max(0, minProgress) and at most min(total, maxProgress), with the lower
     * bound winning if they cross. With minProgress 10 and maxProgress 80, 95 becomes 80 and 3
     * becomes 10.
     */
    private void setNormalizedMinValue(int value) {
        final int scale = Math.min(total, maxProgress);
        progress = Math.max(0, minProgress);
        progress = Math.max(progress, Math.min(value, scale));
        invalidate();
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onSecondaryPointerUp(final MotionEvent event) {
        // Index of the pointer that went up, read from the action bits.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == this.pointerId) {
            // When the tracked pointer lifts, tracking moves to the pointer at index 0 or 1,
            // whichever is not the one that lifted.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            this.pointerId = event.getPointerId(newPointerIndex);
        }

    }

    /**
     * total divides in progressToX and in the percentage label, so it must be non-zero; none of
     * these setters clamp progress or redraw.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setMinProgress(int progress) {
        this.minProgress = progress;
    }

    public void setMaxProgress(int progress) {
        this.maxProgress = progress;
    }

    /**
     * Stored without clamping to minProgress or maxProgress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBackgroudTint(int color) {
        backgroundDrawable = new ColorDrawable(color);
        invalidate();
    }

    public void setProgressTint(int color) {
        progressDrawable = new ColorDrawable(color);
        invalidate();
    }

    public void setBackgroundDrawable(int drawableId) {
        backgroundDrawable = getResources().getDrawable(drawableId);
        invalidate();
    }

    public void setProgressDrawable(int drawableId) {
        progressDrawable = getResources().getDrawable(drawableId);
        invalidate();
    }

    public void setProgressHeight(int height) {
        progressHeight = height;
        invalidate();
    }

    /**
     * A missing resource leaves no label background; this and the two setters below take effect
     * only at the next redraw.
     */
    public void setTextBackground(int drawableId) {
        try {
            textBackground = getResources().getDrawable(drawableId);
        } catch (Resources.NotFoundException e) {
            textBackground = null;
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int size) {
        // Passed through the same PieChart.dpToPx conversion the constructor uses for its default
        // of 14.
        textSize = PieChart.dpToPx(getContext(), size);
    }

    public void setShowTextType(int type) {
        showTextType = type;
        invalidate();
    }

    public void setThumbDrawable(int drawableId) {
        // decodeResource returns null when the resource cannot be decoded, and then the thumb is
        // hidden and its size and margin become 0.
        thumbBitmap = BitmapFactory.decodeResource(getResources(), drawableId);

        thumbWidth = thumbBitmap == null ? 0 : thumbBitmap.getWidth();
        thumbHeight = thumbBitmap == null ? 0 : thumbBitmap.getHeight();
        showThumb = thumbBitmap != null;

        thumbOffset = thumbWidth / 2;

        invalidate();
    }

    public void setShowThumb(boolean showThumb) {
        this.showThumb = showThumb;
        invalidate();
    }

    @Deprecated
    public void setShowText(boolean showText) {
        // true selects the percentage label and false hides the label.
        showTextType = showText ? 2 : 0;
        invalidate();
    }

    /**
     * Float division keeps fractions; with width 500, thumbOffset 20 and total 100, progress 52
     * maps to 20 + 0.52 * 460 = 259.2.
     */
    private float progressToX(int progress) {
        return thumbOffset + progress * 1.0f / total * (getWidth() - 2 * thumbOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The thumb sits along the bottom edge, and the track is centred on the thumb's centre
        // line; with height 100, thumb height 40 and progressHeight 16, top is 72 and the track
        // spans 72 to 88.
        int top = getHeight() - thumbHeight / 2 - progressHeight / 2;
        bounds.set((int)thumbOffset, top, getWidth() - (int)thumbOffset, top + progressHeight);
        backgroundDrawable.setBounds(bounds);
        backgroundDrawable.draw(canvas);

        bounds.set((int)thumbOffset, top, (int)progressToX(progress), top + progressHeight);

        progressDrawable.setBounds(bounds);
        progressDrawable.draw(canvas);

        if (showThumb) {
            // The thumb is bottom-aligned and centred on the progress position.
            canvas.drawBitmap(thumbBitmap, progressToX(progress) - thumbWidth / 2, getHeight() - thumbHeight, paint);
        }

        if (showTextType != 0) {
            paint.setTextSize(textSize);
            paint.setColor(textColor);

            // The percentage uses integer math, so progress 52 of total 200 shows 26%.
            String text = showTextType == 1 ? String.valueOf(progress) : String.format(Locale.ENGLISH,
                "%d%%", progress * 100 / total);

            float textWidth = paint.measureText(text);

            int textX;
            if (showThumb) {
                textX = (int)progressToX(progress);
            } else {
                // Without a thumb the label centres on the middle of the filled part, halfway
                // between thumbOffset and the progress position.
                textX = (int)((progressToX(progress) / 2) + (thumbOffset / 2));
            }

            if (textBackground != null) {
                int textBgY;
                if (showThumb) {
                    // The label background sits directly above the thumb, or above the track when
                    // there is no thumb.
                    textBgY = getHeight() - thumbHeight - textBackground.getIntrinsicHeight();
                } else {
                    textBgY = top - textBackground.getIntrinsicHeight();
                }
                // 5 dp of padding on each side of the text inside the background.
                int additionW = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics());
                bounds.set(textX - ((int)textWidth / 2) - additionW, textBgY, textX + ((int)textWidth / 2)
                    + additionW, textBgY + textBackground.getIntrinsicHeight());
                textBackground.setBounds(bounds);
                textBackground.draw(canvas);

                canvas.drawText(text, textX - 0.5f * textWidth,
                    textBgY + PieChart.dpToPx(getContext(), 14), paint);
            } else {
                // Without a background, the text baseline sits 4 dp above the thumb or track.
                canvas.drawText(text, textX - 0.5f * textWidth, (showThumb ? getHeight() - thumbHeight : top)
                    - PieChart.dpToPx(getContext(), 4), paint);
            }
        }
    }

    /**
     * Notified without arguments, so listeners read the value with getProgress.
     */
    private OnSeekBarChangeListener seekListener;

    public interface OnSeekBarChangeListener {
        public void onProgressChanged();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }
}
