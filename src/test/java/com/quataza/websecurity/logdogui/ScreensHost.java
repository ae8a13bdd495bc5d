package com.quataza.websecurity.logdogui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogui.main.BaseMainActivity;
import com.quataza.websecurity.logdogui.totalprotectionmainscreen.TotalProtectionMainFragment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the program's main activity is MainActivity, a BaseMainActivity that first runs
 * the app's setup (registration, intro, configuration). This is the smallest main activity of that
 * kind: a container for the screens, and a setup that is done already, after which the main screen
 * shows and the intent's extras are routed as in MainActivity.
 */
public class ScreensHost extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        dialogMode = container.getId();
    }

    /** As MainActivity once the app's setup is done: on a later turn of the main loop, the main screen first. */
    @Override
    public void checkLoginState(final CallbackTask.Callback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            showFragment(TotalProtectionMainFragment.newInstance(), false);
            callback.run(null, null);
        });
    }

    @Override
    protected void onSessionReady() {
    }

    public Fragment top() {
        return navigationHelper.getTopFragment();
    }

    /** Lets the main looper run for the given time of the device's clock. */
    public static void wait(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
