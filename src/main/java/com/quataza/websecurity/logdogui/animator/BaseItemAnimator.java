package com.quataza.websecurity.logdogui.animator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Item animator whose subclasses animate the rows that are removed and added: the removals run
 * first, rows that move slide to their new place once the removals are done, and each addition
 * waits for its own delay. Changes are not animated.
 */
public abstract class BaseItemAnimator extends RecyclerView.ItemAnimator {

    protected Interpolator interpolator = new LinearInterpolator();

    private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> running = new ArrayList<>();

    /**
     * Starts the removal of the row; the animation must end through a {@link RemoveAnimatorListener}.
     */
    protected abstract void animateRemove(RecyclerView.ViewHolder holder);

    /**
     * Puts an added row where its add animation starts from.
     */
    protected abstract void prepareForAdd(RecyclerView.ViewHolder holder);

    /**
     * Starts the addition of the row; the animation must end through an {@link AddAnimatorListener}.
     */
    protected abstract void animateAdd(RecyclerView.ViewHolder holder);

    /**
     * Rows further down the list start later, a quarter of the duration per row.
     */
    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder holder, ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        endAnimation(holder);
        prepareForAdd(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        if (preInfo.top == postInfo.top) {
            dispatchAnimationFinished(holder);
            return false;
        }
        endAnimation(holder);
        holder.itemView.setTranslationY(preInfo.top - postInfo.top);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        dispatchAnimationFinished(oldHolder);
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        long movesDelay = 0;
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            movesDelay = Math.max(movesDelay, getRemoveDelay(holder) + getRemoveDuration());
            running.add(holder);
            animateRemove(holder);
        }
        for (final RecyclerView.ViewHolder holder : pendingMoves) {
            running.add(holder);
            ViewCompat.animate(holder.itemView).translationY(0).setDuration(getMoveDuration()).setStartDelay(movesDelay)
                    .setInterpolator(interpolator).setListener(new Listener(holder)).start();
        }
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            running.add(holder);
            animateAdd(holder);
        }
        pendingRemovals.clear();
        pendingMoves.clear();
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.remove(holder) | pendingMoves.remove(holder) | pendingAdditions.remove(holder) | running.remove(holder)) {
            reset(holder.itemView);
            dispatchAnimationFinished(holder);
            dispatchFinishedWhenDone();
        }
    }

    @Override
    public void endAnimations() {
        ArrayList<RecyclerView.ViewHolder> all = new ArrayList<>(running);
        all.addAll(pendingRemovals);
        all.addAll(pendingMoves);
        all.addAll(pendingAdditions);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !running.isEmpty() || !pendingRemovals.isEmpty() || !pendingMoves.isEmpty() || !pendingAdditions.isEmpty();
    }

    private void reset(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Ends a row's animation: the row is put back in place and the recycler view told.
     */
    private class Listener implements ViewPropertyAnimatorListener {
        private RecyclerView.ViewHolder holder;

        Listener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAnimationStarted(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            reset(view);
            if (running.remove(holder)) {
                dispatchAnimationFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    protected class AddAnimatorListener extends Listener {
        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    protected class RemoveAnimatorListener extends Listener {
        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }
}
