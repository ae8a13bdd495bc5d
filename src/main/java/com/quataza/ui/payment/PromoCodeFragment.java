/*
 * Lets the user enter a promo code, sends it to the server on a background thread and reacts to
 * the reply. A tap on submit hides the keyboard and checks that the field is not empty. It then
 * shows a blocking progress dialog and starts a RedeemTask, cancelling any earlier one. The task
 * hands the reply to the UI thread: a state of 0 schedules redeemRunnable five seconds later,
 * which syncs device info and then opens a thank-you screen or pops back; any other outcome shows
 * an error text. onPause cancels the running task and closes the dialog, and the task skips its UI
 * work when it is cancelled or the activity is gone.
 */
package com.quataza.ui.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.setup.LoadingDialogThread;
import com.quataza.network.request.PromoCodeRequest;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeFragment extends BaseFragment
{
	private EditText promoCodeInput;
	private TextView errorView, submitButton;

	private ProgressDialog progressDialog;
	private RedeemTask redeemTask;

	// refreshes the account state after a successful redeem, then leaves this screen
	private Runnable redeemRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			App.getDeviceInfo().sync(new CallbackTask.Callback<Void>(){
				@Override
				public void run(Void result, Exception exception)
				{
					onRedeemComplete(result, exception);
				}

				public void onRedeemComplete(Void result, Exception exception)
				{
					// If the freshly synced authorization reports PROMO_CODE_PROGRAM, the
					// thank-you screen replaces this one; any other program type just returns to
					// the previous screen. The progress dialog is closed after either branch.
					if(App.getMonitorAuthorization().getProgramType() == Authorization.ProgramType.PROMO_CODE_PROGRAM)
					{
						switchToFragment(ThankYouFragment.newInstance(), true);
					}
					else
					{
						popFragment();
					}

					hideProgress();
				}
			});
		}
	};

	/**
	 * The code may be null or empty, in which case the input field starts blank.
	 */
	public static PromoCodeFragment newInstance(String promoCode)
	{
		PromoCodeFragment fragment = new PromoCodeFragment();

		Bundle args = new Bundle();
		args.putString("promo_code", promoCode);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewTree = inflater.inflate(R.layout.add_promo_code_fragment, container, false);

		submitButton = (TextView)viewTree.findViewById(R.id.add_promo_submit);
		promoCodeInput = (EditText)viewTree.findViewById(R.id.add_promo_editText);
		errorView = (TextView)viewTree.findViewById(R.id.add_promo_error_text);
		errorView.setVisibility(View.GONE);

		Bundle arguments = getArguments();

		// Fragments built through newInstance always carry this bundle; the key may still hold
		// null, which TextUtils.isEmpty treats as empty.
		String promoCode = arguments.getString("promo_code");

		if(!TextUtils.isEmpty(promoCode))
		{
			promoCodeInput.setText(promoCode);
		}

		// The dialog cannot be cancelled, so the user cannot dismiss it while a redeem is running;
		// only hideProgress closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getActivity().getResources().getString(R.string.progress_dialog_loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				InputMethodManager inputManager = (InputMethodManager)getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

				// The keyboard is closed before validation, on both the valid and the invalid
				// path.
				inputManager.hideSoftInputFromWindow(promoCodeInput.getWindowToken(), 0);

				if(isInputValid())
				{
					Analytics.getInstance().logPromoCodeScreen("apply");
					startRedeem();
				}
				else
				{
					// show error
					errorView.setText(R.string.promo_code_error_missing);
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});

		TextView back = (TextView)viewTree.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canPop();
            }
        });

		return viewTree;
	}

	/**
	 * Only an empty field is rejected; the text is not trimmed, so a single space counts as valid
	 * and is sent as the code.
	 */
	private boolean isInputValid()
	{
		if(!TextUtils.isEmpty(promoCodeInput.getText().toString()))
		{
			return true;
		}

		return false;
	}

	private void startRedeem()
	{
		showProgress();

		// Any earlier task is cancelled, so only the newest task's reply updates the screen; the
		// dialog is shown first and stays up across the swap.
		cancelRedeem();

		redeemTask = new RedeemTask(getActivity());
		redeemTask.start();
	}

	private void cancelRedeem()
	{
		if(redeemTask != null)
		{
			redeemTask.cancel();
			redeemTask = null;
		}
	}

	/**
	 * Shows errorView with whatever text it currently holds, either the layout default or the last
	 * message set.
	 */
	private void showErrorState()
	{
		// show error
		errorView.setVisibility(View.VISIBLE);

		hideProgress();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Analytics.getInstance().logPromoCodeScreen("open");
	}

	@Override
	public void onPause()
	{
		// Cancelling before super.onPause means a task that finishes later sees isCancelled() and
		// skips its UI updates.
		cancelRedeem();
		hideProgress();

		super.onPause();
	}

	@Override
	public boolean canPop()
	{
		Analytics.getInstance().logPromoCodeScreen("close");
		Bundle arguments = getArguments();

		if(arguments != null)
		{
			String promoCode = arguments.getString("promo_code");
		}

		popFragment();

		return true;
	}

	/**
	 * The isShowing checks make repeated show and hide calls harmless, since several result paths
	 * call hideProgress.
	 */
	private void showProgress()
	{
		if(!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void hideProgress()
	{
		if(progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * States 1 and 2 put the entered code into the message; for example, state 2 with code ABC
	 * gives the not-active message naming ABC. State 3 uses a fixed message, and null or any other
	 * value shows errorView with its previous text. The progress dialog is left for the caller to
	 * close.
	 */
	private void showRedeemError(Integer state, String promocode)
	{
		if(state == null)
		{
			errorView.setVisibility(View.VISIBLE);
		}
		else
		{
			switch(state)
			{
				case 1:
				errorView.setText(String.format(getActivity().getResources().
						getString(R.string.promo_code_error_invalid), promocode));
						
				errorView.setVisibility(View.VISIBLE);
				break;
				
				case 2:
				errorView.setText(String.format(getActivity().getResources().
						getString(R.string.promo_code_error_not_active), promocode));

				errorView.setVisibility(View.VISIBLE);
				break;
				
				case 3:
				errorView.setText(getActivity().getResources().
						getString(R.string.promo_code_error_no_redeem_left));
						
				errorView.setVisibility(View.VISIBLE);
				break;

				default:
				errorView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private class RedeemTask extends LoadingDialogThread
	{
		private PromoCodeRequest redeemRequest;

		public RedeemTask(Context context)
		{
			super(context, false);

			// The code is read here on the UI thread when the task is built, so the request uses
			// the text present at the tap.
			redeemRequest = new PromoCodeRequest(getActivity(), promoCodeInput.getText().toString());
		}

		@Override
		public void run()
		{
			// Blocks this background thread; the response and result code are read afterwards on
			// the UI thread.
			redeemRequest.call();

			// getActivity() returns null once the fragment is detached; the reply is then dropped
			// instead of posted.
			if(!isCancelled() && getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JSONObject response = redeemRequest.getResponse();
							int responseResultCode = redeemRequest.getResultCode();

							// Only an HTTP 200 reply with a body is parsed; any other code or a
							// null response shows the generic error.
							if(response != null && responseResultCode == 200)
							{
								// A state of 0 means success; a missing state gives the generic
								// error, and any other value gives a specific message.
								Integer redeemState = JsonUtils.getIntOrNull(response, "state");
									
								if(redeemState == null)
								{
									showErrorState();
									return;
								}
								else if(redeemState != 0)
								{
									showRedeemError(redeemState, promoCodeInput.getText().toString());
									hideProgress();
									return;
								}
								Integer rewardDays = JsonUtils.getIntOrNull(response, "promo_code_reward_days");
								String redeemProgram = JsonUtils.getStringOrNull(response, "promo_code_subscription");
									
								// Analytics are logged only when both reward fields are present,
								// with the code in lower case; the redeem goes on either way.
								if(!TextUtils.isEmpty(redeemProgram) && rewardDays != null)
								{
									Analytics.getInstance().logPromoCode(
										redeemProgram, promoCodeInput.getText().toString().toLowerCase(), rewardDays);
								}
									
								// Waits 5000 ms before syncing while the progress dialog stays up.
								// The Handler is created on the UI thread, so redeemRunnable also
								// runs there.
								new Handler().postDelayed(redeemRunnable, 5000);
							}
							else
							{
								showErrorState();
							}
						}
						catch(JSONException exception)
						{
							// A JSONException here is reported as a generic error.
							exception.printStackTrace();
							showErrorState();
						}
					}
				});
			}
		}
	}
}
