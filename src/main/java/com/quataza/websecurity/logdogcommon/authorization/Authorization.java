package com.quataza.websecurity.logdogcommon.authorization;

public interface Authorization {

    void addListener(AuthorizationObserver observer);
    void removeListener(AuthorizationObserver observer);

    /**
     * Outcome of checkAuthorizeToAdd: REACHED_MAX_ACCOUNTS means the provider is at its account
     * limit, NOT_AUTHORIZE means the program forbids the addition.
     */
    enum AuthorizeResult {
        AUTHORIZE_TO_ADD_MONITOR, REACHED_MAX_ACCOUNTS, NOT_AUTHORIZE
    }

    enum ProgramType {
        PAID_PROGRAM, REFERRAL_PROGRAM, TRIAL_PROGRAM,
        PROMO_CODE_PROGRAM, FREE_PROGRAM, PRE_PAID_PROGRAM , PREMIUM_PROGRAM
    }

    /*
     * Determine whether a monitor for the given provider may be added, taking into account
     * the program's limit on the number of providers and the maximum number of accounts
     * per provider.
     */
    AuthorizeResult checkAuthorizeToAdd(String accountName);

    /*
     * Get the number of days until membership ends, or null for a lifetime membership.
     */
    Integer getRemainingDays();

    /*
     * Public method to get whether membership is active or not
     */
    boolean isSubscriptionActive();

    /*
     * Check whether the subscription state is "activated".
     */
    boolean isActivated();

    /*
     * Is the subscription active and the account among the allowed monitors?
     */
    boolean canUseMonitor(String accountName);

    /**
     * Expiry time in milliseconds; -1 marks a lifetime membership and 0 means no subscription is
     * stored.
     */
    long getLastUpdate();
    long getStartTimeUpdate();
    String getSubscriptionSource();

    /**
     * Get the user's program type.
     * @return the {@link ProgramType}
     */
    ProgramType getProgramType();

    /**
     * @return - true if this is a paid program
     */
    boolean isPaidProgram();

    /**
     * @return - true if the current program's services are authorized
     */
    boolean isAuthorized();

    void setPending(boolean subscribed);
}
