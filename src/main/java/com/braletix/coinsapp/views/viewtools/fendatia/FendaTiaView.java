/*
 * Custom FrameLayout that shows an envelope-style card built from an inflated layout and animates
 * it between looks: sliding a panel open, closing it at once or by sliding out and revealing the
 * front, and a width-based flip that swaps the front for a random cover image. Every timed effect
 * goes through animateValue, a float ValueAnimator whose update and end listeners, mostly separate
 * classes given this view, move or resize the public child fields. The int state and busy fields
 * are shared with those listeners; progress 0 sets state 2 and progress 100 sets state 3, and
 * closeCard picks its path from that. Flap heights are read in a runnable posted after inflation,
 * so the animations rely on layout having run. setupSwipeListener turns a seek bar drag reaching
 * 70 into a single ReceiveListener callback.
 */
package com.braletix.coinsapp.views.viewtools.fendatia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import asia.coins.mobile.R;

import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import app.ui.res.Styleables;

import app.fendatia.animation.ViewHeightUpdater;
import app.fendatia.animation.SlidePositionUpdater;
import app.fendatia.animation.ShowPanelEndListener;
import app.fendatia.animation.SwapVisibilityEndListener;
import app.fendatia.animation.PanelExpandEndListener;
import app.fendatia.animation.PanelPositionUpdater;
import app.fendatia.animation.HideEndListener;
import app.fendatia.animation.FrameYUpdateListener;
import app.fendatia.animation.BodyHeightUpdateListener;
import app.fendatia.animation.BodyExpandEndListener;

import app.image.glide.GlideRequestBuilder;

import java.util.Random;

