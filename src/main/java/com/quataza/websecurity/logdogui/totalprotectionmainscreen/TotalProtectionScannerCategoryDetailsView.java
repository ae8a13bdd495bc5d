/*
 * A RelativeLayout that narrates a scan one category at a time, using a fading title switcher, a
 * growing list of detail lines and a risk badge that flies to the matching category icon. A caller
 * supplies the category data and a listener, then calls setCategoryProgress repeatedly. The list
 * grows with progress, and at 100 a step posted 2500 ms later swaps the title, hides the list,
 * fades the badge in and animates it toward the category's badgePoint. When the flight ends the
 * listener is told, and reset returns everything to the start.
 */
package com.quataza.websecurity.logdogui.totalprotectionmainscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.views.CircularTextView;

import java.util.ArrayList;
import java.util.List;

public class TotalProtectionScannerCategoryDetailsView extends RelativeLayout {
    private TextSwitcher titleSwitcher;
    private RecyclerView recyclerView;
    private CircularTextView riskBadge;
    /**
     * Holds only the detail lines revealed so far for the current category.
     */
    private TotalProtectionScannerCategoryDetailsView.CategoryAdapter adapter;
    /**
     * Supplied by the caller: findCategory searches it, and its size decides when all categories
     * are finished.
     */
    private ArrayList<ScannerCategoryData> scannerCategories;

    /**
     * The category from the last setCategoryProgress call; a different category clears the list
     * and hides the badge.
     */
    private AvailableMonitor.MonitorCategory currentCategory;

    private CategoryListener listener;
    /**
     * Categories that have already reached 100, so each finish sequence is scheduled only once per
     * category until reset.
     */
    private ArrayList<AvailableMonitor.MonitorCategory> finishedCategories;

    public TotalProtectionScannerCategoryDetailsView(Context context) {
        super(context);
        init(context, null);
    }

    public TotalProtectionScannerCategoryDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TotalProtectionScannerCategoryDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.total_protection_scanner_details_view_layout, this);

        // Both switcher animations last 400 ms, so a title change cross-fades.
        final AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(400);

        final AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(400);

        titleSwitcher = (TextSwitcher) findViewById(AppResources.Id.scanner_details_title_text);

        // The factory builds the TextViews that the switcher alternates between; each setText
        // writes to the hidden one and swaps them.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_details_title));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                return textView;
            }
        });

        titleSwitcher.setInAnimation(showAnimation);
        titleSwitcher.setOutAnimation(hideAnimation);

        recyclerView = (RecyclerView) findViewById(AppResources.Id.scanner_details_recycler_view);

        riskBadge = (CircularTextView) findViewById(AppResources.Id.category_details_num_of_risks_icon);
        // The badge starts hidden and appears only in the finish sequence.
        riskBadge.setVisibility(View.GONE);
        riskBadge.setTextColor(context.getResources().getColor(AppResources.Color2.category_icon_badge_text_color));

        // Initialize the adapter.
        adapter = new CategoryAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        // The default animator animates the notifyItemInserted calls made as lines are added.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // This list must exist before the first setCategoryProgress call, which reads it.
        finishedCategories = new ArrayList<>();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Set the data to show for every category.
     *
     * @param categories List of categories, each with its details.
     */
    public void setScannerCategoriesDetailsDataArrayList(ArrayList<ScannerCategoryData> categories) {
        // The list is stored by reference, so later changes made by the caller affect lookups and
        // the all-finished count.
        this.scannerCategories = categories;
    }

    /**
     * Reset to initial state.
     */
    public void reset() {
        // Clears the title, the list and the finished set, so every category can report its finish
        // again.
        titleSwitcher.setText("");
        adapter.clearItems();
        finishedCategories.clear();
        currentCategory = null;
        // clearAnimation stops a badge fade-in that is still running before the badge is hidden.
        riskBadge.clearAnimation();
        riskBadge.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private ScannerCategoryData findCategory(AvailableMonitor.MonitorCategory category) {
        for (ScannerCategoryData categoryData : scannerCategories) {
            // Matches by identity, which is correct for enum constants; returns the first match,
            // or null if the category is not in the list.
            if (categoryData.category == category) {
                return categoryData;
            }
        }

        return null;
    }

    /**
     * Set the progress within a category.
     *
     * @param category The category that is currently being scanned.
     * @param progress The current progress in the category section.
     */
    public void setCategoryProgress(final AvailableMonitor.MonitorCategory category, int progress) {
        // Switching categories throws away the previous category's lines and badge; the first
        // call, when currentCategory is null, skips this.
        if (currentCategory != null && category != currentCategory) {
            riskBadge.setVisibility(View.GONE);
            adapter.clearItems();
            recyclerView.setVisibility(View.VISIBLE);
        }

        currentCategory = category;
        final ScannerCategoryData currentCategoryData = findCategory(category);

        // A category missing from the supplied data is recorded as current but otherwise ignored.
        if (currentCategoryData != null) { // Found the category
            // Each detail covers an equal share of 100. With 4 details the step is 25, so progress
            // 60 shows 2 items and 100 shows all 4; a category without details shows none.
            int itemCount = progress * currentCategoryData.details.size() / 100;
            // The loop starts from the current row count, so repeating the same progress or a
            // lower one adds nothing, and lines already shown stay.
            for (int i = adapter.getItemCount(); i < itemCount; i++) {
                String item = currentCategoryData.details.get(i);
                adapter.addItem(item);
                // Scroll to the bottom of the list to reveal the last item added.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }

            // Only a progress of exactly 100 starts the finish sequence; any other value updates
            // the in-progress title instead.
            if (progress == 100) { // Section finished
                if (!finishedCategories.contains(currentCategory)) { // We didn't report this finish yet
                    finishedCategories.add(currentCategory);
                    // The ordinal is captured now, so the delayed code reports this category even
                    // if currentCategory has changed by then.
                    final int listenerCategoryIndex = currentCategory.ordinal();
                    // new Handler() binds to the calling thread's Looper, so this must be called
                    // on a thread that has one; the posted step runs 2500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final String titleFinishedText;

                            // count chooses between the with-risk and no-risk title templates, and
                            // each is formatted with the category title.
                            if (currentCategoryData.count > 0) {
                                titleFinishedText = String.format(getContext().getString(AppResources.StringIds.scanner_category_details_title_finished_with_risk), currentCategoryData.title);
                            } else {
                                titleFinishedText = String.format(getContext().getString(AppResources.StringIds.scanner_category_details_title_finished_no_risk), currentCategoryData.title);
                            }

                            titleSwitcher.setText(titleFinishedText);
                            recyclerView.setVisibility(View.GONE);
                            // The list is emptied while it is hidden, so the next category starts
                            // with no lines.
                            adapter.clearItems();

                            // Update the badge
                            updateRiskBadge(currentCategoryData.count);

                            // Reveal the badge by fading in
                            AlphaAnimation showBadgeAnimation = new AlphaAnimation(0, 1);
                            showBadgeAnimation.setDuration(500);
                            showBadgeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The badge is made visible when the fade starts, since it has
                                    // been GONE until now.
                                    riskBadge.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Remember the badge position to restore it after flying.
                                    final float badgeX = riskBadge.getX();
                                    final float badgeY = riskBadge.getY();

                                    // The badge's screen position after the fade, compared with
                                    // the target badgePoint, gives the distance to fly.
                                    int[] loc = new int[2];
                                    riskBadge.getLocationOnScreen(loc);

                                    // For example, a badge at screen (300, 900) with a target of
                                    // (120, 200) gives relX -180 and relY -700.
                                    float relX = currentCategoryData.badgePoint.x - loc[0];
                                    float relY = currentCategoryData.badgePoint.y - loc[1];

                                    // Move the badge to the screen location of the current category badge.
                                    riskBadge.animate().
                                            translationXBy(relX).
                                            translationY(relY).
                                            setDuration(1000).
                                            setStartDelay(200).
                                            setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);

                                                    // Now that we flew to the destination, hide the badge and reset its position.
                                                    riskBadge.setVisibility(View.GONE);
                                                    // setX and setY adjust the translation to reach the
                                                    // saved coordinates, which puts the badge back where
                                                    // it was before the flight.
                                                    riskBadge.setX(badgeX);
                                                    riskBadge.setY(badgeY);

                                                    // Mark the category for finished flying
                                                    listener.onCategoryFinished(AvailableMonitor.MonitorCategory.values()[listenerCategoryIndex]);

                                                    // The last category finished flying, report it
                                                    if (finishedCategories.size() == scannerCategories.size()) {
                                                        listener.onAllCategoriesFinished();
                                                    }
                                                }
                                            }).start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // Starting the fade calls onAnimationStart, which shows the badge; the
                            // flight then begins in onAnimationEnd.
                            riskBadge.startAnimation(showBadgeAnimation);
                        }
                    }, 2500);

                }
            } else {
                // Below 100, the title shows the in-progress wording for the current category.
                titleSwitcher.setText(String.format(getContext().getString(AppResources.StringIds.scanner_category_details_title), currentCategoryData.title));
            }
        }
    }

    private void updateRiskBadge(int count) {
        // Same rule as the category icon badge: a positive count shows the number on the risks
        // color, and zero or less shows a check mark on the protected color.
        riskBadge.setText(count > 0 ? Integer.toString(count) : "✓");
        riskBadge.setSolidColor(count > 0 ? getContext().getResources().getColor(AppResources.Color2.category_icon_badge_bg_risks_color) : getContext().getResources().getColor(AppResources.Color2.category_icon_badge_bg_protected_color));
    }

    /**
     * Adapter over a list of distinct strings; the outer view adds and clears lines, and the
     * RecyclerView binds each one to a row.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        public List<String> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns the ItemViewHolder built by
            // createItemHolder.
            bindItem((TotalProtectionScannerCategoryDetailsView.CategoryAdapter.ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void clearItems() {
            items.clear();
            // A full refresh is used because the removed range is not reported item by item.
            notifyDataSetChanged();
        }

        public void addItem(String item) {
            // Duplicates are ignored: adding the same line twice leaves one row and sends no
            // insert notice.
            if (!items.contains(item)) {
                items.add(item);
                // Only the new last position is reported, so the item animator animates just that
                // row.
                notifyItemInserted(items.size() - 1);
            }
        }

        /**
         * Holds the text view of a single row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public ItemViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(AppResources.Id.scanner_details_item);
            }
        }

        /**
         * Handle the creation of a new holder (row) for the adapter
         */
        public TotalProtectionScannerCategoryDetailsView.CategoryAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflate the layout for the row.
            View mainView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources.Layout.total_protection_scanner_details_item_layout, parent, false);
            // Create the holder and return it.
            TotalProtectionScannerCategoryDetailsView.CategoryAdapter.ItemViewHolder holder = new TotalProtectionScannerCategoryDetailsView.CategoryAdapter.ItemViewHolder(mainView);

            return holder;
        }

        /**
         * Handle the binding of our model holder for the adapter.
         *
         * @param holder   The holder after its creation.
         * @param position The index of the current row's item in the list of items.
         */
        public void bindItem(TotalProtectionScannerCategoryDetailsView.CategoryAdapter.ItemViewHolder holder,
                             int position) {
            // Get the text for the current row.
            String item = items.get(position);

            // Set the label with the text.
            holder.label.setText(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Callbacks that run when a badge flight ends.
     */
    public interface CategoryListener {
        /**
         * Receives the category whose badge flight just ended.
         */
        void onCategoryFinished(AvailableMonitor.MonitorCategory category);

        /**
         * Called after a flight that ends while the finished count equals the number of supplied
         * categories.
         */
        void onAllCategoriesFinished();
    }
}
