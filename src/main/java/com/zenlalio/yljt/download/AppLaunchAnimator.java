/*
 * Plays launch, open and shortcut-move animations for a grid of app shortcuts by drawing temporary
 * views onto a full-screen overlay layer attached to the root view of the tapped item. Every entry
 * point first binds the item view, creates the overlay if it is missing and measures the item's
 * bounds and on-screen position, and those numbers drive every margin and translation that
 * follows. playAnimation acts as a small state machine keyed by the state field set through
 * setState: 0 flies the icon to the screen centre, 1 sends it back to its slot or into the target
 * slot, and other values tear down. Teardown through clearAll, resetState or releaseState removes
 * the overlay, stops the running frame animation and clears UiState.isAnimation; the handler runs
 * clearAll or resetState 100 ms after an animation ends.
 */
package com.zenlalio.yljt.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.UiState;
import com.zenlalio.game.VersionManager;

import java.io.File;
import com.zenlalio.yljt.addgame.ResourceUtil2;

/**
 * The geometry, bound views and overlay live in instance fields shared by all entry points, so a
 * new animation should start only after a teardown has nulled them; otherwise the old overlay and
 * target view are reused.
 */
public class AppLaunchAnimator {

    /**
     * The tapped grid cell, set by each bind method and nulled by teardown; measureTarget reads
     * all its geometry from it.
     */
    View itemView;

    /**
     * Size of the root view in pixels, treated as the screen size when computing the centre point
     * the icon flies to.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Id of the main_app_icon_size dimen, found by name in measureTarget; every icon-sized view
     * here is getDimension of it wide and high.
     */
    int iconSizeResId;
    /**
     * Item bounds relative to its parent; the code uses their differences as width and height and
     * their midpoints to compare with targetView's bounds, which are in the same parent frame.
     */
    int itemLeft;
    int itemRight;
    int itemTop;
    int itemBottom;
    /**
     * Absolute top-left of the item on screen; overlay margins use it because the overlay covers
     * the whole root view.
     */
    int[] screenLocation;

    /**
     * Grid child the moving icon lands on; picked lazily in playAnimation and kept until
     * releaseState or clearAll, so resetState leaves it set.
     */
    View targetView;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;


    /**
     * Full-screen FrameLayout added to the item's root view; all temporary views go into it, and
     * teardown empties it and detaches it from its parent.
     */
    private FrameLayout overlayLayout;
    /**
     * RelativeLayout inside the overlay that carries the moving icon in playAnimation; placed over
     * the item so translations start from the item.
     */
    private RelativeLayout contentLayout;
    /**
     * Circular reveal drawn from the item's centre by the showApp methods; finishGear and
     * cancelAnimation hide it before teardown.
     */
    public CircleRevealView gearView;

    private Context context;
    /**
     * The AnimationDrawable started most recently; stopFrameAnimation stops only this one, so an
     * earlier one is no longer reachable once it is replaced.
     */
    private AnimationDrawable frameAnimation;

