package com.quataza.websecurity.logdogui;

/**
 * Fragment navigation interface to where you may push another fragment or pop
 * the current fragment.
 */
public interface FragmentNavigator {

    /**
     * With true, the current top is popped before the new fragment is added, so it replaces the
     * top instead of stacking over it.
     */
    public void switchToFragment(FragmentNavigator newFragment,
                                 boolean addTobaseFragment);

    public void popFragment();

    /**
     * The index counts entries back from the top; too large a value reports failure through the
     * callback.
     */
    public void popToIndex(int index, FragmentSwitcher.SwitchCallback callback);

    public void popUpTo(String tag,
                        boolean include,
                        FragmentSwitcher.SwitchCallback callback);

}
