/*
 * Confirms a completed subscription purchase by telling the user how many monitors the current
 * program covers. The program is looked up by the subscription source. An unlimited plan gets the
 * all-accounts text, and otherwise a plural message uses the monitor count, or 0 when no program
 * is found. The continue button logs the tap and closes the screen.
 */
package com.quataza.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.subscription.Program;
import com.quataza.websecurity.logdogui.BaseFragment;

public class ThankYouFragment extends BaseFragment
{

    public static ThankYouFragment newInstance()
    {
        ThankYouFragment fragment = new ThankYouFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frag_thank_you_screen_after_subscription_purchasing, container, false);


        String accountId = App.getMonitorAuthorization().getSubscriptionSource();
        final Program program = App.getSummaryStore().findProgram(accountId);
        TextView protectUpToText = (TextView)rootView.findViewById(R.id.protect_up_to_text);

        // The null check lets the screen still open when no program matches. It then falls to the
        // count branch with 0.
        if (program != null && program.getServices().hasUnlimitedMonitors())
        {
            protectUpToText.setText(getResources().getText(R.string.thank_you_screen_after_subscription_purchasing_text_all_accounts));
        }
        else
        {
            int count = (program != null)? program.getServices().getMonitorsCount() : 0;
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            protectUpToText.setText(getResources().getQuantityString(R.plurals.thank_you_screen_after_subscription_purchasing_text_2, count, count));
        }
        ((Button)rootView.findViewById(R.id.add_accounts_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Analytics.getInstance().logThankYouAfterPurchase("continue");
                // Continue only closes this screen, through the same canPop used by back
                // navigation.
                canPop();
            }
        });

        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean canPop()
    {
        popFragment();
        return true;
    }
}
