/*
 * Calls onLaidOut a single time, on the target's first global layout after this listener is
 * registered on the target's observer.
 */
package com.quataza.websecurity.logdogui.views;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class OnLayoutOnce implements ViewTreeObserver.OnGlobalLayoutListener {

    private View target;

    public OnLayoutOnce(View target) {
        this.target = target;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from calling onLaidOut again.
        target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        onLaidOut(target);
    }

    protected abstract void onLaidOut(View view);
}
