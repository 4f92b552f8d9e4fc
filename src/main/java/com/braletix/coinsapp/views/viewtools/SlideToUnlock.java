/*
 * Turns a 0–100 SeekBar into a confirm slider. The constructor reads an optional android:text
 * label and installs its own change listener, which passes each progress value to the
 * UnlockProgressListener. onTouchEvent lets SeekBar move the thumb, then on release or cancel
 * either locks the bar at the end and calls onUnlock, or animates it back to zero. The unlocked
 * flag blocks all touches until reset clears it. onDraw paints the label centred over the track.
 */
package com.braletix.coinsapp.views.viewtools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A slider the user drags to the end to confirm an action (pay, send, convert). Let go before the
 * end and it slides back; reaching the end calls the unlock listener once, until reset.
 */
public class SlideToUnlock extends SeekBar {

    /** Called when the slider reaches the end. */
    public interface OnUnlockListener {
        void onUnlock();
    }

    /** Told the slider's position (0 to 100) as it moves. */
    public interface UnlockProgressListener {
        void onProgress(int progress);
    }

    /**
     * A release at or above 90 counts as reaching the end. For example, a release at 92 snaps to
     * 100 and unlocks, while a release at 89 slides back.
     */
    private static final int UNLOCK_AT = 90;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private OnUnlockListener onUnlockListener;
    private UnlockProgressListener unlockProgressListener;
    /**
     * Set on unlock and cleared only by reset. While it is true, touches are refused, so onUnlock
     * cannot fire a second time.
     */
    private boolean unlocked;

    public SlideToUnlock(Context context) {
        this(context, null);
    }

    public SlideToUnlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        // The label may be given in the layout as android:text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        if (label != null) {
            text = label;
        }
        // The forwarded progress ignores fromUser, so the listener also hears values set in code:
        // the snap to 100 and every frame of the slide back.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (unlockProgressListener != null) {
                    unlockProgressListener.onProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.onUnlockListener = listener;
    }

    public void setUnlockProgressListener(UnlockProgressListener listener) {
        this.unlockProgressListener = listener;
    }

    /** The label shown on the track. */
    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    /** colorRes is a color resource id. */
    public void setSliderLabelColor(int colorRes) {
        labelPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /** Back to the start, ready to unlock again. */
    public void reset() {
        unlocked = false;
        setProgress(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so the thumb does not move while the bar
        // is disabled or unlocked.
        if (!isEnabled() || unlocked) {
            return false;
        }
        // SeekBar handles the event first, so getProgress below already holds the thumb position
        // at release.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (getProgress() >= UNLOCK_AT) {
                unlocked = true;
                setProgress(getMax());
                if (onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
            } else {
                slideBack();
            }
        }
        return handled;
    }

    private void slideBack() {
        // Animates from the release position to 0 over 200 ms. For example, a release at 60 counts
        // down 60 to 0, and each frame goes through setProgress and reaches the progress listener.
        ValueAnimator animator = ValueAnimator.ofInt(getProgress(), 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.length() > 0) {
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs vertically. With height 48, ascent -13 and descent 4, the baseline is 24 +
            // 4.5 = 28.5.
            float y = getHeight() / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y, labelPaint);
        }
    }
}
