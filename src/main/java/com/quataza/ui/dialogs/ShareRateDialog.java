/*
 * Presents a share-and-rate screen whose header image is chosen at random between two variants.
 * The chosen label is attached to every analytics event the dialog logs. The arguments carry where
 * the dialog was shown from ("dialog_show_after") and whether the user opened it. The first
 * selects alert-specific or general share texts from remote config. The second decides whether a
 * click records the dialog as shown in app preferences. All six share icons, the rate button and
 * the close icon feed one onClick, which logs the choice, launches the matching share or store
 * intent, and then dismisses.
 */
package com.quataza.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.quataza.analytics.Analytics;
import com.quataza.AppPrefs;
import com.quataza.RemoteConfig;
import com.quataza.ui.share.SocialShareHelper;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogui.BaseDialogFragment;

import java.util.Random;

public class ShareRateDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView together with the header image and read by onClick, so logged events
     * carry the label of the image actually shown.
     */
    private String shareTitle = "";
    /**
     * Passed to every share target except mail. WhatsApp gets it appended to the body after a
     * space.
     */
    private String shareUrl = "http://invite.example/get-app";

    /**
     * Both values go into the arguments Bundle, so they survive fragment recreation. A showAfter
     * of "alert" switches onClick to the alert variants of the share texts.
     */
    public static ShareRateDialog newInstance(boolean openedByUser, String showAfter) {
        ShareRateDialog dialog = new ShareRateDialog();
        Bundle args = new Bundle();
        args.putString("dialog_show_after", showAfter);
        args.putBoolean("opened_by_user", openedByUser);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = inflater.inflate(R.layout.share_rate_dialog2, container, false);

        ImageView iv = (ImageView) contentView.findViewById(R.id.rateshare_title);

        // The coin is flipped on every view creation, so a rebuilt view can show the other
        // variant. The label chosen here goes into the "Received" event below and into every later
        // click event.
        if (new Random().nextBoolean()) {
            iv.setImageResource(R.drawable.rateshare_title);
            shareTitle = "Title with bubbles";
        } else {
            iv.setImageResource(R.drawable.rateshare_title2);
            shareTitle = "Title with v";
        }

        String showAfter = getArguments().getString("dialog_show_after");
        Analytics.getInstance().logRateScreen("Received", showAfter, shareTitle);
        // Every icon and the button share this fragment as their click handler. onClick tells them
        // apart by view id.
        ImageView imageView = (ImageView) contentView.findViewById(R.id.facebokShare);
        imageView.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.googleShare);
        imageView.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.twitterShare);
        imageView.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.linkedinShare);
        imageView.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.whatsupShare);
        imageView.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.mailShare);
        imageView.setOnClickListener(this);

        Button button = (Button) contentView.findViewById(R.id.btnRate);
        button.setOnClickListener(this);

        imageView = (ImageView) contentView.findViewById(R.id.imageView_close);
        imageView.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Read once before the switch. The local shareSubject is passed on only by the Facebook
        // and LinkedIn branches.
        String showAfter = getArguments().getString("dialog_show_after");
        String shareSubject = RemoteConfig.getInstance().getShareSubject();

        // Any click, close included, sets the shown flag when the dialog was not opened by the
        // user. A user-opened dialog leaves the flag untouched here.
        if (!getArguments().getBoolean("opened_by_user")) {
            AppPrefs.getInstance().setPrefBoolean("showed_rate_and_share_dialog", true);
        }
        switch (v.getId()) {
            case R.id.mailShare:
                Analytics.getInstance().logRateScreenShare("share", showAfter, "mail", shareTitle);
                // Mail goes to an empty recipient, and the remote HTML body is turned into styled
                // text by Html.fromHtml. This branch adds no share link.
                SocialShareHelper.shareByEmail(this, "",  RemoteConfig.getInstance().getShareSubject(), Html.fromHtml(RemoteConfig.getInstance().getShareMailBody()));
                break;
            // Close only logs an event. The dismiss after the switch does the actual closing.
            case R.id.imageView_close:
                Analytics.getInstance().logRateScreen("close", showAfter, shareTitle);
                break;
            case R.id.googleShare: {
                Analytics.getInstance().logRateScreenShare("share", showAfter, "google+", shareTitle);
                String shareBody = "";
                // TextUtils.equals accepts null, so a missing showAfter falls through to the
                // general body.
                if (TextUtils.equals(showAfter, "alert")) {
                    shareBody = RemoteConfig.getInstance().getShareGoogleBodyAlert();
                } else {
                    shareBody = RemoteConfig.getInstance().getShareGoogleBody();
                }
                SocialShareHelper.shareToGooglePlus(this, shareUrl, shareBody);
                break;
            }
            case R.id.facebokShare: {
                Analytics.getInstance().logRateScreenShare("share", showAfter, "facebook", shareTitle);
                String shareBody = "";
                String shareImageUrl = "";
                // The image link is chosen together with the body, so the alert variant shares its
                // own picture.
                if (TextUtils.equals(showAfter, "alert")) {
                    shareBody = RemoteConfig.getInstance().getShareFacebookBodyAlert();
                    shareImageUrl = "https://media.example/uploads/share-after-alert.png";
                } else {
                    shareBody = RemoteConfig.getInstance().getShareFacebookBody();
                    shareImageUrl = "https://media.example/uploads/share-after-account.png";
                }
                SocialShareHelper.shareToFacebook(this, shareUrl, shareImageUrl, shareSubject, shareBody);
                break;
            }
            case R.id.twitterShare: {
                Analytics.getInstance().logRateScreenShare("share", showAfter, "twitter", shareTitle);
                // Builds an android.resource URI to a bundled drawable from this app's package
                // name, so the image resolves from the app's own resources.
                String shareImageUrl = "android.resource://" + getActivity().getPackageName() + "/drawable/ld_share_image_bank";
                String shareBody = "";
                if (TextUtils.equals(showAfter, "alert")) {
                    shareBody = RemoteConfig.getInstance().getShareTwitterBodyAlert();
                } else {
                    shareBody = RemoteConfig.getInstance().getShareTwitterBody();
                }
                SocialShareHelper.shareToTwitter(this, shareUrl, shareImageUrl, shareBody);
                break;
            }
            case R.id.linkedinShare: {
                Analytics.getInstance().logRateScreenShare("share", showAfter, "linkedin", shareTitle);
                String shareImageUrl = "android.resource://" + getActivity().getPackageName() + "/drawable/ld_share_image_bank";
                String shareBody = "";
                if (TextUtils.equals(showAfter, "alert")) {
                    shareBody = RemoteConfig.getInstance().getLinkedinShareBodyAlert();
                } else {
                    shareBody = RemoteConfig.getInstance().getLinkedinShareBody();
                }
                SocialShareHelper.shareToLinkedIn(this, shareUrl, shareImageUrl, shareBody, shareSubject);
                break;
            }
            case R.id.whatsupShare: {
                Analytics.getInstance().logRateScreenShare("share", showAfter, "whatsup", shareTitle);
                String shareBody = "";
                if (TextUtils.equals(showAfter, "alert")) {
                    shareBody = RemoteConfig.getInstance().getShareWhatsappBodyAlert();
                } else {
                    shareBody = RemoteConfig.getInstance().getShareWhatsappBody();
                }
                // Body and link are joined with a space into a single text. The second argument is
                // left empty.
                SocialShareHelper.shareToWhatsApp(this, shareBody + " " + shareUrl, "");
                break;
            }
            case R.id.btnRate: {
                Analytics.getInstance().logRateScreen("rate", showAfter, shareTitle);
                // Opens the store page by package id. The market: scheme needs an installed store
                // app. If no activity handles it, the ActivityNotFoundException is caught and the
                // same page opens over http instead.
                final String appPackageName = "com.example.securityapp";
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            }
        }
        // Every click ends in dismiss, including clicks that just launched an external share or
        // store activity.
        dismiss();
    }
}
