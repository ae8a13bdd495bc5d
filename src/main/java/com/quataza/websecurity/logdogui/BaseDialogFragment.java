package com.quataza.websecurity.logdogui;

import android.support.v4.app.DialogFragment;


/**
 * Just a convenience class for dialog fragments that unifies the
 * methods used for switching fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment implements FragmentNavigator {

    /**
     * Every navigation call hands over to the host as a FragmentNavigator (BaseMainActivity), so
     * this dialog must only be shown from such an activity and only while attached.
     */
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
}
