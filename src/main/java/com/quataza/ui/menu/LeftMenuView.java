/*
 * Builds the side navigation menu by inflating a layout into this LinearLayout and attaching a
 * click handler to each entry. Several entries hand a new fragment or dialog to the
 * SessionStateListener supplied through setListener, and some then ask it to close the menu.
 * Others open a web page through ViewUtils.openUrl without touching the listener. The upgrade
 * entry's visibility follows the monitor authorization and is re-evaluated at construction and on
 * every setActive call. The listener must be set before the user taps an entry, because the
 * handlers call it directly.
 */
package com.quataza.ui.menu;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.App;
import com.quataza.RemoteConfig;
import com.quataza.analytics.Analytics;
import com.quataza.ui.dialogs.ShareRateDialog;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.about.AboutAppDialog;
import com.quataza.websecurity.logdogui.feedback.FeedbackFragment;
import com.quataza.websecurity.logdogui.feedback.RateOrFeedbackDialog;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.fragments.AddMonitorFragment;
import com.quataza.websecurity.logdogui.session.SessionStateListener;
import com.quataza.websecurity.logdogui.session.SessionStateSource;
import com.quataza.websecurity.logdogui.settings.SettingsDialogFragment;

public class LeftMenuView extends LinearLayout implements SessionStateSource
{
	/**
	 * Receives the fragment or dialog picked from the menu and the request to close the menu; it
	 * is assigned only through setListener.
	 */
	private SessionStateListener listener;

	/**
	 * Kept as a field because updateUpgradeButton changes its visibility again on each setActive
	 * call, long after initViews has finished.
	 */
	private TextView upgradeButton;

	
	public LeftMenuView(Context context)
	{
		super(context);

		initViews(context, null);
	}

	private void initViews(Context context, AttributeSet attrs)
	{
		// This view is the inflation root, so the layout's children are attached directly to this
		// LinearLayout and the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.left_menu_linear, this);

		upgradeButton = (TextView)findViewById(R.id.upgrade_button);
		LinearLayout cardGuard = (LinearLayout)findViewById(R.id.left_nav_card_protector);
		LinearLayout beta = (LinearLayout)findViewById(R.id.left_nav_beta);
		LinearLayout rate = (LinearLayout)findViewById(R.id.left_nav_rate);
		LinearLayout share = (LinearLayout)findViewById(R.id.left_nav_invite_or_share);
		LinearLayout feedback = (LinearLayout)findViewById(R.id.left_nav_send_feedback);
		LinearLayout about = (LinearLayout)findViewById(R.id.left_nav_about);
		LinearLayout settings = (LinearLayout)findViewById(R.id.left_nav_settings);
		LinearLayout faq = (LinearLayout)findViewById(R.id.left_nav_faq);
		LinearLayout blog = (LinearLayout)findViewById(R.id.left_nav_blogdog);
		LinearLayout privacy = (LinearLayout)findViewById(R.id.left_nav_privacy);

		TextView betaText = (TextView)findViewById(R.id.left_nav_beta_text_view);
		TextView invite_share_text = (TextView)findViewById(R.id.left_nav_invite_or_share_text_view);

		// The invite wording replaces the layout's default text only when the remote flag allows
		// the invite screen; otherwise the layout text stays.
		if(!RemoteConfig.getInstance().isDontShowInviteScreen())
		{
			invite_share_text.setText(getResources().getString(R.string.invite_and_win));
		}

		// The share entry is hidden whatever the remote flag above says.
		share.setVisibility(View.GONE);

		// The beta string is parsed as HTML, so markup in the resource shows as styled text rather
		// than as raw tags.
		betaText.setText(Html.fromHtml(getResources().getString(R.string.join_beta)));

		// Sets the upgrade entry's starting visibility before any setActive call arrives.
		updateUpgradeButton();

		upgradeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reports the tap through the UI context's listener before the payment screen is
				// handed to the menu listener.
				UiContext.getInstance().getListener().onTripleReceived("side_menu", "upgrade_pressed", "");
				listener.onSelected(PaymentFragment.newInstance());
				listener.onDismissed();
			}
		});

		cardGuard.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Analytics.getInstance().logCardProtector("hamburger_menu",
					App.getMonitorStateManager().countMonitors(), App.getMonitorAuthorization().getProgramType().name(),
					App.getMonitorAuthorization().isSubscriptionActive(),
					App.getMonitorAuthorization().getSubscriptionSource());

				// When the authorization allows another card-guard monitor, the add-monitor screen
				// is handed over; any other result opens a web page instead. The menu is dismissed
				// in both cases.
				if(Authorization.AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR ==
					App.getMonitorAuthorization().checkAuthorizeToAdd(Providers.CARD_GUARD))
				{
					listener.onSelected(AddMonitorFragment.newInstance());
				}
				else
				{
					ViewUtils.openUrl("https://vendor.example/protectcreditcards/", getContext());
				}

				listener.onDismissed();
			}
		});

		// The beta, FAQ, blog and privacy entries only open a URL and never call the menu
		// listener, so the menu is not asked to close.
		beta.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Analytics.getInstance().logBetaSideMenu();
				ViewUtils.openUrl("https://play.google.com/apps/testing/com.quataza.websecurity", getContext());
			}
		});

		// The rate, feedback, about and settings entries pass a fragment or dialog to the listener
		// but do not call onDismissed, unlike the upgrade, card-guard and share entries.
		rate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Analytics.getInstance().logRateAppSideMenu();
				RateOrFeedbackDialog dialog = RateOrFeedbackDialog.newInstance();
				listener.onSelected(dialog);
			}
		});

		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ShareRateDialog shareRateDialog = ShareRateDialog.newInstance(true, "share_button_main_fragment");
				listener.onSelected(shareRateDialog);
				listener.onDismissed();
			}
		});

		feedback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Analytics.getInstance().logFeedbackSideMenu();
				listener.onSelected(FeedbackFragment.newInstance());
			}
		});

		about.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onSelected(AboutAppDialog.newInstance());
			}
		});

		settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Analytics.getInstance().onSettingsOpened();
				listener.onSelected(SettingsDialogFragment.newInstance());
			}
		});

		faq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ViewUtils.openUrl("https://www.vendor.example/faq-file", getContext());
			}
		});

		blog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ViewUtils.openUrl("https://vendor.example/our-blog/", getContext());
			}
		});

		privacy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ViewUtils.openUrl("https://www.vendor.example/privacy", getContext());
			}
		});
	}

	@Override
	public void setListener(SessionStateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Hidden only when a subscription is active and the program type is PAID_PROGRAM or
	 * PREMIUM_PROGRAM. For example, an active subscription on any other program type, or a paid
	 * program with an inactive subscription, keeps the button visible.
	 */
	private void updateUpgradeButton()
	{
		boolean isPremiumFeature = App.getMonitorAuthorization().getProgramType() ==
			Authorization.ProgramType.PAID_PROGRAM
			|| App.getMonitorAuthorization().getProgramType() == Authorization.ProgramType.PREMIUM_PROGRAM;

		if(App.getMonitorAuthorization().isSubscriptionActive() && isPremiumFeature)
		{
			upgradeButton.setVisibility(View.GONE);
		}
		else
		{
			upgradeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The active flag is ignored; each call re-reads the authorization, so the upgrade entry
	 * disappears once a qualifying subscription is recorded.
	 */
	@Override
	public void setActive(boolean active)
	{
		updateUpgradeButton();
	}
}