public class FendaTiaView
        extends FrameLayout
{

    /**
     * Callback for the swipe gesture set up by setupSwipeListener.
     */
    public interface ReceiveListener
    {
        /**
         * Called once, when the swipe bar's progress first reaches 70; the seek bar listener is
         * removed just before this call.
         */
        void onSwipeCompleted();
    }

    public interface AnimationListener
    {
        /**
         * Called from the end listener of closeCard's animated path when the card was in state 3,
         * after state is set to 2 and busy is cleared.
         */
        void onCloseAnimationEnd();

        /** The show animation has ended (ResetEndListener). */
        default void onShown() {}

        /** The hide animation has ended (HideEndListener): the card is closed, as after closeCard. */
        default void onHidden() { onCloseAnimationEnd(); }
    }

    /**
     * Called by every constructor; attrs is null for the code-only constructor, so the attribute
     * defaults apply.
     */
    public final void init(AttributeSet attrs)
    {
        // Inflating with this as root adds the layout through the addView override below, while
        // container is still null, so only the child with the angpaoview_parent id can arrive here
        // safely.
        inflate(getContext(), R.layout.layout_fendatia, this);
        parentLayout = (RelativeLayout)findViewById(R.id.angpaoview_parent);
        container = (CardView)findViewById(R.id.angpaoview_container);
        stampContainer = (FrameLayout)findViewById(R.id.stampContainer);
        stamp = (RoundedImageView)findViewById(R.id.stamp);
        swipeBar = (AppCompatSeekBar)findViewById(R.id.swipeListener);
        flapOpen = findViewById(R.id.flap_open);
        flapClose = findViewById(R.id.flap_close);
        front = findViewById(R.id.front);
        frontCollar = findViewById(R.id.front_collar);
        back = findViewById(R.id.back);
        cover = (ImageView)findViewById(R.id.cover);
        cover.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps flapClose in measurement, so its getHeight in the
        // posted runnable is its real height; GONE views measure to zero.
        flapClose.setVisibility(INVISIBLE);
        front.setVisibility(GONE);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleables.FendaTiaView);
        try
        {
            // Attribute indexes follow Styleables.FendaTiaView; the defaults are 250 px and 300 ms.
            cardHeight = attributes.getDimensionPixelSize(1, 250);
            autoStart = attributes.getBoolean(2, false);
            autoReveal = attributes.getBoolean(3, false);
            animationDuration = attributes.getInteger(0, 300);
        }
        finally
        {
            attributes.recycle();
        }
        // Every new view starts with one of the four cover drawables picked at random.
        setCoverResourceId(randomCoverResourceId());
        // Flap heights are only known once the layout has been measured
        post(new Runnable() {
            public void run()
            {
                // Zero means the heights were not yet captured; they are taken once from the first
                // laid-out sizes and later code uses these copies.
                if(flapOpenHeight == 0.0F)
                {
                    flapOpenHeight = flapOpen.getHeight();
                    flapCloseHeight = flapClose.getHeight();
                }
                // autoStart closes the card at once; autoReveal then runs the flip to its end,
                // giving state 3 with the cover shown at full width.
                if(autoStart)
                    closeCardInstantly();
                if(autoReveal)
                    updateAnimationProgress(100);
            }
        });
    }

    public static int randomCoverResourceId()
    {
        Random random = new Random();
        // nextInt(100) gives 0 to 99 and % 4 folds it to an index; for example 57 % 4 = 1 picks
        // the second image, and since 100 divides by 4 each index gets 25 of the 100 values.
        return coverImageIds[random.nextInt(100) % coverImageIds.length];
    }

    public void addView(View view, int index, ViewGroup.LayoutParams params)
    {
        // Children declared inside this view in XML go into the card container; only the inflated
        // root sits directly in this FrameLayout.
        if(view.getId() == R.id.angpaoview_parent)
            super.addView(view, index, params);
        else
            container.addView(view, index, params);
    }

    public int getCoverResourceId()
    {
        return coverResourceId;
    }

    /**
     * True while an open or animated close is in progress.
     */
    public boolean isBusy()
    {
        return busy;
    }

    public void open()
    {
        // Returns without animating when state is 1.
        if(state == 1)
            return;
        busy = true;
        ShowPanelEndListener showPanelEndListener = new ShowPanelEndListener(this);
        // 8 dp in pixels for the current density, e.g. 16 px at density 2.
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getContext().getResources().getDisplayMetrics());
        // Half of frontCollar's Y, passed to the slide updater as its threshold.
        float threshold = frontCollar.getY() / 2.0F;
        container.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // Slides from the bottom edge of flapOpen down to frontCollar's Y over the full duration.
        animateValue(animationDuration, flapOpen.getY() + (float)flapOpen.getHeight(), frontCollar.getY(), new SlidePositionUpdater(this, threshold, offset), new SwapVisibilityEndListener(this));
        flapClose.setVisibility(View.VISIBLE);
        flapOpen.setVisibility(View.VISIBLE);
        // Resets the flaps to closed-flap full height and open-flap zero before the height
        // animation runs from flapCloseHeight down to 0.
        flapClose.getLayoutParams().height = (int)flapCloseHeight;
        flapClose.requestLayout();
        flapOpen.getLayoutParams().height = 0;
        flapOpen.requestLayout();
        // Runs in a quarter of the duration, e.g. 75 ms of the default 300; its end listener is
        // given the show-panel listener to chain the next step.
        animateValue(animationDuration / 4, flapCloseHeight, 0.0F, new ViewHeightUpdater(this), new PanelExpandEndListener(this, showPanelEndListener));
    }

    public void setAnimationListener(AnimationListener listener)
    {
        animationListener = listener;
    }

    public void setCoverResourceId(int resourceId)
    {
        coverResourceId = resourceId;
        cover.setImageResource(resourceId);
    }

    public void setStamp(String url)
    {
        // A null url leaves the current stamp image unchanged.
        if(url != null)
            ((GlideRequestBuilder) WalletUtils.getComponentFromView(this).asDrawable().load(url)).into(stamp);
    }

    public FendaTiaView(Context context)
    {
        super(context);
        init(null);
    }

    public FendaTiaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public FendaTiaView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public FendaTiaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void closeCardInstantly()
    {
        closeCard(false);
    }

    /**
     * With animate false every child is placed in its closed position at once; with true the work
     * starts 100 ms later and depends on the current state.
     */
    public void closeCard(boolean animate)
    {
        // Already in state 2, so nothing is done.
        if(state == 2)
            return;
        if(animate)
        {
            busy = true;
            // In state 3 the flip is run backwards; otherwise the card slides out and then the
            // front is revealed.
            if(state == 3)
                postDelayed(new Runnable() {
                    public void run()
                    {
                        // Since state is 3, animateProgress goes from 100 down to 0, which also
                        // sets state 2 through updateAnimationProgress.
                        animateProgress(new AnimatorListenerAdapter() {

                            public void onAnimationEnd(Animator animator)
                            {
                                state = 2;
                                busy = false;
                                if(animationListener != null)
                                    animationListener.onCloseAnimationEnd();
                            }

                        });
                    }
                }, 100L);
            else
                postDelayed(new Runnable() {
                    public void run()
                    {
                        slideCardOut(FendaTiaView.this, new AnimatorListenerAdapter() {

                            public void onAnimationEnd(Animator animator)
                            {
                                // Posting with no delay runs revealFront on a later pass of the
                                // message queue, after this animator's end callback has returned.
                                postDelayed(new Runnable() {
                                    public void run()
                                    {
                                        revealFront(FendaTiaView.this);
                                    }

                                }, 0L);
                            }
                        });
                    }
                }, 100L);
        } else
        {
            // The int cast truncates, e.g. 8 dp at density 1.5 is 12 px, so container height
            // becomes cardHeight minus 24.
            int inset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getContext().getResources().getDisplayMetrics());
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getContext().getResources().getDisplayMetrics());
            back.setY(this.getY());
            front.setY(this.getY());
            cover.setY(this.getY());
            container.setY(this.getY() + offset);
            flapClose.setY(this.getY());
            // Placed its own height above this view's Y, so its bottom edge lines up with the top.
            flapOpen.setY(this.getY() - flapOpen.getHeight());
            frontCollar.setVisibility(View.GONE);
            front.setVisibility(View.VISIBLE);
            container.getLayoutParams().height = cardHeight - inset * 2;
            front.getLayoutParams().height = cardHeight;
            cover.getLayoutParams().height = cardHeight;
            flapOpen.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            flapClose.setVisibility(View.VISIBLE);
        }
    }

    // Narrows the card towards the halfway point and widens it again, showing the cover past 50
    public void updateAnimationProgress(int progress)
    {
        // Progress 0 and 100 mark the two ends of the flip and set the state closeCard later
        // checks.
        if(progress == 0)
            state = 2;
        if(progress == 100)
        {
            state = 3;
            cover.setVisibility(View.VISIBLE);
            front.setVisibility(View.GONE);
            flapClose.setVisibility(View.GONE);
            // At 100 the parent layout is restored to this view's full width.
            parentLayout.getLayoutParams().width = this.getWidth();
            parentLayout.requestLayout();
        } else
        {
            int visibility;
            double widthFraction;
            if(progress > 50)
                visibility = View.VISIBLE;
            else
                visibility = View.GONE;
            cover.setVisibility(visibility);
            if(progress > 50)
                visibility = View.GONE;
            else
                visibility = View.VISIBLE;
            front.setVisibility(visibility);
            if(progress > 50)
                visibility = View.GONE;
            else
                visibility = View.VISIBLE;
            flapClose.setVisibility(visibility);
            // Width falls from full to zero over 0 to 50 and grows back over 51 to 99; e.g. 10
            // gives 1 - 0.2 = 0.8, 75 gives 0.5, 99 gives 0.98, and 50 gives 0 with the front
            // still visible.
            widthFraction = (double)(progress % 50) / 100D * 2D;
            if(progress < 50)
                widthFraction = 1.0D - widthFraction;
            parentLayout.getLayoutParams().width = (int)((double)this.getWidth() * widthFraction);
            parentLayout.requestLayout();
        }
    }

    /**
     * Moves the container from its current Y to 8 dp below frontCollar's Y over the full duration;
     * the caller's listener runs when it ends.
     */
    public static void slideCardOut(FendaTiaView angpaoview, AnimatorListenerAdapter endListener)
    {
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, angpaoview.getContext().getResources().getDisplayMetrics());
        angpaoview.animateValue(angpaoview.animationDuration, angpaoview.container.getY(), angpaoview.frontCollar.getY() + offset, new FrameYUpdateListener(angpaoview), endListener);
    }

    /**
     * Shows the front below the open flap and sizes container, front and cover for cardHeight
     * before animating.
     */
    public static void revealFront(FendaTiaView angpaoview)
    {
        int inset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, angpaoview.getContext().getResources().getDisplayMetrics());
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, angpaoview.getContext().getResources().getDisplayMetrics());
        angpaoview.frontCollar.setVisibility(View.GONE);
        angpaoview.front.setVisibility(View.VISIBLE);
        angpaoview.front.setY(angpaoview.flapOpen.getY() + (float)angpaoview.flapOpen.getHeight());
        angpaoview.container.getLayoutParams().height = angpaoview.cardHeight - inset * 2;
        angpaoview.front.getLayoutParams().height = angpaoview.cardHeight;
        angpaoview.cover.getLayoutParams().height = angpaoview.cardHeight;
        // No end listener; the height animation below finishes the sequence.
        angpaoview.animateValue(angpaoview.animationDuration, angpaoview.flapOpen.getY() + (float)angpaoview.flapOpen.getHeight(), angpaoview.getY(), new PanelPositionUpdater(angpaoview, offset), null);
        HideEndListener hideEndListener = new HideEndListener(angpaoview);
        // Runs in half the duration alongside the position animation, shrinking from the stored
        // open-flap height to 0, and hands the hide listener on to the next step.
        angpaoview.animateValue(angpaoview.animationDuration / 2, angpaoview.flapOpenHeight, 0.0F, new BodyHeightUpdateListener(angpaoview), new BodyExpandEndListener(angpaoview, hideEndListener));
    }

    public void animateProgress(AnimatorListenerAdapter endListener)
    {
        // Outside state 3 the flip runs forward from 0 to 100, in state 3 it runs back from 100 to
        // 0, each over half the duration.
        float from = state != 3 ? 0.0F : 100F;
        float to = state != 3 ? 100F : 0.0F;
        animateValue(animationDuration / 2, from, to, new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // The animated float is parsed from its string form and truncated, so 49.7 becomes
                // 49.
                updateAnimationProgress(Float.valueOf(animator.getAnimatedValue().toString()).intValue());
            }
        }, endListener);
    }

    /**
     * Needs a laid-out view, since it places the stamp and bar from current sizes and positions.
     */
    public void setupSwipeListener(final ReceiveListener receiveListener) {
        stampContainer.setVisibility(VISIBLE);
        // Centres the stamp vertically on the bottom edge of flapClose.
        stampContainer.setY(
                flapClose.getY() +
                        flapClose.getHeight() -
                        stampContainer.getHeight() / 2f);
        // The bar's height is set to this view's width, and it is placed below the stamp's bottom
        // edge, raised by half its current width.
        swipeBar.getLayoutParams().height = this.getWidth();
        swipeBar.requestLayout();
        swipeBar.setY(
                stampContainer.getY() +
                        stampContainer.getHeight() -
                        swipeBar.getWidth() / 2f);
        swipeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With a null receiveListener reaching 70 does nothing, and the bar stays active.
                if(seekBar.getProgress() >= 70 && receiveListener != null) {
                    stampContainer.setVisibility(GONE);
                    swipeBar.setVisibility(GONE);
                    // Removing the listener first keeps further progress events from calling
                    // onSwipeCompleted again.
                    swipeBar.setOnSeekBarChangeListener(null);
                    receiveListener.onSwipeCompleted();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The stamp grows to 120% while dragging, in half the duration.
                stampContainer.animate()
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .setDuration(animationDuration/2);

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Releasing below 70 snaps the bar back to 0 and returns the stamp to normal size;
                // at 70 or more the change handler has already finished the swipe.
                if(seekBar.getProgress() < 70) {
                    seekBar.setProgress(0);
                    stampContainer.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(animationDuration/2);
                }
            }
        });
    }

    /**
     * Creates and starts a new animator on each call; calls made together run in parallel.
     */
    public final void animateValue(long duration, float from, float to, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter endListener)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[] {
                from, to
        });
        animator.setDuration(duration);
        animator.addUpdateListener(updateListener);
        // The update listener is always added; the end listener only when given.
        if(endListener != null)
            animator.addListener(endListener);
        animator.start();
    }

    /**
     * Four cover drawables; randomCoverResourceId picks among them by index.
     */
    public static final int coverImageIds[] = {
            R.drawable.img_fendatia_illustration_01,
            R.drawable.img_fendatia_illustration_02,
            R.drawable.img_fendatia_illustration_03,
            R.drawable.img_fendatia_illustration_04
    };
    public RelativeLayout parentLayout;
    public CardView container;
    public FrameLayout stampContainer;
    public RoundedImageView stamp;
    public AppCompatSeekBar swipeBar;
    public View flapOpen;
    public View flapClose;
    public View front;
    public View frontCollar;
    public View back;
    public ImageView cover;
    public AnimationListener animationListener;
    /**
     * Height of the open flap captured after first layout; revealFront animates it down to 0.
     */
    public float flapOpenHeight;
    public float flapCloseHeight;
    public int cardHeight;
    public boolean autoStart;
    public boolean autoReveal;
    /**
     * Starts at 0; 2 and 3 are set at flip progress 0 and 100, and open returns early on 1.
     */
    public int state;
    public int coverResourceId;
    /**
     * Set true when open or an animated close starts; within this class only the close from state
     * 3 clears it.
     */
    public boolean busy;
    /**
     * Animation length in ms from attribute index 0; other steps use half or a quarter of it.
     */
    public int animationDuration;

}
