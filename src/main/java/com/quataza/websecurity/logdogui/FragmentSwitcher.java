/*
 * Drives a FragmentManager back stack in which each entry name and fragment tag is the fragment's
 * class name, so one name finds both the entry and its fragment. Push and pop-up-to requests run
 * at once while marked running. Otherwise they are wrapped in PendingAction objects and queued
 * until runPending is called. popToName is the shared pop path: it rewinds to a named entry and
 * calls onResumeFromBackStack on the new top.
 */
package com.quataza.websecurity.logdogui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pushes and pops {@link BaseFragment}s on the activity's back stack. While
 * not running, push and pop-up-to requests are queued until
 * {@link #runPending()} is called.
 */
public class FragmentSwitcher {

    /** Container id for fragments. */
    private int containerId;

    /** Callback interface to notify consumers of a switch result of 'success'
     * or 'failure'. */
    public interface SwitchCallback {
        void onResult(boolean success);
    }

    /**
     * Set by markRunning and cleared by markIdle; neither call drains the queue.
     */
    private boolean running;

    Queue<PendingAction> pending = new ArrayDeque<PendingAction>();

    /** The activity the fragments attach to. */
    private BaseActivity activity;

    /**
     * Constructor for the fragment switcher.
     * @param activity the base activity the fragments attach to.
     */
    public FragmentSwitcher(BaseActivity activity) {
        this.activity = activity;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void markIdle() {
        running = false;
    }

    public void markRunning() {
        running = true;
    }

    /**
     * Runs queued actions first-in first-out, including any added by callbacks during the loop,
     * and does not check running.
     */
    public void runPending() {
        while (!pending.isEmpty()) {
            pending.remove().run();
        }
    }

    public void popTopFragment(SwitchCallback callback) {
        // An empty stack reports failure; otherwise it pops to the entry at index 0, the oldest,
        // keeping that entry.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            callback.onResult(false);
        } else {
            popUpToFragment(
                    activity.getSupportFragmentManager().getBackStackEntryAt(0).getName(),
                    false,
                    callback);
        }
    }

    private boolean popToName(String name, boolean include) {
        // Flag 0 keeps the named entry and pops everything above it; it returns false when nothing
        // was popped, because the entry is already on top or absent.
        boolean popped =
                activity.getSupportFragmentManager().popBackStackImmediate(name, 0);
        Log.d("SWITCH_FRAG",
                "is popped to frag name : " + name + " : " + popped);

        boolean isTop =
                getTopFragment() != null ? TextUtils.equals(getTopFragment().getClass()
                        .getName(), name) : false;
        // With include, the entry is removed through popCurrentFragment, which changes the stack
        // only while running.
        if (isTop && include) {
            Log.d("SWITCH_FRAG", "popped to frag name include: " + name);
            popCurrentFragment();
            refreshTop();
        } else if (popped) {
            refreshTop();
        }
        return (isTop && include) || popped;
    }

    public void popUpToFragment(final String tag,
                                final boolean include,
                                final SwitchCallback callback) {

        // The queued action captures tag, include and callback, so the callback fires only when
        // runPending executes it.
        if (!running) {
            Log.d("SWITCH_FRAG", "popUpToFragment : running");
            PendingAction r = new PendingAction() {
                @Override
                public void run() {
                    boolean result = popToName(tag, include);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            };
            r.tag = tag;
            r.inclusive = include;
            pending.add(r);

        } else {
            Log.d("SWITCH_FRAG", "popUpToFragment : not running");
            final boolean result = popToName(tag, include);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private void showFragment(final BaseFragment f, boolean addTobaseFragment) {
        if (f == null) {
            return;
        }

        final FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        Fragment currentFragment = getTopFragment();

        String topFragment =
                currentFragment != null ? currentFragment.getClass()
                        .getName() : "";
        Log.d("SWITCH_FRAG", "top frag name : " + topFragment);

        String frag = f.getClass().getName();
        Log.d("SWITCH_FRAG", "new frag name : " + frag);

        // If this class already sits lower in the stack, the stack is rewound to that existing
        // instance and f is never added.
        boolean popped = popToName(frag, false);
        // Example: with stack [A, B] and f of class B, nothing pops. With addTobaseFragment false
        // the push ends because B is already on top. With true, B is popped and a new B is added.
        if (popped || (!addTobaseFragment && TextUtils.equals(topFragment, frag))) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (addTobaseFragment) {
            Log.d("SWITCH_FRAG", "remove top frag name : " + topFragment);
            // Replacing: the current top is popped immediately, outside this transaction, and not
            // refreshed because the new fragment takes its place.
            popAndRefresh(false);
        } else if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        Log.d("SWITCH_FRAG", "add new frag name : " + frag);
        ft.add(containerId,
                f,
                f.getClass().getName());

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.addToBackStack(frag);
        ft.commit();

        // commit is deferred, so the back stack does not show the new entry yet; if no top is
        // found, as when the stack was empty, pending transactions are run now.
        BaseFragment f_test = getTopFragment();
        if (f_test == null) {
            fragmentManager.executePendingTransactions();
        }
    }

    public void pushBaseFragment(final BaseFragment f,
                                 final boolean addTobaseFragment,
                                 final SwitchCallback callback) {
        if (!running) {
            Log.d("SWITCH_FRAG", "pushBaseFragment : not running");
            PendingAction run = new PendingAction() {
                @Override
                public void run() {
                    showFragment(f, addTobaseFragment);
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            };
            run.fragment = f;
            run.addToStack = addTobaseFragment;
            pending.add(run);

        } else {
            Log.d("SWITCH_FRAG", "pushBaseFragment : running");
            showFragment(f, addTobaseFragment);
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    public void popBackStackBy(int numFrags, SwitchCallback callback) {
        // Example: 5 entries and numFrags 2 give index 2, which pops entries 3 and 4 and keeps
        // three. A numFrags equal to the count or larger gives a negative index and failure.
        int index =
                activity.getSupportFragmentManager().getBackStackEntryCount() - 1
                        - numFrags;
        if (index < 0) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            popUpToFragment(activity.getSupportFragmentManager()
                            .getBackStackEntryAt(index).getName(),
                    false,
                    callback);
        }
    }

    public void popCurrentFragment() {
        popAndRefresh(true);
    }

    private void popAndRefresh(boolean refresh) {
        FragmentManager fragmentManager =
                activity.getSupportFragmentManager();
        // The stack changes only while running; when idle nothing is popped, but refresh still
        // notifies the current top.
        if (running) {
            fragmentManager.popBackStackImmediate();
        }

        if (refresh) {
            refreshTop();
        }
    }

    public void refreshTop() {
        if (getTopFragment() != null) {
            getTopFragment().onResumeFromBackStack();
        }
    }

    /**
     * Finds the fragment tagged with the last entry's name. It is null for an empty stack or a
     * missing tag, and the cast assumes that fragment is a BaseFragment.
     */
    public BaseFragment getTopFragment() {
        BaseFragment f = null;
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            String name =
                    activity.getSupportFragmentManager()
                            .getBackStackEntryAt(
                                    activity.getSupportFragmentManager()
                                            .getBackStackEntryCount() - 1)
                            .getName();
            Fragment fB =
                    activity.getSupportFragmentManager().findFragmentByTag(name);
            f = fB != null ? (BaseFragment) fB : null;
        }
        return f;
    }
}