    /**
     * Scratch holder reused by each getIdentifier lookup; after a method returns it holds
     * whichever lookup ran last.
     */
    int resourceId = 0;
    /**
     * True from the start of showAppGear or showAppWithImage until a teardown method resets it;
     * isAnimating reports it.
     */
    private boolean animating;
    private String packageName;
    /**
     * Index into adapter.recommendGames of the bound item; state 0 reads its icon from there and
     * the state 1 move overwrites that index.
     */
    int position;
    TextView textView;
    ImageView iconView;
    private ShortcutGridAdapter adapter;
    /**
     * Set from outside; while true, finishGear and cancelAnimation do nothing. Each teardown
     * resets it to false.
     */
    private boolean cancelled = false;
    /**
     * In startOpenAnimation it tells the shared end listener that the scale phase is done; in
     * playAnimation it is true when the target slot is the item itself, choosing the branch that
     * returns the icon without moving targetView.
     */
    private boolean secondPhase=false;
    /**
     * Caches the package name because every resource here is looked up by name in this package.
     */
    public AppLaunchAnimator(Context context, ShortcutGridAdapter adapter){
        this.adapter = adapter;;
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Delays teardown so removal happens after the current animation callback returns. what 1
     * clears everything and refreshes the adapter so the grid redraws with the reordered list;
     * what 2 only resets state and leaves targetView. The handler is bound to the looper of the
     * thread that creates this object.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clearAll();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 2:
                    resetState();
                    break;
            }
        }

    };

    /**
     * Used by startOpenAnimation: keeps the real icon so it can be shrunk, and uses the
     * transparent overlay.
     */
    private void bindViews(View barContainer, View icon) {
        itemView = barContainer;
        iconView = (ImageView) icon;
        ensureOverlay(itemView);
        measureTarget();
    }

    /**
     * Used by playAnimation in state 0; ensureLayers gives the dimmed overlay plus the
     * contentLayout the moving icon rides in.
     */
    private void bindWithTextView(View barContainer, int position, TextView textView) {
        itemView = barContainer;
        this.position = position;
        this.textView = textView;
        ensureLayers(itemView);
        measureTarget();
    }

    /**
     * Used by the showApp methods, which need only the transparent overlay and the measured
     * geometry.
     */
    private void bindContainer(View barContainer) {
        itemView = barContainer;
        ensureOverlay(itemView);
        measureTarget();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Selects the playAnimation branch: 0 flies out, 1 flies back, any other value tears down.
     * Both state 1 end listeners put it back to 0.
     */
    private int state = 0;

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Shrinks the real icon while a blank icon pops up in its place, then fades the blank layers
     * to reveal a front layer and starts a ring animation over the item. One listener serves both
     * phases, with secondPhase telling them apart.
     */
    public void startOpenAnimation(View barContainer, View icon, View detailsContainer, View others) {
        bindViews(barContainer, icon);
        UiState.isAnimation = true;
        Intent intent = new Intent("show_start_app");
        if (android.os.Build.VERSION.SDK_INT >= 4)
            intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        // intx and inty are the item's centre on screen, e.g. left 100 and width 80 give 140.
        bundle.putInt("intx", screenLocation[0] + (itemRight - itemLeft) / 2);
        bundle.putInt("inty", screenLocation[1] + (itemBottom - itemTop) / 2);
        intent.putExtras(bundle);

        // Finds the item_app_icon child inside the item; its screen position is where the three
        // stacked layers below are placed.
        resourceId = context.getResources().getIdentifier("item_app_icon", "id", context.getPackageName());
        final ImageView startView = (ImageView) itemView.findViewById(resourceId);
        int[] startLocation = new int[2];
        startView.getLocationOnScreen(startLocation);

        // Three icon-sized layers are stacked at the same spot: the blank icon shows now, while
        // the light and front layers stay GONE until the first phase ends.
        final ImageView blankIcon = new ImageView(context);
        resourceId = context.getResources().getIdentifier("blank_icon", "drawable", context.getPackageName());
        blankIcon.setImageDrawable(context.getResources().getDrawable(resourceId));


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) context.getResources()
                .getDimension(iconSizeResId), (int) context.getResources().getDimension(iconSizeResId));

        params.leftMargin = startLocation[0];
        params.topMargin = startLocation[1];

        blankIcon.setLayoutParams(params);
        overlayLayout.addView(blankIcon);

        final ImageView blankLightIcon = new ImageView(context);
        resourceId = context.getResources().getIdentifier("blank_light_icon", "drawable", context.getPackageName());
        blankLightIcon.setImageDrawable(context.getResources().getDrawable(resourceId));

        FrameLayout.LayoutParams lightParams = new FrameLayout.LayoutParams((int) context.getResources()
                .getDimension(iconSizeResId), (int) context.getResources().getDimension(iconSizeResId));


        lightParams.leftMargin = startLocation[0];
        lightParams.topMargin = startLocation[1];

        blankLightIcon.setLayoutParams(lightParams);
        blankLightIcon.setVisibility(View.GONE);
        overlayLayout.addView(blankLightIcon);


        final ImageView iconFront = new ImageView(context);

        resourceId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
        iconFront.setImageDrawable(context.getResources().getDrawable(resourceId));

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams((int) context.getResources()
                .getDimension(iconSizeResId), (int) context.getResources().getDimension(iconSizeResId));

        iconParams.leftMargin = startLocation[0];
        iconParams.topMargin = startLocation[1];

        iconFront.setLayoutParams(iconParams);
        iconFront.setVisibility(View.GONE);
        overlayLayout.addView(iconFront);


        // The real icon shrinks from full size to nothing over 500 ms while the blank icon grows
        // over it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0F, 0.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0F, 0.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();


        // The blank icon overshoots to 1.1 and then settles back to 1.0, while the light layer
        // grows to 1.3.
        ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(blankIcon, "scaleX", 0.0F,
                1.1F);
        ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(blankIcon, "scaleY", 0.0F,
                1.1F);

        ObjectAnimator scaleX0B = ObjectAnimator.ofFloat(blankIcon, "scaleX", 1.1F,
                1.0F);
        ObjectAnimator scaleY0B = ObjectAnimator.ofFloat(blankIcon, "scaleY", 1.1F,
                1.0F);

        ObjectAnimator scaleXLight = ObjectAnimator.ofFloat(blankLightIcon, "scaleX", 0.0F,
                1.3F);
        ObjectAnimator scaleYLight = ObjectAnimator.ofFloat(blankLightIcon, "scaleY", 0.0F,
                1.3F);

        // AnimatorSet.setDuration applies to every child animation, and the value in effect when
        // start runs is the last one set, 100 ms.
        AnimatorSet animatorSet0 = new AnimatorSet();
        animatorSet0.play(scaleX0).with(scaleY0);
        animatorSet0.setDuration(300);
        // The settle step is chained after the overshoot; the light scale has no ordering, so it
        // runs alongside the overshoot.
        animatorSet0.play(scaleX0B).with(scaleY0B).after(scaleX0);
        animatorSet0.setDuration(100);
        animatorSet0.play(scaleXLight).with(scaleYLight);
        animatorSet0.setDuration(100);
        animatorSet0.start();
        // The listener is added after start; it still fires because end is reported later on the
        // main thread, once the whole set finishes.
        animatorSet0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // First end: show the light and front layers, then fade both blank layers out over
                // 300 ms.
                if (!secondPhase) {
                    blankLightIcon.setVisibility(View.VISIBLE);
                    blankLightIcon.invalidate();
                    iconFront.setVisibility(View.VISIBLE);
                    iconFront.invalidate();
                    ObjectAnimator blankAlpha = ObjectAnimator.ofFloat(blankIcon, "alpha", 1.0F, 0.0F);
                    ObjectAnimator blankLightAlpha = ObjectAnimator.ofFloat(blankLightIcon, "alpha", 1.0F, 0.0F);
                    AnimatorSet alphaAnimatorSet = new AnimatorSet();
                    alphaAnimatorSet.play(blankAlpha).with(blankLightAlpha);
                    alphaAnimatorSet.setDuration(300);
                    alphaAnimatorSet.start();
                    // Reuses this same listener for the fade, so this method runs again when the
                    // fade ends and takes the else branch.
                    alphaAnimatorSet.addListener(this);
                    // Safe to set after starting the fade because its end callback cannot run
                    // before this method returns.
                    secondPhase = true;
                } else {
                    // Second end: a ring sized to the item's full bounds plays the round frame
                    // animation, and the icon is swapped for the details and other views.
                    ImageView light = new ImageView(context);
                    light.setImageResource(context.getResources().getIdentifier("round", "anim", packageName));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemRight - itemLeft, itemBottom - itemTop);
                    params.leftMargin = screenLocation[0];
                    params.topMargin = screenLocation[1];
                    light.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    light.setLayoutParams(params);
                    if (overlayLayout != null) {
                        overlayLayout.addView(light);
                    }
                    // The cast holds when the round anim resource is an animation-list, which
                    // ImageView returns as the drawable it was given.
                    frameAnimation = (AnimationDrawable) light.getDrawable();
                    if (frameAnimation != null)
                        frameAnimation.start();

                    if (itemView != null) {
                        if (icon != null)
                            icon.setVisibility(View.GONE);
                        if (detailsContainer != null)
                            detailsContainer.setVisibility(View.VISIBLE);
                        if (others != null)
                            others.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Removes the overlay child at index 1, the first view added after contentLayout, then reruns
     * playAnimation. Binding runs only in state 0, so with state set to 1 the item, position and
     * text view kept from the earlier call are used instead of the nulls passed here.
     */
    public void clearOverlay() {
        if (overlayLayout != null) {
            if (overlayLayout.getChildCount() > 1)
                overlayLayout.removeViewAt(1);
            overlayLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            playAnimation(null, 0, null);
        }
    }
    /**
     * Entry point for the shortcut move; the branch taken depends on state, and the nulls passed
     * by clearOverlay rely on the earlier bind.
     */
    public void playAnimation(View barContainer, int position, TextView textView) {
        UiState.isAnimation = true;
        if (state == 0)
            bindWithTextView(barContainer, position, textView);
        // Nothing is bound, for example after a teardown when state is not 0, so there is nothing
        // to animate.
        if (itemView == null)
            return;
        // The target is the parent's child right after the shown items, plus one if a header is
        // shown: 5 items with a header gives child 6.
        if (targetView == null)
            targetView = ((ViewGroup) itemView.getParent())
                    .getChildAt(adapter.getShownList().size() + (adapter.showHeader ? 1 : 0));
        // When the target is the item itself, the return trip goes back to the item's own slot.
        if (targetView == itemView) {
            secondPhase = true;
        }
        // Parent-relative bounds of the target, comparable with itemLeft and the other item
        // bounds.
        int textViewLeft = targetView.getLeft();
        int textViewTop = targetView.getTop();
        int textViewRight = targetView.getRight();
        int textViewBottom = targetView.getBottom();
        if (state == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // Centres contentLayout over the item: screen x 40, item width 120 and icon 80 give a
            // left margin of 40 + 20 = 60.
            params.leftMargin = screenLocation[0]
                    + (itemRight - itemLeft - (int) context.getResources().getDimension(iconSizeResId)) / 2;
            params.topMargin = screenLocation[1] + (itemBottom - itemTop - (int) context.getResources()
                    .getDimension(iconSizeResId)) / 2;
            contentLayout.setLayoutParams(params);

            final ImageView gameIcon = new ImageView(context);

            // The game icon comes from recommendGames at the bound position; without that list the
            // view stays empty.
            if (adapter.recommendGames != null)
                gameIcon.setImageDrawable(adapter.recommendGames.get(this.position).iconDrawable);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) context.getResources()
                    .getDimension(iconSizeResId), (int) context.getResources().getDimension(iconSizeResId));
            gameIcon.setLayoutParams(iconParams);
            contentLayout.addView(gameIcon);


            // The ring is 1.5 times the icon size, and its margins put its top-left half an icon
            // size left of and above the screen centre.
            final ImageView ovalIcon = new ImageView(context);
            ovalIcon.setImageResource(context.getResources().getIdentifier("round", "anim", packageName));

            FrameLayout.LayoutParams ovalIconParams = new FrameLayout.LayoutParams((int) (context.getResources()
                    .getDimension(iconSizeResId) * 1.5),
                    (int) (context.getResources()
                            .getDimension(iconSizeResId) * 1.5));
            ovalIconParams.leftMargin = screenWidth / 2 - (int) (context.getResources()
                    .getDimension(iconSizeResId) / 2);
            ovalIconParams.topMargin = screenHeight / 2 - (int) (context.getResources()
                    .getDimension(iconSizeResId) / 2);
            ovalIcon.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            ovalIcon.setLayoutParams(ovalIconParams);
            overlayLayout.addView(ovalIcon);
            frameAnimation = (AnimationDrawable) ovalIcon.getDrawable();
            //普通状态
            AnimationSet startSet = new AnimationSet(true);
            ScaleAnimation startScaleAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f,
                    1.5f, 1.0f, 1.0f);
            startSet.setDuration(500);
            startSet.setFillAfter(true);
            startSet.addAnimation(startScaleAnim);


            // Offset from the item's centre to the screen centre: screen width 1080 and item
            // centre 200 give x = 540 - 200 = 340.
            float x = screenWidth / 2 - (screenLocation[0] + (itemRight - itemLeft) / 2);
            float y = screenHeight / 2 - (screenLocation[1] + (itemBottom - itemTop) / 2);
            TranslateAnimation startTranAnim = new TranslateAnimation(
                    0,
                    x, 0, y);
            startSet.setDuration(500);
            startSet.setFillAfter(true);
            startSet.addAnimation(startTranAnim);

            // setFillAfter keeps contentLayout drawn at the centre after the move, until state 1
            // moves it back.
            contentLayout.startAnimation(startSet);
            contentLayout.startAnimation(startSet);
            // Fades the dimmed overlay in over one second while the icon moves.
            AlphaAnimation anim101 = new AlphaAnimation(0, 1);
            anim101.setDuration(1000);
            overlayLayout.startAnimation(anim101);
            startSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Once centred, the text label is hidden and the ring frame animation starts.
                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setVisibility(View.GONE);
                    if (frameAnimation != null)
                        frameAnimation.start();
                }
            });

        } else if (state == 1) {
            // Adds the front layer over the game icon already in contentLayout before the return
            // trip.
            final ImageView roundIcon = new ImageView(context);
            int resId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
            roundIcon.setImageDrawable(context.getResources().getDrawable(resId));

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) context.getResources()
                    .getDimension(iconSizeResId), (int) context.getResources().getDimension(iconSizeResId));

            roundIcon.setLayoutParams(iconParams);
            roundIcon.setVisibility(View.VISIBLE);
            contentLayout.addView(roundIcon);
            // 小图标
            if (secondPhase) {
                // Return to the item's own slot: shrinks from 1.5 back to 1.0 while translating
                // from the centre offset back to zero, ending 12.5 dp above the starting point.
                AnimationSet set = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(1.5f, 1.0f, 1.5f,
                        1.0f, 1f, 1f);
                set.setDuration(500);
                set.setFillAfter(true);
                set.addAnimation(scaleAnim);

                float x1 = screenWidth / 2 - (screenLocation[0] + (itemRight - itemLeft) / 2);
                float y1 = screenHeight / 2 - (screenLocation[1] + (itemBottom - itemTop) / 2);
                // Negative, so the icon ends 12.5 dp higher than where it started.
                float yy = -ResourceUtil2.dpToPx(context, 12.5f);
                TranslateAnimation tranAnim = new TranslateAnimation(x1, 0f
                        , y1, yy);

                set.setDuration(500);
                set.setFillAfter(true);
                set.addAnimation(tranAnim);
                contentLayout.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Drops the first recommended game, broadcasts STATE_RUNNING on the
                        // package name plus DLIST_SUFFIX, returns state to 0 and posts a reset
                        // that leaves targetView set and does not refresh the adapter.
                        if (adapter.recommendGames != null)
                            adapter.recommendGames.remove(0);
                        Intent i = new Intent(context.getPackageName() + VersionManager.DLIST_SUFFIX);
                        i.putExtra("type", VersionManager.STATE_RUNNING);
                        context.sendBroadcast(i);
                        state = 0;
                        handler.sendEmptyMessageDelayed(2, 100);
                    }

                });
                // Cleared right away; the listener above is already attached and does not read
                // this flag.
                secondPhase = false;
            } else {
                // Move into the target slot: the icon travels from the centre to the target's
                // centre while targetView slides the other way into the item's slot, so the two
                // appear to swap.
                AnimationSet set = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(1.5f, 1.0f, 1.5f,
                        1.0f, 1f, 1f);
                set.setDuration(500);
                set.setFillAfter(true);
                set.addAnimation(scaleAnim);

                float x1 = screenWidth / 2 - (screenLocation[0] + (itemRight - itemLeft) / 2);
                // Target centre minus item centre in parent coordinates: centres 450 and 150 give
                // x2 = 300.
                float x2 = (textViewRight - (textViewRight - textViewLeft) / 2) - (itemRight - (itemRight - itemLeft) / 2);
                float y1 = screenHeight / 2 - (screenLocation[1] + (itemBottom - itemTop) / 2);
                // Also ends 12.5 dp above the target's centre, matching the other branch.
                float y2 = (textViewBottom - (textViewBottom - textViewTop) / 2)
                        - (itemBottom - (itemBottom - itemTop) / 2) - ResourceUtil2.dpToPx(context, 12.5f);

                TranslateAnimation tranAnim = new TranslateAnimation(x1, x2
                        , y1, y2);

                set.setDuration(500);
                set.setFillAfter(true);
                set.addAnimation(tranAnim);
                contentLayout.startAnimation(set);

                // Reverse offset for targetView: item centre minus target centre, e.g. 150 - 450 =
                // -300, moved over 400 ms.
                x1 = itemRight - (itemRight - itemLeft) / 2 - (textViewRight - (textViewRight - textViewLeft)
                        / 2);
                y1 = itemBottom - (itemBottom - itemTop) / 2 - (textViewBottom - (textViewBottom - textViewTop)
                        / 2);
                tranAnim = new TranslateAnimation(0, x1
                        , 0, y1);

                tranAnim.setDuration(400);
                tranAnim.setFillAfter(true);
                targetView.startAnimation(tranAnim);

                // Captured now so the end callback uses this move's index even if the position
                // field changes first.
                final int index = this.position;
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The slot at index takes the first recommended game, then the front entry
                        // is removed: [A, B, C] with index 2 becomes [A, B, A] and then [B, A].
                        adapter.recommendGames.set(index, adapter.recommendGames.get(0));
                        adapter.recommendGames.remove(0);
                        Intent i = new Intent(context.getPackageName() + VersionManager.DLIST_SUFFIX);
                        i.putExtra("type", VersionManager.STATE_RUNNING);
                        context.sendBroadcast(i);
                        state = 0;
                        // what 1 clears everything and calls notifyDataSetChanged so the grid
                        // redraws with the new order.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }

                });
            }
        } else {
            // Any other state: tear down at once and show the label hidden in state 0 again, so
            // textView must still be set.
            state = 0;
            overlayLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            clearAll();
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showAppGear with the front layer over the icon kept.
     */
    public void showApp(AppInfo app, View barContainer) {
        showAppGear(app, barContainer, false);
    }

    /**
     * Shows the app-opening screen: a circular reveal from the item's centre, a spinning gear ring
     * and the rounded app icon centred on screen, plus the promo message when there is one. The
     * layers stay until finishGear or cancelAnimation tears them down.
     */
    public void showAppGear(AppInfo app, View barContainer, boolean hideCenter) {
        bindContainer(barContainer);

        UiState.isAnimation = true;
        animating = true;

        gearView = new CircleRevealView(context);
        gearView.setClickable(true);
        overlayLayout.addView(gearView);
        // The reveal starts at the item's centre on screen.
        gearView.reveal(screenLocation[0] + (itemRight - itemLeft) / 2,
                screenLocation[1] + (itemBottom - itemTop) / 2);

        ImageView light = new ImageView(context);
        resourceId = context.getResources().getIdentifier("gear_round", "anim",
                packageName);
        light.setImageResource(resourceId);

        // The gear ring is 1.5 times the open_app_gear_size dimen on each side and is centred by
        // gravity.
        resourceId = context.getResources().getIdentifier("open_app_gear_size",
                "dimen", context.getPackageName());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (context.getResources()
                .getDimension(resourceId) * 1.5),
                (int) (context.getResources()
                        .getDimension(resourceId) * 1.5));
        params.gravity = Gravity.CENTER;

        light.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        light.setLayoutParams(params);
        overlayLayout.addView(light);

        ImageView icon = new ImageView(context);


        Bitmap adIconMap = app.getAppIcon();
        BitmapDrawable adIconDrawable = new BitmapDrawable(adIconMap);
        // With no app icon, the default_icon drawable is used; the cast needs that resource to be
        // a bitmap.
        if (app.getAppIcon() == null) {
            resourceId = context.getResources().getIdentifier("default_icon",
                    "drawable", packageName);

            adIconDrawable = (android.graphics.drawable.BitmapDrawable) context.getResources().getDrawable(resourceId);
        }

        // The rounded bitmap becomes the background, and the front layer goes on top unless
        // hideCenter is set.
        Bitmap ico = GameUtilExt.drawableToRoundBitmap(adIconDrawable, app.getAppPackageName());

        BitmapDrawable resizeDrawable = new BitmapDrawable(ico);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            icon.setBackground(resizeDrawable);
        else
            icon.setBackgroundDrawable(resizeDrawable);
        resourceId = context.getResources().getIdentifier("icon_front", "drawable",
                context.getPackageName());
        if (!hideCenter)
            icon.setImageDrawable(context.getResources().getDrawable(resourceId));
        else
            icon.setImageDrawable(null);
        params = new FrameLayout.LayoutParams((int) (context.getResources().getDimension(iconSizeResId) * 1.5), (int) (context.getResources()
                .getDimension(iconSizeResId) * 1.5));
        params.gravity = Gravity.CENTER;
        icon.setLayoutParams(params);
        overlayLayout.addView(icon);

        frameAnimation = (AnimationDrawable) light.getDrawable();
        if (frameAnimation != null)
            frameAnimation.start();

        TextView text = new TextView(context);
        params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The icon has not been laid out yet, so getHeight returns 0 here and the text sits 196 px
        // below the centre.
        params.topMargin = icon.getHeight() + 196;
        text.setLayoutParams(params);
        text.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        String promsg = app.getPromsg();
        // The text view is added only for a non-empty promo message.
        if (promsg != null && promsg.length() > 0) {
            text.setText(promsg);
            text.setTextSize(15.0f);
            resourceId = context.getResources().getIdentifier(
                    "app_text_color_white", "color", packageName);
            text.setTextColor(context.getResources().getColor(resourceId));
            overlayLayout.addView(text);
        }
    }
    /**
     * Like showAppGear, but when a cached promo image for the app exists it is shown, scaled to
     * the screen width, in place of the gear ring and icon, and the promo text becomes a scrolling
     * single line.
     */
    public void showAppWithImage(AppInfo app, Context appCntext, View barContainer) {
        bindContainer(barContainer);
        UiState.isAnimation = true;
        animating = true;

        gearView = new CircleRevealView(context);
        gearView.setClickable(true);
        overlayLayout.addView(gearView);
        gearView.reveal(screenLocation[0] + (itemRight - itemLeft) / 2,
                screenLocation[1] + (itemBottom - itemTop) / 2);

        ImageView light = new ImageView(context);
        resourceId = context.getResources().getIdentifier("gear_round", "anim",
                packageName);
        light.setImageResource(resourceId);

        resourceId = context.getResources().getIdentifier("open_app_gear_size",
                "dimen", context.getPackageName());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (context.getResources()
                .getDimension(resourceId) * 1.5),
                (int) (context.getResources()
                        .getDimension(resourceId) * 1.5));
        params.gravity = Gravity.CENTER;

        light.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        light.setLayoutParams(params);
        
        ImageView icon = new ImageView(context);


        Bitmap adIconMap = app.getAppIcon();
        BitmapDrawable adIconDrawable = new BitmapDrawable(adIconMap);
        if (app.getAppIcon() == null) {
            resourceId = context.getResources().getIdentifier("default_icon",
                    "drawable", packageName);

            adIconDrawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
        }

        Bitmap ico = GameUtilExt.drawableToRoundBitmap(adIconDrawable, app.getAppPackageName());

        BitmapDrawable resizeDrawable = new BitmapDrawable(ico);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            icon.setBackground(resizeDrawable);
        else
            icon.setBackgroundDrawable(resizeDrawable);
        resourceId = context.getResources().getIdentifier("icon_front", "drawable",
                context.getPackageName());
        icon.setImageDrawable(context.getResources().getDrawable(resourceId));
        params = new FrameLayout.LayoutParams((int) (context.getResources().getDimension(iconSizeResId) * 1.5), (int) (context.getResources()
                .getDimension(iconSizeResId) * 1.5));
        params.gravity = Gravity.CENTER;
        icon.setLayoutParams(params);

        // Promo image view: full width, 200 dp tall, centred, with 120 px margin at the bottom.
        ImageView bg = new ImageView(context);
        bg.setScaleType(ImageView.ScaleType.CENTER);
        bg.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        int bgImageHeight = ResourceUtil2.dpToPx(appCntext, 200);
        params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bgImageHeight);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 0, 120);
        bg.setLayoutParams(params);

        // Uses the last segment of the promo path under external storage: a/b/c.png and c.png both
        // map to .../proic/c.png. An empty path leaves .../proic, and loadBitmap returns null
        // unless that path is a regular file.
        String path = app.getProic();
        String proicPath = Environment.getExternalStorageDirectory().getPath()
                + "/proic";
        if (path != null && path.length() > 0) {
            if (path.lastIndexOf("/") >= 0)
                proicPath += path.substring(path.lastIndexOf("/"));
            else
                proicPath += "/" + path;

        }
        // A cached promo image replaces the gear and icon views
        Bitmap bm = loadBitmap(proicPath);
        if (bm != null) {
            // The 200 dp height set on params above, in pixels.
            int bgHeight = params.height;

            // Needs context to be an Activity to read the display width.
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

            int bgWidth = metric.widthPixels;

            // Stretches to exactly screen width by 200 dp, so the image's aspect ratio is not
            // kept.
            Bitmap resizeBitmap = scaleBitmap(bm, (double) bgWidth, (double) bgHeight);
            bg.setImageBitmap(resizeBitmap);
            overlayLayout.addView(bg);
        } else {
            // No cached image: fall back to the gear ring and icon layers.
            overlayLayout.addView(light);
            overlayLayout.addView(icon);
        }
        // The gear frame animation starts whichever branch ran above.
        frameAnimation = (AnimationDrawable) light.getDrawable();
        if (frameAnimation != null)
            frameAnimation.start();

        TextView text = new MarqueeTextView(context);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Decodes the file again to choose the text layout; the result matches the check above as
        // long as the file does not change in between.
        if (loadBitmap(proicPath) != null) {

            params.gravity = Gravity.CENTER;
            params.topMargin = bg.getHeight() + 260;
            params.leftMargin = 20;
            params.rightMargin = 20;

            // Marquee scrolling needs single line, horizontal scrolling and focus; a repeat limit
            // of -1 scrolls forever.
            text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text.setSingleLine(true);
            text.setFocusableInTouchMode(true);
            text.setFocusable(true);
            text.setMarqueeRepeatLimit(-1);
            text.setHorizontallyScrolling(true);

        } else {

            params.gravity = Gravity.CENTER;
            params.topMargin = icon.getHeight() + 196;
        }
        text.setLayoutParams(params);
        text.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        String promsg = app.getPromsg();
        if (promsg != null && promsg.length() > 0) {
            text.setText(promsg);
            text.setTextSize(15.0f);
            resourceId = context.getResources().getIdentifier(
                    "app_text_color_white", "color", packageName);
            text.setTextColor(context.getResources().getColor(resourceId));
            overlayLayout.addView(text);
        }
    }

    /**
     * Creates the transparent full-screen overlay once and adds it to the root view; it is reused
     * while the field stays non-null.
     */
    private void ensureOverlay(View barContainer) {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            overlayLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            ((ViewGroup) barContainer.getRootView()).addView(overlayLayout);
        }
    }

    /**
     * Creates the overlay with a translucent black background (alpha 0x99) and adds contentLayout
     * as its first child, which is why clearOverlay removes index 1 and leaves it.
     */
    private void ensureLayers(View barContainer) {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(context);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            overlayLayout.setBackgroundColor(0x99000000);
            ((ViewGroup) barContainer.getRootView()).addView(overlayLayout);
        }

        if (contentLayout == null) {
            contentLayout = new RelativeLayout(context);
            contentLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            overlayLayout.addView(contentLayout);
        }
    }

    /**
     * Must run after the item has been laid out, or every bound and location reads 0 and the
     * centre maths collapses to the screen origin.
     */
    public void measureTarget() {
        itemLeft = itemView.getLeft();
        itemRight = itemView.getRight();
        itemTop = itemView.getTop();
        itemBottom = itemView.getBottom();
        screenLocation = new int[2];
        itemView.getLocationOnScreen(screenLocation);
        // The root view's extent serves as the screen size for centring.
        screenWidth = itemView.getRootView().getRight()
                - itemView.getRootView().getLeft();
        screenHeight = itemView.getRootView().getBottom()
                - itemView.getRootView().getTop();
        iconSizeResId = context.getResources().getIdentifier("main_app_icon_size", "dimen", context.getPackageName());
    }

    /**
     * Teardown used by handler message 2; unlike releaseState and clearAll it keeps targetView.
     */
    public void resetState() {
        cancelled = false;
        itemView = null;
        if (iconView != null)
            iconView.setVisibility(View.GONE);
        iconView = null;


        stopFrameAnimation();
        UiState.isAnimation = false;
        secondPhase = false;
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (overlayLayout.getParent() instanceof ViewGroup)
                ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        contentLayout = null;
        overlayLayout = null;
        animating = false;
    }

    /**
     * Stops only the most recently started frame animation.
     */
    public void stopFrameAnimation() {
        if (frameAnimation != null)
            frameAnimation.stop();
    }

    /**
     * Ends the open screen unless cancelled: the gear is hidden first when present, and in both
     * cases clearAll plus an adapter refresh run 100 ms later.
     */
    public void finishGear() {
        if (!cancelled) {
            if (gearView != null) {
                gearView.hide();
                handler.sendEmptyMessageDelayed(1, 100);
            } else {
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * Runs only while an animation is flagged and not cancelled, and tears down at once with no
     * delay and no adapter refresh.
     */
    public void cancelAnimation(Context context) {
        if(!cancelled&&UiState.isAnimation) {
            if (gearView != null) {
                gearView.hide();
                releaseState();
            } else {
                releaseState();
            }
        }
    }
    /**
     * Full teardown, including targetView, without refreshing the adapter.
     */
    public void releaseState() {
        cancelled = false;
        itemView = null;
        if (iconView != null)
            iconView.setVisibility(View.GONE);
        iconView = null;
        targetView = null;
        stopFrameAnimation();
        UiState.isAnimation = false;
        secondPhase = false;
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (overlayLayout.getParent() instanceof ViewGroup)
                ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        contentLayout = null;
        overlayLayout = null;
        animating = false;
    }

    /**
     * Same teardown steps as releaseState; handler message 1 pairs it with an adapter refresh.
     */
    public void clearAll() {
        cancelled = false;
        itemView = null;
        if (iconView != null)
            iconView.setVisibility(View.GONE);
        iconView = null;
        targetView = null;
        stopFrameAnimation();
        UiState.isAnimation = false;
        secondPhase = false;
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (overlayLayout.getParent() instanceof ViewGroup)
                ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        contentLayout = null;
        overlayLayout = null;
        animating = false;
    }

    /**
     * Returns null when the path is missing or not a regular file, when decoding throws, or when
     * BitmapFactory cannot decode the contents.
     */
    public static Bitmap loadBitmap(String filePath) {
        File file = new File(filePath);
        Bitmap bm = null;
        if (file.exists() && file.isFile()) {
            try {
                bm = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
            }
        }
        return bm;
    }

    /**
     * Scales each axis on its own to hit the requested size: 540x300 to 1080x600 gives 2.0 on
     * both, while 540x540 to 1080x600 stretches unevenly.
     */
    public Bitmap scaleBitmap(Bitmap resource, double scaleWidth, double scaleHeight) {
        float width = resource.getWidth();
        float height = resource.getHeight();

        Matrix matrix = new Matrix();
        //width
        float scaleW = (float) scaleWidth / width;
        //height
        float scaleH = (float) scaleHeight / height;

        matrix.postScale(scaleW, scaleH);

        return Bitmap.createBitmap(resource, 0, 0, (int) width, (int) height, matrix,
                true);
    }
}
