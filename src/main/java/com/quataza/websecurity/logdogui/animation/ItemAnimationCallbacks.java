/*
 * Declares add and remove animations for a RecyclerView view holder, each available with a
 * ViewPropertyAnimatorListener to follow the animation or without one.
 */
package com.quataza.websecurity.logdogui.animation;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface ItemAnimationCallbacks {
    void animateAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener animatorListener);

    void animateRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener animatorListener);

    void animateAdd(RecyclerView.ViewHolder holder);

    void animateRemove(RecyclerView.ViewHolder holder);
}
