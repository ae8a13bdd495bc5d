/*
 * Gives every screen fragment the same navigation by forwarding each FragmentNavigator call to the
 * host activity, which must implement FragmentNavigator or the cast fails. When the view is
 * created, the root is made clickable. If a layout listener is set at that moment, a one-shot
 * global layout hook is also attached that reports the laid-out root. FragmentSwitcher calls
 * onResumeFromBackStack when this fragment becomes the back-stack top again.
 */
package com.quataza.websecurity.logdogui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.quataza.websecurity.logdogui.views.OnLayoutOnce;

/**
 * Just a convenience class for fragments that unifies the methods
 * used for switching fragments.
 */
public abstract class BaseFragment extends Fragment implements FragmentNavigator {

    public interface OnViewLayoutListener {
        public void onViewLaidOut(View view);
    }

    private OnViewLayoutListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A clickable root consumes touches that land on it, so they do not reach views underneath
        // it in the same container.
        view.setClickable(true);
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            attachLayoutListener(view);
        }
    }

    public void onResumeFromBackStack() {
        Log.d("FRAGMENT", "onFragmentResumeFromBackStack : " + this.getClass().getName());
    }

    public boolean canPop() {
        return false;
    }

    @Override
    public void popUpTo(String tag, boolean include, FragmentSwitcher.SwitchCallback callback) {
        ((FragmentNavigator) getActivity()).popUpTo(tag, include, callback);
    }

    @Override
    public void popToIndex(int index, FragmentSwitcher.SwitchCallback callback) {
        ((FragmentNavigator) getActivity()).popToIndex(index, callback);
    }

    @Override
    public void popFragment(){
        ((FragmentNavigator) getActivity()).popFragment();
    }

    @Override
    public void switchToFragment(FragmentNavigator newFragment, boolean addToBackStack) {
        ((FragmentNavigator) getActivity()).switchToFragment(newFragment, addToBackStack);
    }

    public void switchToFragment(FragmentNavigator newFragment) {
        ((FragmentNavigator) getActivity()).switchToFragment(newFragment, false);
    }

    /**
     * True when detached, not added, hidden or not resumed; any one of these is enough.
     */
    protected boolean isUnavailable() {
        return getActivity() == null || !isAdded() || !isVisible() || !isResumed();
    }

    private void attachLayoutListener(final View rootView) {

        OnLayoutOnce once = new OnLayoutOnce(rootView) {
            @Override
            protected void onLaidOut(View view) {
                // Both are checked again at callback time because the layout pass happens later
                // than attachment.
                if (view != null&&listener!=null) {
                    listener.onViewLaidOut(view);
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(once);
    }
}
