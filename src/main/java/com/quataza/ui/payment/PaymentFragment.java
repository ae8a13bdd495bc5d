/*
 * Shows the subscription offers for the current program, lets the user buy one through Google Play
 * billing, and checks the account state after a purchase. Billing starts on a background thread in
 * onResume, and this fragment is its callback handler. Once billing is ready, refreshOffers picks
 * a program, reads store prices, binds them to the yearly and monthly buttons through bindOffer,
 * and may start a sale countdown. A button click saves price details in purchaseData before
 * starting the purchase. The purchase and error callbacks later read those details for analytics.
 * A delayed sync then decides between the thank-you screen and a pending dialog.
 */
package com.quataza.ui.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quataza.App;
import com.quataza.AppPrefs;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.subscription.Program;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionOffer;
import com.quataza.websecurity.logdogcommon.util.AppUtils;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.robinhood.ticker.TickerView;
import com.robinhood.ticker.TickerUtils;

import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment implements BillingProcessor.IBillingHandler
{
    /**
     * Read from the "monitor_id" argument in onCreateView; null when the fragment was built
     * without one.
     */
    private MonitorKey monitorKey;
    private View rootView;
    private BillingProcessor billingProcessor;
    /**
     * Filled by storePurchaseData when a price button is clicked, then read back by
     * onProductPurchased for the purchase analytics event.
     */
    private JSONObject purchaseData;
    private LinearLayout buttonsLayout;
    private TickerView yearlyCostView;
    private TickerView monthlyCostView;
    private TextView yearlyChargeOfText;
    private View titleView;
    private View saleTitleView;
    private TickerView salePercentageView;
    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;

    private LinearLayout yearlyLayout;
    private LinearLayout monthlyLayout;
    private LinearLayout subTitleLayout;
    private View daysLayout;
    private View daysDivider;

    private LinearLayout progressLayout;
    private CountDownTimer countDownTimer;
    /**
     * yearlyTickerPrice and monthlyTickerPrice are the starting values of the price animation, set
     * only during a sale. yearlyPerMonthPrice and monthlyPrice are the end values that bindOffer
     * sets. updateTickerPrices runs only when all four values and currencyCode are non-null.
     */
    private Double yearlyTickerPrice;
    private Double yearlyPerMonthPrice;
    private Double monthlyTickerPrice;
    private Double monthlyPrice;

    private String variant;
    /**
     * Overwritten by every bindOffer call, so the currency of the last offer bound is the one used
     * to format the animated prices.
     */
    private String currencyCode;


    /**
     * The key is read back in onCreateView.
     */
    public static PaymentFragment newInstance(MonitorKey monitorKey)
    {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitor_id", monitorKey);
        fragment.setArguments(args);
        return fragment;
    }

    public static PaymentFragment newInstance()
    {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * refreshOffers looks up the program by the name stored under "subscription_name".
     */
    public static PaymentFragment newInstance(String offerId, boolean isFromSaleNotification)
    {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("subscription_name", offerId);
        args.putBoolean("did_come_from_deeplink", isFromSaleNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Analytics.getInstance().logSubscriptionPaymentScreen("open");
        // getArguments is null only if the fragment was created without a factory method; each
        // factory sets a Bundle.
        monitorKey = (getArguments() != null) ? (MonitorKey) getArguments().getSerializable("monitor_id") : null;
        purchaseData = new JSONObject();

        // Each view reference below is cached once here, and the offer and countdown code later
        // writes to those fields.
        rootView = inflater.inflate(R.layout.payment_screen_main_layout, container, false);

        View back = rootView.findViewById(R.id.header_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canPop();
            }
        });

        LinearLayout paymentScreenWebViewLayout = (LinearLayout) rootView.findViewById(R.id.payment_screen_c_main_linear);
        paymentScreenWebViewLayout.setVisibility(View.VISIBLE);

        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.payment_screen_c_buttons);

        yearlyCostView = (TickerView) rootView.findViewById(R.id.payment_screen_c_yearly_cost_text);
        // The number character list lets the ticker roll each digit. The 1100 ms delay and 850 ms
        // duration apply to the animated setText calls in updateTickerPrices.
        yearlyCostView.setCharacterLists(TickerUtils.provideNumberList());
        yearlyCostView.setAnimationDelay(1100);
        yearlyCostView.setAnimationDuration(850);

        monthlyCostView = (TickerView) rootView.findViewById(R.id.payment_screen_c_monthly_cost_text);
        monthlyCostView.setCharacterLists(TickerUtils.provideNumberList());
        monthlyCostView.setAnimationDelay(1100);
        monthlyCostView.setAnimationDuration(850);

        yearlyChargeOfText = (TextView) rootView.findViewById(R.id.payment_screen_c_yearly_charge_of_text);
        subTitleLayout = (LinearLayout) rootView.findViewById(R.id.payment_screen_c_sub_title_layout);
        daysText = (TextView) rootView.findViewById(R.id.payment_screen_c_sub_title_days);
        daysLayout = rootView.findViewById(R.id.payment_screen_c_sub_title_days_layout);
        daysDivider = rootView.findViewById(R.id.payment_screen_c_sub_title_days_divider);
        hoursText = (TextView) rootView.findViewById(R.id.payment_screen_c_sub_title_hours);
        minutesText = (TextView) rootView.findViewById(R.id.payment_screen_c_sub_title_minuets);
        secondsText = (TextView) rootView.findViewById(R.id.payment_screen_c_sub_title_seconds);
        titleView = rootView.findViewById(R.id.payment_screen_c_title);
        saleTitleView = rootView.findViewById(R.id.payment_screen_c_sale_title);

        salePercentageView = (TickerView) rootView.findViewById(R.id.payment_screen_c_sale_title_percentage);
        // Only digits and '%' are given, which matches the "N%" text that refreshOffers sets.
        salePercentageView.setCharacterLists("0123456789%");
        salePercentageView.setAnimationDelay(600);
        salePercentageView.setAnimationDuration(550);

        yearlyLayout = ((LinearLayout) rootView.findViewById(R.id.payment_screen_c_yearly_linear));
        // Both price layouts stay hidden until bindOffer fills one and makes it visible, so a plan
        // with no store data never shows an empty button.
        yearlyLayout.setVisibility(View.GONE);
        monthlyLayout = ((LinearLayout) rootView.findViewById(R.id.payment_screen_c_monthly_linear));
        monthlyLayout.setVisibility(View.GONE);
        TextView activatePromoButton = (TextView) rootView.findViewById(R.id.activate_promo_button_c);
        variant = "fourth variant";

        progressLayout = (LinearLayout) rootView.findViewById(R.id.offer_screen_progress);
        // The spinner shows and the buttons hide until onBillingInitialized has run refreshOffers.
        progressLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);

        activatePromoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.getInstance().logSubscriptionPaymentScreen("promo_code");
                // PromoCodeFragment is opened with a null argument.
                switchToFragment(PromoCodeFragment.newInstance(null), false);
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null check stops onResume from building a second processor each time the fragment
        // comes back to the foreground. The processor is released only in onDestroy.
        if (billingProcessor == null)
        {
            Thread thread = new Thread()
            {
                public void run()
                {
                    // The processor is created and initialized off the main thread. Its callbacks
                    // come back on other threads, so each handler below posts its work with
                    // runOnUiThread.
                    billingProcessor = BillingProcessor.newBillingProcessor(
                            App.getAppContext(), QuataZaCommon.getInstance().getConfig().getBillingLicenseKey(), PaymentFragment.this);
                    billingProcessor.initialize();
                }
            };
            thread.start();
        }
    }

    /**
     * The plain title and the sale title are always shown in opposite states.
     */
    private void setSaleVisible(boolean isVisible)
    {
        this.saleTitleView.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        this.titleView.setVisibility((isVisible) ? View.GONE : View.VISIBLE);

    }

    private void refreshOffers()
    {
        // rootView is null before onCreateView, and then nothing is bound.
        if (this.rootView != null)
        {
            String accountId = App.getMonitorAuthorization().getSubscriptionSource();
            String blogName = App.getAccountStore().getProductId(accountId);

            // Uses the offer name passed by the (String, boolean) factory. With the other
            // factories the key is absent, so the lookup gets null.
            Program summary = App.getSummaryStore().findProgram(this.getArguments().getString("subscription_name"));
            
            if (summary == null) {
                final int finalBlogsCount = AppUtils.findInstalledMonitors(App.getMonitorStateManager().monitorsNotProtected(), App.getModuleRegistry().getMonitorTypes()).size();
                final int finalEmailsCount = App.getMonitorStateManager().countMonitors(false);
                

                // look the program up by account and monitor counts if none was found by name
                summary = App.getSummaryStore().selectProgram(accountId, App.getMonitorAuthorization().getFreeSubscriptionSource(), finalBlogsCount, finalEmailsCount);
            }
            // When neither lookup finds a program, the buttons stay hidden and no prices are read.
            if (summary == null)
            {
                this.buttonsLayout.setVisibility(View.GONE);
                return;
            }

            // Time left in the sale: start time plus sale length minus now. For example, a start
            // at T with a 48 h sale, checked at T+10 h, gives 38 h. Zero or less means the sale is
            // over.
            long salePass = (App.getMonitorAuthorization().getStartTimeUpdate() + summary.getSaleMilliseconds()) - System.currentTimeMillis();
            String summaryTitle = summary.getName();

            // The four slots come from the program's IAB data. Which price layout an offer fills
            // depends on its period string in bindOffer, not on the slot number.
            final SubscriptionOffer annualyOffer = summary.findIabData(1);
            final SubscriptionOffer montlyOffer = summary.findIabData(2);

            final SubscriptionOffer side_offer_top = summary.findIabData(3);
            final SubscriptionOffer side_offer_down = summary.findIabData(4);

            final SkuDetails yearlyBilling = billingProcessor.getSubscriptionListingDetails(annualyOffer.getProductId());
            final SkuDetails monthlyBilling = billingProcessor.getSubscriptionListingDetails(montlyOffer.getProductId());

            // The two side offers are optional. Their store details are fetched only when the
            // program defines them.
            SkuDetails side_offer_top_billing = (side_offer_top != null) ? billingProcessor.getSubscriptionListingDetails(side_offer_top.getProductId()) : null;
            SkuDetails side_offer_down_billing = (side_offer_down != null) ? billingProcessor.getSubscriptionListingDetails(side_offer_down.getProductId()) : null;

            // Once the sale has ended, the side offers replace the regular pair, but only when
            // both have store details. The countdown and the sale title stay hidden.
            if (salePass <= 0)
            {
                if( (side_offer_top_billing != null) && (side_offer_down_billing != null))
                {
                    bindOffer(side_offer_top_billing, summaryTitle, side_offer_top, blogName);
                    bindOffer(side_offer_down_billing, summaryTitle, side_offer_down, blogName);
                }
                else
                {
                    bindOffer(yearlyBilling, summaryTitle, annualyOffer, blogName);
                    bindOffer(monthlyBilling, summaryTitle, montlyOffer, blogName);
                }
                this.subTitleLayout.setVisibility(View.GONE);
                setSaleVisible(false);
            }
            else
            {
                // sale still on
                bindOffer(yearlyBilling, summaryTitle, annualyOffer, blogName);
                bindOffer(monthlyBilling, summaryTitle, montlyOffer, blogName);

                if( (side_offer_top_billing != null) && (side_offer_down_billing != null))
                {
                    if (TextUtils.equals(side_offer_top.getPeriod(), "annually"))
                    {
                        // A yearly store price is shown per month, so it is divided by 12. For
                        // example, 59.88 becomes 4.99.
                        this.yearlyTickerPrice = side_offer_top_billing.priceValue / 12;
                    }
                    else
                    {
                        this.monthlyTickerPrice = side_offer_top_billing.priceValue;
                    }

                    if (TextUtils.equals(side_offer_down.getPeriod(), "annually"))
                    {
                        this.yearlyTickerPrice = side_offer_down_billing.priceValue / 12;
                    }
                    else
                    {
                        this.monthlyTickerPrice = side_offer_down_billing.priceValue;
                    }

                    // The percentage shown is the regular slot-1 price measured against the top
                    // side offer, cut down to an int. For example, 60 against 100 gives 100 - 60 =
                    // 40%.
                    int discountPercent = (int) (100 - ((yearlyBilling.priceValue / side_offer_top_billing.priceValue) * 100));
                    setSaleVisible(true);
                    // Setting "0%" without animation first makes the ticker roll up from zero to
                    // the discount.
                    this.salePercentageView.setText("0%",false);
                    this.salePercentageView.setText(String.valueOf(discountPercent) + "%", true);
                    this.subTitleLayout.setVisibility(View.VISIBLE);
                    // The countdown is drawn once right away, because the first onTick arrives
                    // only after the timer starts.
                    updateCountdown(salePass);
                    // The timer is kept in a field so that onDestroy can cancel it. At the end it
                    // hides the countdown and switches back to the plain title.
                    this.countDownTimer = new CountDownTimer(salePass, 1000)
                    {
                        public void onTick(long millisUntilFinished)
                        {
                            updateCountdown(millisUntilFinished);
                        }

                        public void onFinish()
                        {
                            subTitleLayout.setVisibility(View.GONE);
                            setSaleVisible(false);
                        }
                    }.start();
                }
                else
                {
                    this.subTitleLayout.setVisibility(View.GONE);
                    setSaleVisible(false);
                }
            }

            // This array is built locally and is not passed on in this method.
            JSONArray offerData = new JSONArray();
            offerData.put(summary.getName());

            // On the no-sale path the ticker prices are not assigned here, so unless an earlier
            // call set them, updateTickerPrices returns without changing the bound text.
            this.buttonsLayout.setVisibility(View.VISIBLE);
            updateTickerPrices();
        }
    }

    /**
     * accountId actually receives the product id from the account store, and it is passed to
     * updateSubscription as the subscription being replaced. A null billing shows "error" text and
     * uses price 0.
     */
    private void bindOffer(SkuDetails billing, String summaryTitle, final SubscriptionOffer offer, final String accountId)
    {
        LogbackLogger.getRootLogger().info("offer screen - get product id details : " + ((billing != null) ? "success" : "failed"));

        // Price and currency are copied into final locals so that the click listener can record
        // them later in storePurchaseData.
        final double capturedPrice = (billing != null) ? billing.priceValue : 0;
        final String capturedCurrency = (billing != null) ? billing.currency : "";

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is "yearly" or "monthly", set below. It names the analytics event and is
                // stored as payment_method.
                String buttonTag = (String)v.getTag();
                Analytics.getInstance().logSubscriptionPaymentScreen("clicked_" + buttonTag);
                LogbackLogger.getRootLogger().info("offer screen - on pressed payment button");
                // Purchase data must be saved before the billing flow starts, because
                // onProductPurchased reads it back when the store replies.
                storePurchaseData(offer.getProductId(), capturedPrice, capturedCurrency, buttonTag);
                billingProcessor.updateSubscription(PaymentFragment.this.getActivity(), accountId, offer.getProductId());
            }
        };

        this.currencyCode = (billing != null) ? billing.currency : null;

        String period = offer.getPeriod();
        // Any period that contains "annually" fills the yearly layout. Every other period,
        // including side offers, fills the monthly one, so a later bind of the same kind replaces
        // the earlier text and listener.
        if (period.contains("annually"))
        {
            this.yearlyPerMonthPrice = (billing != null) ? billing.priceValue / 12 : null;

            String yearlyPrice = (billing != null) ? formatPrice(billing.priceValue / 12, billing.currency) : "error";
            String yearPay = (billing != null) ? formatPrice(billing.priceValue, billing.currency) : "error";
            // The full yearly charge goes into the caption, while the large ticker shows the
            // per-month amount.
            yearlyChargeOfText.setText(String.format(getString(R.string.payment_screen_annual_charge_of), yearPay));
            yearlyCostView.setText(yearlyPrice,false);

            this.yearlyLayout.setTag("yearly");
            yearlyLayout.setOnClickListener(onClickListener);
            yearlyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.monthlyPrice = (billing != null) ? billing.priceValue : null;

            String monthlyPrice = (billing != null) ? formatPrice(billing.priceValue, billing.currency) : "error";
            monthlyCostView.setText(monthlyPrice, false);

            this.monthlyLayout.setTag("monthly");
            this.monthlyLayout.setOnClickListener(onClickListener);
            this.monthlyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTickerPrices()
    {
        // The animation needs a start and an end for both layouts plus a currency. If any one is
        // missing, the static text from bindOffer stays.
        if ((this.currencyCode == null)
                || (this.yearlyPerMonthPrice == null) || (this.yearlyTickerPrice == null)
                || ((this.monthlyPrice == null) || (this.monthlyTickerPrice == null)))
        {
            return;
        }

        // In this ticker library, setText with false jumps straight to the text, and plain setText
        // animates. Each layout therefore rolls from the sale price to the regular price.
        this.yearlyCostView.setText(formatPrice(this.yearlyTickerPrice, this.currencyCode), false);
        this.yearlyCostView.setText(formatPrice(this.yearlyPerMonthPrice, this.currencyCode));
        this.monthlyCostView.setText(formatPrice(this.monthlyTickerPrice, this.currencyCode),false);
        this.monthlyCostView.setText(formatPrice(this.monthlyPrice, this.currencyCode));
    }

    /**
     * Breaks the remaining milliseconds into fields for the countdown. Days are split out only
     * from 100 hours up. For example, 150 h gives 6 days and 6 hours, while 99 h shows as 99 hours
     * with the day field hidden.
     */
    private void updateCountdown(long time)
    {
        long days;
        long hours;
        long min;
        long sec;

        if (TimeUnit.MILLISECONDS.toHours(time) >= 100)
        {
            days = TimeUnit.MILLISECONDS.toDays(time);
            time -= TimeUnit.DAYS.toMillis(days);
            hours = TimeUnit.MILLISECONDS.toHours(time);
            time -= TimeUnit.HOURS.toMillis(hours);
        }
        else
        {
            days = 0;
            hours = TimeUnit.MILLISECONDS.toHours(time);
            time -= TimeUnit.HOURS.toMillis(hours);
        }

        min = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(min);

        sec = TimeUnit.MILLISECONDS.toSeconds(time);

        // Each field is padded to two digits, so 5 seconds shows as "05". A value over 99 prints
        // in full.
        String format = "%1$02d";
        Locale locale = AppLocale.getInstance().getCurrentLocale();
        if (days > 0)
        {
            this.daysText.setText(String.format(locale, format, days));
            this.daysLayout.setVisibility(View.VISIBLE);
            this.daysDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            this.daysLayout.setVisibility(View.GONE);
            this.daysDivider.setVisibility(View.GONE);
        }
        this.hoursText.setText(String.format(locale, format, hours));
        this.minutesText.setText(String.format(locale, format, min));
        this.secondsText.setText(String.format(locale, format, sec));
    }

    /**
     * A null value yields "error" with no symbol. Otherwise the value is given two decimals in the
     * app locale, with the currency symbol in front. For example, 4.99 in USD becomes "$4.99".
     */
    private String formatPrice(final Double value, final String currencyCode)
    {
        String price;
        if (value != null)
        {
            price = String.format(AppLocale.getInstance().getCurrentLocale(), "%.2f", value);
        }
        else
        {
            price = "error";
        }

        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        Currency currency = Currency.getInstance(currencyCode);

        return !price.equals("error") && currency != null ? currency.getSymbol() + price : price;
    }

    private void showPaymentPendingDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(R.string.cp_payment_pending);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Closing the dialog also leaves the payment screen.
                popFragment();
            }
        });
        dialog.show();
    }

    @Override
    public void onProductPurchased(final String productId, final TransactionDetails details)
    {
        LogbackLogger.getRootLogger().info("offer screen - on product purchased: " + productId);
        if (getActivity() != null)
        {
            // Billing callbacks may arrive off the main thread, so the UI and store updates are
            // posted to it. If the activity is gone, nothing is recorded here.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressLayout.setVisibility(View.VISIBLE);
                    // The raw purchase JSON and its signature go to the account store. The premium
                    // flag and analytics are set at once, without waiting for the server.
                    App.getAccountStore().onPurchaseReceived(details.purchaseInfo.responseData, details.purchaseInfo.signature);

                    Analytics.getInstance().logPremiumUser();
                    AppPrefs.getInstance().setPrefBoolean("is_premium_user", true);
                    // The post-purchase sync runs after 5 s. It uses a Handler bound to the main
                    // thread's looper, because this runs inside runOnUiThread.
                    new Handler().postDelayed(postPurchaseCheck, 5000);
                    String platform;
                    String currency;
                    double value;
                    try
                    {
                        platform = JsonUtils.getStringOrNull(purchaseData, "payment_method");
                        currency = JsonUtils.getStringOrNull(purchaseData, "currency");
                        // getDouble throws JSONException when no price was stored, for example if
                        // no button click came first. The catch then logs the purchase with an
                        // empty platform, an empty currency and a value of 0.
                        value = purchaseData.getDouble("price");
                    }
                    catch (JSONException e)
                    {
                        platform = "";
                        currency = "";
                        value = 0;
                        e.printStackTrace();
                    }
                    Analytics.getInstance().logPurchase(productId, platform, value, currency);

                }
            });
        }
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
    }

    @Override
    public void onBillingError(final int errorCode, final Throwable throwable)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The throwable may be null, and then the log shows an empty message.
                    String message = (throwable != null) ? throwable.getMessage() : "";
                    LogbackLogger.getRootLogger().error("offer screen - onBillingError : " + Integer.toString(errorCode) + " , error message : " + message);

                    // 1: the user canceled the purchase
                    if (1 == errorCode)
                    {
                        try
                        {
                            String productTag = JsonUtils.getStringOrNull(purchaseData, "product_id");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Analytics.getInstance().logSubscriptionPaymentScreen("canceled_by_user");
                    }
                    else
                    {
                        // Every error code other than 1 shows the same general error toast.
                        Toast.makeText(getContext(), getResources().getString(R.string.account_added_general_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Runs 5 s after a purchase. It hides the spinner only when the device sync calls back.
     */
    private Runnable postPurchaseCheck = new Runnable()
    {
        @Override
        public void run()
        {
            App.getDeviceInfo().sync(new CallbackTask.Callback<Void>()
            {
                @Override
                public void run(Void result, Exception error)
                {
                    progressLayout.setVisibility(View.GONE);
                    // The fragment may have been detached during the delay and the sync, and then
                    // no dialog or navigation is attempted.
                    if (getActivity() == null)
                    {
                        LogbackLogger.getRootLogger().error("Payment screen error: no activity after purchase");
                        return;
                    }

                    // A pending authorization wins over an active one. If neither case holds, the
                    // user stays on this screen with the spinner hidden.
                    if (App.getMonitorAuthorization().isPending())
                    {
                        LogbackLogger.getRootLogger().error("Payment screen error: pending authorization");
                        showPaymentPendingDialog();
                    }
                    else if (App.getMonitorAuthorization().isPaidProgram() && App.getMonitorAuthorization().isSubscriptionActive())
                    {
                        switchToFragment(ThankYouFragment.newInstance(), true);
                    }
                }
            });
        }
    };

    @Override
    public void onBillingInitialized()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Offers are bound only while the fragment is still attached and shown. If it
                    // is not, the spinner stays as it is.
                    if (isAdded() && isVisible())
                    {
                        refreshOffers();
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing processor gets the first chance to handle the result of the purchase flow.
        // Results it does not claim go to the default handling.
        if (billingProcessor.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void storePurchaseData(String productId, double price, String currency, String paymentMethod)
    {
        try
        {
            this.purchaseData.put("product_id", productId);
            this.purchaseData.put("price", price);
            this.purchaseData.put("currency", currency);
            this.purchaseData.put("payment_method", paymentMethod);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean canPop()
    {
        // The interstitial is requested before the pop, using the host activity's class.
        App.getUiController().showInterstitial(getActivity().getClass(), "close_offer_page_ad");
        Analytics.getInstance().logSubscriptionPaymentScreen("close");
        popFragment();
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Releasing the processor ends the billing connection. Cancelling the timer stops onTick
        // from writing to views after the fragment is destroyed.
        if (billingProcessor != null)
            billingProcessor.release();

        if (this.countDownTimer != null)
            this.countDownTimer.cancel();

        super.onDestroy();
    }
}
