/*
 * Hands share content from a Fragment to social apps, email or web pages. The Twitter, LinkedIn,
 * Google+ and WhatsApp methods follow one pattern: build an ACTION_SEND intent, ask the package
 * manager which activities accept it, and pin the intent to the first package whose lowercase name
 * starts with the service's prefix. When no app matches, Twitter and LinkedIn switch to an
 * ACTION_VIEW of a web share URL, WhatsApp shows a toast and Google+ starts nothing. Facebook goes
 * through the SDK's ShareDialog, and email goes through a message/rfc822 intent.
 */
package com.quataza.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quataza.App;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SocialShareHelper {

  private static String imagePath = "/drawable/ld_share_image_bank";

  public static void shareToFacebook(Fragment fragment, String link, String imageLink, String title, String description) {
    ShareDialog shareDialog = new ShareDialog(fragment);
    // If the SDK reports that a link share can't be shown, the method returns without showing
    // anything.
    if (ShareDialog.canShow(ShareLinkContent.class)) {
      ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(title)
                .setContentUrl(Uri.parse(link)).setContentDescription(description).setImageUrl(Uri.parse(imageLink))
                .build();
      shareDialog.show(linkContent);
    }
  }

  public static void shareToTwitter(Fragment fragment, String link, String imageLink, String text) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
      final String appPackageName = fragment.getActivity().getPackageName();
      shareIntent.setType("image/*");

      boolean twitterApp = false;
      final List<ResolveInfo> matches = fragment.getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
      for (final ResolveInfo info : matches) {
          // The first hit in the returned order wins, and any package starting with com.twitter
          // qualifies. setPackage then sends the intent straight to that app without a chooser.
          if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
              shareIntent.setPackage(info.activityInfo.packageName);
              twitterApp = true;
              break;
          }
      }
      if (twitterApp) {
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageLink));
          shareIntent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
      } else {
          // No Twitter app installed: fall back to the web intent
          String strTweet = "https://twitter.com/intent/tweet?text=%s";
          String tweetUrl = String.format(strTweet, urlEncode(text + " " + link));
          Uri uri = Uri.parse(tweetUrl);
          shareIntent = new Intent(Intent.ACTION_VIEW, uri);
      }
    fragment.startActivity(shareIntent);
  }

  public static void shareToLinkedIn(Fragment fragment, String link, String imageLink, String text, String title) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    final String appPackageName = fragment.getActivity().getPackageName();
    shareIntent.setType("image/*");

    boolean linkedinApp = false;
    final List<ResolveInfo> matches = fragment.getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
    for (final ResolveInfo info : matches) {
      if (info.activityInfo.packageName.toLowerCase().startsWith("com.linkedin.android")) {
        shareIntent.setPackage(info.activityInfo.packageName);
        linkedinApp = true;
        break;
      }
    }
    if (linkedinApp) {
      shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + appPackageName + imagePath));
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    } else {
      // No LinkedIn app installed: fall back to the web share page
      String linkedInUrl = "https://www.linkedin.com/shareArticle?mini=true" + "&url="
              + SocialShareHelper.urlEncode(link) + "&title=" + title + "&summary="
              + text + "&source=" + "Watchpost";
      // The link goes through urlEncode, so a "?" or "&" inside it can't end the url parameter
      // early.
      Uri uri = Uri.parse(linkedInUrl);
      shareIntent = new Intent(Intent.ACTION_VIEW, uri);
    }
    fragment.startActivity(shareIntent);
  }

  public static void shareByEmail(Fragment fragment, String email, String title, Spanned content) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    // message/rfc822 narrows the chooser to apps that handle email messages.
    shareIntent.setType("message/rfc822");
    // EXTRA_EMAIL expects a String array. The recipient is left out entirely when email is null or
    // empty, so the client opens with no address.
    if (!TextUtils.isEmpty(email))
      shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    // The Spanned is stored as a CharSequence, so its styling can reach clients that render it.
    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
    fragment.startActivity(shareIntent);
  }

  public static void shareToGooglePlus(Fragment fragment, String imageLink, String text) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    final String appPackageName = fragment.getActivity().getPackageName();
    shareIntent.setType("image/*");

    boolean googleplusApp = false;
    final List<ResolveInfo> matches = fragment.getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
    for (final ResolveInfo info : matches) {
      if (info.activityInfo.packageName.toLowerCase().startsWith("com.google.android.apps.plus")) {
        googleplusApp = true;
        shareIntent.setPackage(info.activityInfo.packageName);
        break;
      }
    }
    // Without a matching app, nothing is started and no message is shown.
    if (googleplusApp) {
      shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageLink));
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      fragment.startActivity(shareIntent);
    }
  }

  public static void shareToWhatsApp(Fragment fragment, String text, String filePath) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    final String appPackageName = fragment.getActivity().getPackageName();
    shareIntent.setType("text/plain");

    boolean whatsappApp = false;
    // The query uses text/plain, so the app is found through its text share filter even when an
    // image is attached later.
    final List<ResolveInfo> matches = fragment.getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
    for (final ResolveInfo info : matches) {
      if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
        whatsappApp = true;
        shareIntent.setPackage(info.activityInfo.packageName);
        break;
      }
    }
    if (whatsappApp) {
      if (!TextUtils.isEmpty(filePath)) {
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
      }
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      fragment.startActivity(shareIntent);
    } else {
      Context context = App.getAppContext();
      Toast.makeText(context, context.getResources().getString(R.string.application_not_installed),
              Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Form-encodes with UTF-8 through URLEncoder, so spaces become "+" and reserved characters
   * become %XX; for example, "a b&c" becomes "a+b%26c".
   */
  private static String urlEncode(String pContent){
    try {
      return URLEncoder.encode(pContent, "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
      LogHelper.log("UTF-8 should always be supported: " + uee.toString());
      throw new RuntimeException("URLEncoder.encode() failed for " + pContent);
    }
  }

}
