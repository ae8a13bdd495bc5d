package com.quataza.websecurity.logdogui;

/**
 * A fragment switch queued by {@link FragmentSwitcher} until it is running.
 */
public abstract class PendingAction {

    /**
     * The public fields only describe the queued request; run() uses its own captured values and
     * ignores them.
     */
    public String tag;
    public BaseFragment fragment;
    public boolean inclusive;
    public boolean addToStack;

    /**
     * This performs the queued switch, including invoking its callback, when runPending drains the
     * queue.
     */
    public abstract void run();
}
