/*
 * Replaces DefaultItemAnimator's add and remove animations with scale animations and leaves moves
 * and changes to the superclass. animateAdd and animateRemove only queue holders;
 * runPendingAnimations starts their ViewPropertyAnimators and then lets the superclass run its own
 * queue. The animator reports itself idle only when both pending lists, mRunning and the
 * superclass are all empty, and the last scale animation to end then calls
 * dispatchAnimationsFinished.
 */
package com.sydato.android.feed.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pops avatars in and out of the who-liked row: an added avatar grows from nothing (through the
 * given interpolator, e.g. past its size and back), a removed one shrinks away. Moves and changes
 * are animated as DefaultItemAnimator does.
 */
public class UserAvatarWhoLikedAnimator extends DefaultItemAnimator {

    private final Interpolator mInterpolator;

    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    /**
     * Holds holders whose scale animation has started but not yet ended; the end listener removes
     * each one.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public UserAvatarWhoLikedAnimator(Context context, Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends whatever is still running on this recycled holder first, so the new animation
        // starts from a known state.
        endAnimation(holder);
        // The view waits at zero scale until runPendingAnimations grows it, so it never appears at
        // full size before its pop-in.
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start before additions, and the lists are cleared only after both loops because
        // animateScale does not touch them.
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            animateScale(holder, false);
        }
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            animateScale(holder, true);
        }
        mPendingRemovals.clear();
        mPendingAdditions.clear();
        // The superclass then runs the moves and changes queued through its own animateMove and
        // animateChange.
        super.runPendingAnimations();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling a started scale animation fires its onAnimationEnd, which resets the view and
        // dispatches the finish.
        holder.itemView.animate().cancel();
        // A holder that is still pending never started, so it is restored to full scale and
        // finished here directly.
        if (mPendingAdditions.remove(holder)) {
            resetScale(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (mPendingRemovals.remove(holder)) {
            resetScale(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // The loops go over copies because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            // Each cancel triggers that holder's end listener, which removes the holder from
            // mRunning.
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdditions.isEmpty() || !mPendingRemovals.isEmpty() || !mRunning.isEmpty() || super.isRunning();
    }

    private void animateScale(final RecyclerView.ViewHolder holder, final boolean adding) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mRunning.add(holder);

        if (adding) {
            dispatchAddStarting(holder);
            animation.scaleX(1f).scaleY(1f).setDuration(getAddDuration()).setInterpolator(mInterpolator);
        } else {
            dispatchRemoveStarting(holder);
            // Passing null clears an interpolator that an earlier add may have left on the same
            // view's animator.
            animation.scaleX(0f).scaleY(0f).setDuration(getRemoveDuration()).setInterpolator(null);
        }

        // Also runs when the animation is cancelled, so the view is always left at full size.
        animation.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is detached so that a later animate() on this view, for example a
                // move run by the superclass, does not call it again.
                animation.setListener(null);
                // A removed view that shrank to zero is set back to scale 1, so its recycled
                // holder shows at normal size.
                resetScale(view);
                mRunning.remove(holder);
                if (adding) {
                    dispatchAddFinished(holder);
                } else {
                    dispatchRemoveFinished(holder);
                }
                // Only the last animation to finish, across this class and the superclass, reports
                // the whole batch as done.
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    private static void resetScale(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
