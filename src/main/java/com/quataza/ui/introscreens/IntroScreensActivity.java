/*
 * Hosts the onboarding pages in a ViewPager whose adapter builds IntroScreenFragment pages by
 * index, or a MonitorSelectionFragment at index 3, where it also stores the flag that the intro
 * was shown. The page count comes from the static pageCount. Back presses and pauses report the
 * 1-based number of the current page to analytics.
 */
package com.quataza.ui.introscreens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.quataza.AppPrefs;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.logdogui.BaseActivity;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.monitorselection.MonitorSelectionFragment;

public class IntroScreensActivity extends BaseActivity {

    /**
     * Mutable static shared by every adapter instance; the pager asks getItem only for positions 0
     * to pageCount − 1.
     */
    public static int pageCount = 1;

    private ViewPager viewPager;
    private IntroScreenPagerAdapter pagerAdapter;
    /**
     * Holds the fragment most recently built by getItem, which FragmentPagerAdapter calls only
     * when it has no stored fragment for a position, so it need not be the page on screen.
     */
    private BaseFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.quataza.websecurity.R.layout.main_pager);

        viewPager = (ViewPager) findViewById(com.quataza.websecurity.R.id.viewPager);
        pagerAdapter = new IntroScreenPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed, with nothing logged, whenever the tracked fragment's canPop returns
        // true; otherwise the page is reported, 1-based (item 0 is sent as 1), and the activity
        // handles back normally.
        if (currentFragment == null || !currentFragment.canPop()) {
            Analytics.getInstance().onCodeChanged(viewPager.getCurrentItem() + 1);
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // When the activity is finishing, no page number is sent from here.
        if (!this.isFinishing()) {
            Analytics.getInstance().onCodeChanged(viewPager.getCurrentItem() + 1);
        }
        super.onPause();
    }

    class IntroScreenPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public IntroScreenPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Index 3 is the only page that stores the intro flag on creation; pages 0 to 2 store
            // it only when one of their buttons is pressed.
            if (position == 3) {
                AppPrefs.getInstance().setPrefBoolean("display_intro_view", true);
                currentFragment = MonitorSelectionFragment.newInstance();
            } else {
                currentFragment = IntroScreenFragment.newInstance(position);
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }
}
