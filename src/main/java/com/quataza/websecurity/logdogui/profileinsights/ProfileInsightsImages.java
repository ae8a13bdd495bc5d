/*
 * Picks the illustration for a profile insight from its type, its subtype and whether something
 * suspicious was found, and sets it on the given view. Types are tested in order with
 * TextUtils.equals, which accepts null strings. The subtype is checked only when no type matched,
 * and if nothing matches, the view keeps whatever image it already had.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.text.TextUtils;
import android.widget.ImageView;

import com.quataza.websecurity.logdogui.AppResources;

public class ProfileInsightsImages {
    public static void setInsightImage(final boolean foundSuspicious, final String notificationType, final String notificationSubtype, final ImageView imageView) {
        if (TextUtils.equals(notificationType, "location")) {
            imageView.setImageResource(AppResources.Drawable.profile_insights_location);
        } else if (TextUtils.equals(notificationType, "device")) {
            imageView.setImageResource(AppResources.Drawable.profile_insights_device);
        } else if (TextUtils.equals(notificationType, "filters")) {
            if (foundSuspicious) {
                imageView.setImageResource(AppResources.Drawable.profile_insights_with_filters);
            } else {
                imageView.setImageResource(AppResources.Drawable.profile_insights_without_filters);
            }
        } else if (TextUtils.equals(notificationType, "recovery")) {
            if (foundSuspicious) {
                imageView.setImageResource(AppResources.Drawable.profile_insights_without_recovery);
            } else {
                imageView.setImageResource(AppResources.Drawable.profile_insights_with_recovery);
            }
        } else if (TextUtils.equals(notificationType, "data_breach")) {
            if (foundSuspicious) {
                imageView.setImageResource(AppResources.Drawable.profile_insights_pawned);
            } else {
                imageView.setImageResource(AppResources.Drawable.profile_insights_not_pawned);
            }
        } else if (TextUtils.equals(notificationType, "third_party_apps")
                || TextUtils.equals(notificationType, "no_pha_found")
                || TextUtils.equals(notificationType, "new_apps_installed")) {
            imageView.setImageResource(AppResources.Drawable.profile_insights_third_party_apps);
        } else if (TextUtils.equals(notificationType, "credit_card_not_found")) {
            imageView.setImageResource(AppResources.Drawable.profile_insights_credit_card_not_found);
        } else if (TextUtils.equals(notificationSubtype, "content")) {
            if (foundSuspicious) {
                imageView.setImageResource(AppResources.Drawable.profile_insights_content_found);
            } else {
                imageView.setImageResource(AppResources.Drawable.profile_insights_content_not_found);
            }
        }
    }
}
