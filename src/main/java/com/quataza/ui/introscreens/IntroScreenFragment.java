/*
 * Builds one page of the onboarding pager from the index passed to newInstance: index 0, 1 or 2
 * picks one of three layouts, and index 0 also slides its three hint texts in one after another.
 * After inflation it looks up the two action buttons and four page dots in whichever layout was
 * chosen, styles the dots for the page and wires both buttons to openMainActivity. That method
 * records that the intro was shown, opens the first screen class and finishes the host activity,
 * and the button pressed decides whether the offer extra goes into that intent.
 */
package com.quataza.ui.introscreens;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quataza.AppPrefs;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class IntroScreenFragment extends BaseFragment {

    /**
     * Page index read from the arguments in onCreateView; both the layout switch and updateDots
     * branch on it.
     */
    private int position;

    private View screenView;

    /**
     * Every layout chosen in onCreateView must contain these four dot views and both button ids,
     * since they are looked up on every page.
     */
    private TextView firstDot;
    private TextView secondDot;
    private TextView thirdDot;
    private TextView fourthDot;

    private View getStartedButton;
    private View continueWithAdsButton;

    /**
     * The index goes into the argument bundle rather than a field so the framework can hand it
     * back when it recreates the fragment.
     */
    public static IntroScreenFragment newInstance(int screenIndex) {

        IntroScreenFragment fragment = new IntroScreenFragment();

        Bundle args = new Bundle();

        args.putInt("screen_position", screenIndex);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every view creation, so a recreated fragment picks its layout again from the
        // stored argument.
        position = getArguments().getInt("screen_position");

        switch (position) {
            case 0:
                screenView = (ViewGroup) inflater.inflate(
                        com.quataza.websecurity.R.layout.intro_screen_layout_one, null);

                View hintOneText = screenView.findViewById(com.quataza.websecurity.R.id.onboarding1_text_1);
                View hintTwoText = screenView.findViewById(com.quataza.websecurity.R.id.onboarding1_text_2);
                View hintThreeText = screenView.findViewById(com.quataza.websecurity.R.id.onboarding1_text_3);

                // Start offsets are measured from now, so with a 600 ms duration the hints slide
                // in over 500–1100 ms, 2100–2700 ms and 3800–4400 ms, with gaps between them.
                slideInView(hintOneText, 500);
                slideInView(hintTwoText, 2100);
                slideInView(hintThreeText, 3800);

                break;
            case 1:
                screenView = (ViewGroup) inflater.inflate(
                        com.quataza.websecurity.R.layout.intro_screen_layout_two, null);
                break;
            case 2:
                screenView = (ViewGroup) inflater.inflate(
                        com.quataza.websecurity.R.layout.intro_screen_layout_three, null);
                break;
        }

        continueWithAdsButton = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.intro_continue_with_ads_button);
        getStartedButton = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.intro_lets_get_started_button);

        firstDot = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.btnDot1);
        secondDot = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.btnDot2);
        thirdDot = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.btnDot3);
        fourthDot = (TextView) screenView.findViewById(com.quataza.websecurity.R.id.btnDot4);

        updateDots();

        // Get started passes true, which adds the offer extra that MainActivity.handleIntentExtras
        // turns into the payment screen.
        getStartedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openMainActivity(true);
            }
        });

        // Continuing with ads passes false, so no offer extra is added and the main screen opens
        // without the payment screen.
        continueWithAdsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openMainActivity(false);
            }
        });

        return screenView;
    }

    /**
     * Loads a fresh animation for each call because each view gets its own start offset; the 600
     * ms set here replaces whatever duration the resource declares.
     */
    private void slideInView(View view, long offset) {

        Animation slideIn = AnimationUtils.loadAnimation(getContext(), com.quataza.websecurity.R.anim.slide_in_left);

        slideIn.setStartOffset(offset);
        slideIn.setDuration(600);

        view.startAnimation(slideIn);
    }

    private void openMainActivity(boolean shouldShowOfferDialog) {
        // The flag is saved before the activity is switched, so it is already stored when the
        // intro activity finishes.
        AppPrefs.getInstance().setPrefBoolean("display_intro_view", true);

        Intent main = new Intent(getActivity(),
                UiContext.getInstance().getResources().getFirstScreenClass());

        if (shouldShowOfferDialog) {
            // MainActivity only checks that this extra is non-empty, so the string value itself is
            // not read.
            main.putExtra("start_offer_dialog", "true");
        }

        main.putExtra("is_started_main_activity_from_onboarding_activity", false);

        startActivity(main);
        // Finishing the host removes the intro pages from the back stack, so pressing back on the
        // main screen does not return to them.
        getActivity().finish();
    }

    /**
     * Page 0 uses black for the current dot and gray for the rest, while pages 1 and 2 use white
     * for the current dot and half-transparent white for the rest; on page 1, for example, the
     * second dot is white and the others are half-transparent.
     */
    private void updateDots() {

        switch (position) {
            case 0:
                styleDot(firstDot, true, getResources().getColor(com.quataza.websecurity.R.color.black));
                styleDot(secondDot, false, getResources().getColor(com.quataza.websecurity.R.color.text_gray));
                styleDot(thirdDot, false, getResources().getColor(com.quataza.websecurity.R.color.text_gray));
                styleDot(fourthDot, false, getResources().getColor(com.quataza.websecurity.R.color.text_gray));
                break;
            case 1:
                styleDot(firstDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                styleDot(secondDot, true, getResources().getColor(com.quataza.websecurity.R.color.white));
                styleDot(thirdDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                styleDot(fourthDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                break;
            case 2:
                styleDot(firstDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                styleDot(secondDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                styleDot(thirdDot, true, getResources().getColor(com.quataza.websecurity.R.color.white));
                styleDot(fourthDot, false, getResources().getColor(com.quataza.websecurity.R.color.white_transparent_50));
                break;
        }
    }

    /**
     * The current dot is drawn at 10 sp and the others at 7 sp, so size as well as colour marks
     * the current page.
     */
    private void styleDot(TextView dot, boolean isSelected, int dotColor) {

        dot.setTextColor(dotColor);

        if (isSelected)
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        else
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
    }
}
