package com.quataza.websecurity.logdogui;

import android.support.v4.app.DialogFragment;

import com.quataza.websecurity.logdogui.main.BaseMainActivity;

/**
 * Just a convenience class for dialog fragments that unifies the
 * methods used for switching fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment implements FragmentNavigator {

    /**
     * Every navigation call casts the host to BaseMainActivity, so this dialog must only be shown
     * from such an activity and only while attached.
     */
    @Override
    public void popUpTo(String tag, boolean include, FragmentSwitcher.SwitchCallback callback) {
        ((BaseMainActivity) getActivity()).navigationHelper.popUpToFragment(tag, include, callback);
    }

    @Override
    public void popToIndex(int index, FragmentSwitcher.SwitchCallback callback) {
        BaseMainActivity m = (BaseMainActivity) getActivity();
        m.navigationHelper.popBackStackBy(index, callback);
    }

    @Override
    public void popFragment(){
        BaseMainActivity m = (BaseMainActivity) getActivity();
        m.navigationHelper.popCurrentFragment();
    }

    @Override
    public void switchToFragment(FragmentNavigator newFragment, boolean addToBackStack) {
        ((BaseMainActivity) getActivity()).showFragment(newFragment, addToBackStack);
    }
}
