/*
 * Runs a swipeable intro: onCreate inflates the pager layout, setupPager attaches an
 * IntroPagerAdapter and binds the dots and footer buttons, and a PageChangeListener is then
 * registered on the pager. showPage switches which dot is drawn white and, on the third page,
 * swaps Next and Skip for the get-started button. completeIntro records a preference flag, hides
 * the footer, starts MainActivity and finishes this activity. showPage and completeIntro are
 * package-private, and each listener class is constructed with this activity.
 */
package com.quataza.ui.introscreens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quataza.Prefs;
import com.quataza.util.FontHelper;
import com.quataza.util.FontStyle;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.websecurity.R;

public class IntroScreensViewPagerStyleActivityFragment extends FragmentActivity {

	public static int pageCount = 4;

	ViewPager pager;
	private IntroPagerAdapter adapter;

	private ImageButton firstDot, secondDot, thirdDot;
	LinearLayout footer;
	private Button nextButton;
	private Button skipButton;
	private Button getStartedButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_pager);

		this.setupPager();
		// Runs after setupPager because the pager field is null until setupPager looks it up.
		this.addPageListener();
	}

	private void setupPager() {
		this.footer = (LinearLayout) findViewById(R.id.footer);
		this.pager = (ViewPager) this.findViewById(R.id.viewPager);

		this.adapter = new IntroPagerAdapter(this, this
				.getApplicationContext(), this.getSupportFragmentManager());
		this.pager.setAdapter(this.adapter);

		// Starts on the first page, which matches the dot state that bindViews sets.
		this.pager.setCurrentItem(0);

		// Buttons must be bound here, before any page change can reach showPage and use them.
		this.bindViews();
	}

	private void addPageListener() {
		this.pager.setOnPageChangeListener(new PageChangeListener(this));
	}

	final void showPage(final int index) {
		// An index other than 0, 1 or 2 matches no case and leaves the dots and buttons unchanged.
		switch (index) {
		case 0:
			this.styleDot(this.firstDot, "1", 40, 40);
			this.styleDot(this.secondDot, null, 20, 20);
			this.styleDot(this.thirdDot, null, 20, 20);

			this.nextButton.setVisibility(View.VISIBLE);
			this.skipButton.setVisibility(View.VISIBLE);
			this.getStartedButton.setVisibility(View.GONE);
			break;

		case 1:
			this.styleDot(this.firstDot, null, 40, 40);
			this.styleDot(this.secondDot, "2", 20, 20);
			this.styleDot(this.thirdDot, null, 20, 20);

			this.nextButton.setVisibility(View.VISIBLE);
			this.skipButton.setVisibility(View.VISIBLE);
			this.getStartedButton.setVisibility(View.GONE);
			break;

		// On the third page get-started is the only footer button left visible.
		case 2:
			this.styleDot(this.secondDot, null, 40, 40);
			this.styleDot(this.firstDot, null, 20, 20);
			this.styleDot(this.thirdDot, "3", 20, 20);

			this.nextButton.setVisibility(View.GONE);
			this.skipButton.setVisibility(View.GONE);
			this.getStartedButton.setVisibility(View.VISIBLE);
			break;
		}

	}

	private void bindViews() {
		this.firstDot = (ImageButton) findViewById(R.id.btnDot1);
		this.secondDot = (ImageButton) findViewById(R.id.btnDot2);
		this.thirdDot = (ImageButton) findViewById(R.id.btnDot3);
		// Repeats showPage(0)'s dot state so the first page is styled before any page-change event
		// arrives.
		this.styleDot(this.firstDot, "1", 40, 40);
		this.styleDot(this.secondDot, null, 20, 20);
		this.styleDot(this.thirdDot, null, 20, 20);

		final LinearLayout btnGroup = (LinearLayout) this
				.findViewById(R.id.footer);
		// The light typeface goes on the whole footer first, and the three buttons below then
		// override it with bold, so this order matters.
		FontHelper.applyTypeface(btnGroup, FontStyle.LIGHT);

		this.nextButton = (Button) findViewById(R.id.btnNext);
		this.nextButton.setTypeface(FontHelper.getTypeface(this, FontStyle.BOLD));

		this.skipButton = (Button) findViewById(R.id.btnSkip);
		this.skipButton.setTypeface(FontHelper.getTypeface(this, FontStyle.BOLD));

		this.getStartedButton = (Button) findViewById(R.id.btnLetGetStarted);
		this.getStartedButton.setTypeface(FontHelper.getTypeface(this, FontStyle.BOLD));

		this.skipButton.setOnClickListener(new SkipClickListener(this));
		this.getStartedButton.setOnClickListener(new GetStartedClickListener(
				this));
		this.nextButton.setOnClickListener(new NextClickListener(this));

	}

	final void completeIntro() {
		// Stores true under display_intro_view before leaving the intro.
		Prefs.putBoolean("display_intro_view", true);
		this.footer.setVisibility(View.GONE);
		this.startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the intro from the back stack, so Back from MainActivity does not
		// return here.
		this.finish();
	}

	// A dot with text is the active one and is drawn white; the size arguments are unused.
	private void styleDot(ImageButton button, String text, int width,
			int height) {
		if (text == null) {
			button.setImageResource(R.drawable.circle_blue);
		} else {
			button.setImageResource(R.drawable.circle_white);
		}

	}
}
