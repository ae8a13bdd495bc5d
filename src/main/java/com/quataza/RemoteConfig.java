/*
 * Keeps remotely delivered texts and settings in a lazily created singleton. applyConfig takes a
 * server JSON object and writes each recognized field into AppPrefs. It then rebuilds the matching
 * in-memory fields from those preferences, falling back to built-in or resource defaults when a
 * stored value is empty. A response carrying need_update skips all storing and instead calls
 * showUpdatePrompt on each registered UpdateRequestListener. Banner messages are kept as a list of
 * DogMessage entries, and stored HTML is used only after SignatureVerifier accepts it.
 */
package com.quataza;

import android.text.TextUtils;

import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.CommonTag;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.SignatureVerifier;
import com.quataza.websecurity.logdogui.update.UpdateRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters return snapshots that only the load methods refresh, so a value written to AppPrefs
 * elsewhere is not seen until the matching save or load method runs again.
 */
public class RemoteConfig implements CommonTag {
  /**
   * The single shared instance, built by the first getInstance call; nothing in this class resets
   * it.
   */
  private static RemoteConfig instance = null;

  /**
   * One banner entry: markup text plus an interval value, both fixed at construction. As a
   * non-static inner class, each instance keeps a reference to its enclosing RemoteConfig.
   */
  public class DogMessage {
    private String data;
    private int interval;

    public DogMessage(String data, int interval) {
      this.data = data;
      this.interval = interval;
    }

    public String getData() {
      return data;
    }

    public int getInterval() {
      return interval;
    }
  }

  /**
   * These defaults are read from app resources during class initialization, so App.getAppContext()
   * must already return a usable context the first time RemoteConfig is touched. The load methods
   * fall back to them when the matching preference is empty.
   */
  public static final String shareBodyTextDefault = App.getAppContext().getResources().getString(R.string.share_body_text_default);
  public static final String inviteFriendsAndWin = App.getAppContext().getResources().getString(R.string.invite_friends_and_win);
  public static final String cpShareOgTitleDefault = App.getAppContext().getResources().getString(R.string.cp_invite_og_title);
  public static final String cpShareOgDescDefault = App.getAppContext().getResources().getString(R.string.cp_invite_og_desc);
  public static final String cpShareOgImgDefault = App.getAppContext().getResources().getString(R.string.cp_invite_og_img);
  public static final String cpShareMailSubjectDefault = App.getAppContext().getResources().getString(R.string.cp_share_mail_subject);
  public static final String cpShareMailBodyHtmlDefault = App.getAppContext().getResources().getString(R.string.cp_share_mail_body_html);
  public static final String cpShareFacebookImgUrlDefault = App.getAppContext().getResources().getString(R.string.cp_share_facebook_img_url);
  public static final String cpShareFacebookTitleDefault = App.getAppContext().getResources().getString(R.string.cp_share_facebook_title);
  public static final String cpShareFacebookDescriptionDefault = App.getAppContext().getResources().getString(R.string.cp_share_facebook_description);
  public static final String cpShareWhatsappTextDefault = App.getAppContext().getResources().getString(R.string.cp_share_whatsapp_text);
  public static final String cpShareTwitterTextDefault = App.getAppContext().getResources().getString(R.string.cp_share_twitter_text);
  public static final String cpShareExternalTextDefault = App.getAppContext().getResources().getString(R.string.cp_share_external_text);
  /**
   * Cached cp invite values, filled by loadCpInviteValues from AppPrefs or from the matching
   * cpShare default constants above.
   */
  private String cpInviteExtText;
  private String cpInviteTwitterText;
  private String cpInviteWhatsappText;
  private String cpInviteFbDesc;
  private String cpInviteFbTitle;
  private String cpInviteFbImgUrl;
  private String cpInviteMailBody;
  private String cpInviteMailSubject;
  private String cpInviteImgUrl;
  private String cpInviteOgDesc;
  private String cpInviteOgTitle;
  private boolean dontShowInviteScreen;
  private String inviteLandingPageUrl;
  private String inviteScreenText;
  private String inviteMailSubject;
  private String inviteMailText;
  private String inviteSmsText;
  /**
   * Filled by loadShareValues like the other share texts, with a built-in link when the preference
   * is empty.
   */
  private String facebookShareLink;
  private String shareSubject;
  private String shareFacebookBody;
  private String shareFacebookBodyAlert;
  private String shareTwitterBody;
  private String shareTwitterBodyAlert;
  private String shareGoogleBody;
  private String shareGoogleBodyAlert;
  private String shareWhatsappBody;
  private String shareWhatsappBodyAlert;
  private String shareMailBody;
  private String shareMailBodyAlert;
  private String linkedinShareBody;
  private String linkedinShareBodyAlert;

  /**
   * Rebuilt from scratch by reloadDogMessages. After a reload with a stored count of zero or more,
   * it holds at least one entry, because both the zero-count branch and the first loop pass add
   * something.
   */
  private ArrayList<DogMessage> dogMessages = new ArrayList<>();
  /**
   * Fallback banner: an HTML page whose link opens the app's invite action through a custom URL
   * scheme, with an inline embedded image. Its interval of 4000 also serves stored messages that
   * lack one. Its data replaces stored messages that lack data, fail the signature check or cannot
   * be parsed.
   */
  public DogMessage defaultDogMessage = new DogMessage("<html><style>a:link {text-decoration: none; color:inherit;}a:visited {text-decoration: none; color:inherit;}a:active {text-decoration: none; color:inherit;}a:hover {text-decoration: none; color:inherit;}</style><body style=\"margin:0; text-align:center; background-color:#dce3e8;\"><a href=\"safenest://opensafenestapp?utm_action=invitefriends\"><div style=\"display:flex; align-items:center; justify-content:center;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAACXBIWXMAAAsTAAALEwEAmpwYAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAEeRJREFUeNrsXQl0VNUZ/t/skxnIQmaSBjSEKKAEsRxBW1DQakvtBm09arUEUdva1kp7wBarRcCWetqDVK1HW+2JPbaFSqvYUw+7ROBYKVhCgmzZJutMkOyzZZbb/77MTN68bd7sE+A/5+a+LW9mvu/ef7v3vscQQmA8yvszryvHahmW7ltOn9gG41SY8UZACPh9WCo5h+mPeBaJWHuZgPSCvwmrn9LvLXGJHctdSMShywSkFviFWP0LS4GCy+kP2oEkLLtMQGrUzetYbpFp9VLixvIEErHlMgGJgf8qVtVYNEneqgnLilxVSzlHAAK/Cqt1CtVNPFJLCUUibJcJyADwwaJCUPX2idmH93OJiKwTEFI130h1i3c9cD+oO7tBv3uflKGuw/JotlVTVggIeTXPYFmQAh0vRNdogKGNv2C3TZtfAHVXt9zl1HWtyVYMkTECQh7NU1i+hKU0nZ/lmzcX3Hd/k93WHv0IjFu3K/k3P5YGROPXizIYWaeVAAT9bqzuwXJTukHnqx//rGtHf6DHAxOe3KDcdqB2ChLwIyo2IORNrF++/WyDLecJ2Du9aiHDwA0qYJaqGGYGOu0lCfjuKVU/YcmreQM0DR8rIwDxoCQEEJYA3ab4MGxMcQYPHyNAGr7UeGpL2gl4a9qMcjXDLGMQVSaEJN1WA7MIq0K6r2ZUc+i1GoaRNKBqqwUCPeczRgBX/YQlDjU0CjqMAk9JYGuWkNFj4X2sCDa0Adz0IB5n6P8gUh9gE3AEaUMI/S8e7L6vtXGbYgJ2VM58NV+jXamiaKdACp5ZB579tVgOZFz9RH5kHGoowAGZT8LofriHsKqKty993qBS9xdotdd/29YUpc5U/C9QqNU9mCrw2daHYJgfrAZNxdSMqB8++OxxAx6vulZREklYE+FxApwzhLPPr0lk3xnwF7gDgdf5n6lKNyiB8+eByctje0K6SZAD2aeAAHGQIQbIIjUZ2wcOCWLKPu0E+ELGLxMkyIGsrAcQ8RYfOUtEQWaPEyIAOAy6nKOTdgL8La1jujiNJEipn7jUEJFuyaL7glZNOKBL9a0sEpBOEpS08FhqiMTZE7iYjoFOZFSakARNplSQGAn9T64XEKRE9DfOAy2CySUxUFoCBO8bDAZhZGQEvF4vuN1udl8JSXzdzz9BFBht4BtfEuPemSCAJeHkx6w3lCwJFPQJP/o+qC0W4TnOtslkimw7nU4YGhpi67AaUhKUkUhb57XoWB4QEXpA0gooAypITA3Fq45oMDdx7Roo2LhOFHw5oWSUlpZCWVkZ6PV6WTUkpb/DRlSxmxplnOVJyBAB0qkUORIYBM90z11Q9MqLoJ9/Q1LfwWg0siSobpgrDj6JdhTlfHqhcSYyxjranmSFAF/DSfl8iAgJVM8XPvcs5PHSCsmISqWCsooKYO64TcYOEBkPKMGeIJNuy4gNoLkg4nKxQMciYej5l8D4lTsFNiOVJBQ9vBIj02BUeiQadCLjdsoZWCI4zzfMWekBVEYUGD5KwsSfrU4b+JEfrdXChEcfAcNti5NIQSjxhjjHCGSXgEAC7ma6hZJAe1s8KQhuiyaEd5zwwzGI6QllsAechFwU88pq1rWVasEg4oYSkeg2Vk4oq0Y4lieUbTHeuggKOCSIuaFEiiASI0ckosqyQgDBQMjfmsMkoD2Y9MTjoAoFcYSvw+XcULmaQPbd0FgBWc6QgK5vya/Ws/EHP88jF91KeUBERpVdJkBCdBiLlG3aMEoCJDcIw2VQioSMEuBTODCeCySUv7AZ9Bi0KVIzPLXEH4SRm/aQ8R5AR8jGg2isFjB/Zn7qBmGIQiPsDQbS+sMGN/2WjYrHg3iaWxQNwkh5T7E8IFECPuzvhXa3ix3NT1cvGH7t9bTcu+F0I/x43W/g+Vf/CvsPHYGeT3pT5cPJDsKQGIMwcY4HELC5ndAz4oWrTWaYqNGmvmXtP8Dm9g3of6daWto62bL/8BF2f+oVk2H2zKvgxrmzoQrreGTKk2uhsL4BHH/5GwzUnYiRdpD3gKSas2Be0EZLKZ1wBGzB/WKdHqblmUHNpHaSG00zpzLTGdWLP6pne8OH/6uP6gWmPCNUzRgjw1pcpPiew0hE28t/gOHGptG5QnJzgbhziDhziiw6Q+2jXW2LZQnYECaA6ic6Ew6LllHBFIMRrHpDykCiAyzJ5viVCCWASwhXKAG3LZgP9yxdovh+n+zZB21/fgNcDocoyHIkWHV6JKBdnoD1SICaocYh3AtoPUpGPqqjKYY8MKrVSQNT9IcX4x7dSpWdoITUY93a3skee279Gqi4cnJ8xO7eCy2UCLtdnAQAQQ9RSEAJiYDP6QnhY5Qcq84AJdgbElVLdIiRjnJlWv5bfwamTi4FS1F+pHc4Xe64wedK9+49cOb3L4N3aEhELUFkmxarXl/7Ix4BAiPMWnWGk26NApmwU1DPo4EeCvihDEmYkICRzsQ0Ra68ufN9eLf2CLg8XnZ/9cpvwrzZM+KyAVLyqc/fAZYFnwXb9n9CM5bA8BDPdyLxBWJEJIILu1pct4vGC23ornZ4XOAjwZwmYPuugxHwR3vC2dQGbSYTVFZ/G27d+gZMX7EcNGazqKsk5oaqxD3escEGQggP/OjIbtDvg1aXE/p8I4q/sLbq2owSUF5WErX/cWN6srKUiOnVy+GObX+FmQ9U89xQorwHcFGO7hFjiajIvBnc8OMfqpbaMX7wKIik0z3kyJfF86+LbOcZ9HDnovlp/TwtEnHNimq48+9boWLJElkVJDDCTxVbScTz4RljNSP0jNTAM9ZYCjQ6KNRq2W0x9VO4+dmMG+ADR06AyahndX+mxWl3QN2f/gTDe9+rfaw7hhf05CQkgOF5PhxwueDT7VFSosmi12tUKijW6gUuKx0Ip2Oxl6K0NzZ7T9g6167+4Xeek/aCQp5O2BsKez4RG8CM7rMHIt4SE/KcRi+inlMgpJYoAUVaXcRlzbT+z7awaZFDR+A/GHucv9Crx0ObPzha98T0aeXLNv3i8UMaUS+ICz4HXBJGHbg2gHM+BD6XLGoTKBFmjQbMak3GPaBsCA30wsEegi4WDBYjAVI9INrn5+a3+eCGz4/9p3hPoRHiEHpLnkAALFPLL2rwt769E7bu2Cl7zfVVM5to6xf1gkDg8/No4Z0HiJ4jQ0AYM4TP62fPuuhbP034xZJpV05eESMOiAZfGlwR8AkRV2n0y82uuugJoJlWObnm6oq6cOtXEAnzfX4ivSQHoqdxRwVwoSuNldMuegJoemPWDPFxh0/PqPSfOteyWGEgRuJKTRCJ67lLcwzTKi4Jz+dzC6MDPcukIljz8H1w25njx878Z1e/LAF0QExKhytJTXB7Cnc0SGu1gg7LpSBcNfSVOxbBlg1rwPOvt8Blaxc8tkUsDmhF76V8LCsacXCEnlFkGI7hZFCZkAs7FhPQqy4F9cM1xHSMgQpNdR/+5SZoe/8glBtNtUpyQcf566PkjC3fOI95S9FLNo2XiPoJCwW+YMQNH/xqEzS++y6LBwajR2P2AKAEyPj84WgXxM5zxxI4MQHg+QlzrrsogfY7nTDQ2ASubjs47d3Q87868A4PwYWz5yIjYRQCg0rt/15H6yElBByIigmYJFMToesnjHMX1OvoAY/DAX3H68DnHIaBc00s8OGRsMjIV2ibnwGdoNGI5sAFBPy270Lr6sJJdXiDOaJ5oQRSE3njSP876xvAP+wEd3MzDDc1gcfew9YBkQH4oMgEXqlBGINafUARASF5G8GbE1ZDyaYmjNOyT4Df7x/9wRoNBF0u8DW3grelBUawVXuasO7BFm53jD0XiDO+G2sljJJnS6AK2hgPATX4T+uIhBqKavm882JqaOKc2VkFny7U7kGAzU3NEHzpjwKQI0/G4rVcAiKpGLE6xjMlLFp903c6xBdHiE7OpWoIqx1SqQmIMzVhyqIKCoPPitEIcnM5U70SJny1SaORnAIiNzt6S5QrmURqwpQlFRQFPki36HSshAmTO1Gj7f9+p21L3ARgLziA96hNNjWRnyX3kw/+qCU0iK4FFqqX5FbCcPcLtbr1ct8z1vqAFUCk08tKUhP5WdD/9EkpAvCpIS7Ij3stcKIrYVjwNTr7IzKtPyYB1BbgrdYTXiuPZ9aEqbIy4+B3dXXJXqP8cWRE1uDKrYTRoA+Crf+uWN835gqZ3/RdeBpvXEd4rUVpasKcQQLC4HOfESSa7YXkH0cGIL8Sxqo37Hi4o+VQ0gSEvIMVeNMBfk+ISk0AAP+8oaQEizVnwPeFZmjEch3FYyr+bxQ6Hxy9b/9BZ5uiN3goIgB7wXGsVkkNVxIR8Ol2V/lV7LxMOin2fO9A2sCnoMcCn72OTYiJ637g9AQx46x0JUyeWuMu0OhuUvrdFT8t5dneT2p+VlR8PQZcjylJTVBpNk6Ej3YdjOzTWWlTJ5fAtVeVszV3pnIy4Hd2dsYEf0w3q4BRMeDB64NB6UdKJrIShur9STrdAyvbmxXPfYz72dFrJ1lq1MBU8ydvcRd0hCdv7bn1q9DROyh7Pz4ptDYZDXGBT58Rp1TyX3kNyLkmdpvO0nAHA+zUSuFKFxLXShjaBkv1hntXtrfE9eT1hB7e/XMkAcGuHpsNB5wpimMz52rmLE6oVVsK86Gc7SElMAsJodt8UhIBnw2Mdu4B2PtelFoa9PvZ+UvClS50HxSthLHq9K893NH6ULy/NaEHNuHnrsLPLEDV87VQsihKDdH2MDg98Rlw5/sG2HK04Sw7tZxPyjWVV0LA6wKzUZ+0/WDnsmq1SIAK+kZ8Io8fi/U4MqCLVV57qL3loUQ+P6nH1z9VbA2po+j5oVQNtS68HQ4Op2fNsd81BIERD6jpbDuTCazFhTBregXMvnoqFEw0x9UD+EZ6wO9ji1DtgEAN0TZXrNP/ZEVbc8KPs0/6/QHriktG1VGIgLANOP6FZdDQ05828KUkTEpZqQVmTLsC5lVNB4NeFzlv7rKDavPzsp8xgurNgZ/hDgQkn4hOM/EI/r3LbU1JvW0jJS9weNpSsgpBf447k/qfN34B3LRLZxB8ST2r1cHECWYosRTBvNJiuHnHW4r+jy46ofNafUgIdxBGy6jc+VrNA/cnCX7KCKCywVK6FHtBDRKR79YbYcesz+YE+AKdr9HCK5+0Kb6egt/t9UA/kkF7gVGttpvVmpvubU3NMpuUvkNmo6X0emz9NYZPz53jXPJVcLm90NppZ4MwalQTFQo8JSAlgr3zj31dcf8bXYrV7/Ptut/WuCSVDSvlL/F5xvqpgrk/fmxfxdKvCZ6QyhLR2w89obq104EkeUZrziK6tIEfksc9Q3C1Zzief6GtZ+ktp08cSLVNS8tblE6dOmX19vbu1xcVxTUdOkzIyVDvPlZ/GtpsNnA5ndkkoDYEfuo9Ckjza6yO7tu3wVBUtFZtMMQdb/AHVPoHh6H+XCsMO91gQ7Xm9oxAb/8Am4QLhAbclcrX/R744nCfklb/dLrfxpr2F7lhb5jqtjv2GktLFOel6ZPO7XZ7XJ/T0uGADsd5aO/qgcFhJ1xANefBKNntcmMsFZ0nuhmN6fJ+2fvT1xzSN7AeT3cWN2Nv0juGvUGvoDcoSSsnIkdOnAavzw9nmtrglvoTcIN7MGutPisEhHpDgdNmO2gqL6/KJPiCaHj1E1K6nrb6VsigZOVlnkd37f6yLj//b9r8sbxBpsBnM6Lb/gHkv8e4rZ4C/zZkQbL6OtsjO96pybtiyv1+lUqdKfB5+aDfhVROf7YwyPr7hE+ePFlob2r+2K1iMvayz/w9750lu/bcnQkjm/MEhOW9d95Z6VOrXxohRJ+uz6DvDjC5PR8u+sbXb4IckZx7pzwS8ZJXo/mePxhM6UPqzC63TTu5bNGCBQsuv1Neiex7c/u/faa8LyZLRF4gOKDzeO9ZePddO3Pxd+YsAVQOHz5c7nE4dnkNhhnxGmgjIW5dR9fymx/57nbIYclpAqKI6Ore580zVgZjfF80IH7DwOCWm+/71hoYBzIuCIiopedfnA1TJu9267SlYsDrHD2vLHpw5Q9hHMm4IiASsm7btiQAzC9xcxL7I7q7X7911WPrYBzK/wUYAGuiEtf88aX6AAAAAElFTkSuQmCC\" width=\"13%;\"><h4 style=\"display: inline; \">&nbsp;&nbsp;Tap here to tell friends about SafeNest.</h4></div></a></body></html>", 4000);
  /**
   * Kept only in memory, not in AppPrefs: every applyConfig call that gets past need_update
   * replaces it, and it starts as null.
   */
  private String startupMessage = null;
  /**
   * Listeners for the update prompt; all three listener methods guard this list with the
   * instance's monitor.
   */
  private ArrayList<UpdateRequestListener> listeners;

  /**
   * Field initializers run before this body, so dogMessages and defaultDogMessage already exist
   * when reloadDogMessages runs. Each load call seeds the cached fields from whatever AppPrefs
   * already holds, so getters return stored or default text before any applyConfig call.
   */
  private RemoteConfig() {
    reloadDogMessages();
    loadShareValues();
    loadInviteFriendsValues();
    loadCpInviteValues();
    listeners = new ArrayList<>();
  }

  /**
   * Creates the instance on first use. The constructor reads AppPrefs for every cached field, so
   * that first call does all of that work on the calling thread.
   */
  public static RemoteConfig getInstance() {
    if (instance == null)
      instance = new RemoteConfig();

    return instance;
  }

  /**
   * Returns false only when the response contains a need_update key, whatever its value. In that
   * case listeners are told to show the update prompt and nothing in the response is stored.
   * Otherwise it returns true even when fields fail to parse, because failures are caught and
   * printed. The hash revision is saved first, so it is recorded even when later steps fail.
   */
  public boolean applyConfig(JSONObject json) {
    try {
      if (json.has("need_update")) {
        notifyListeners();
        // Stored values from the previous config stay in effect until a later response arrives
        // without need_update.
        return false;
      }

      saveUiConfigHashRevision(JsonUtils.getStringOrNull(json, "hash_revision"));
      saveStartupMessage(json);
      saveDogBarMessages(json);
      saveSharePrefs(json);
      saveInviteFriendsPrefs(json);
      saveCpInvitePrefs(json);
      saveIabProductsList(json);
      saveConfidenceDialogTime(json);
      // Each save step catches its own JSONException, so one bad field does not stop the later
      // steps. Only exceptions thrown by the revision lookup or the monitor count reach the outer
      // catch.
      App.getUiController().updateAdSettings(json);

      // The limit is applied only when the field is present; an absent field leaves the current
      // monitor limit unchanged.
      Integer maxMonitorsNumber = JsonUtils.getIntOrNull(json, "max_monitors_number");
      if (maxMonitorsNumber != null)
        setMaxMonitorsNumber(maxMonitorsNumber);
    } catch (JSONException e) {
      // The exception is only printed; the method still returns true below.
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Iterates over a clone so a listener may call addListener or removeListener from inside
   * showUpdatePrompt without a ConcurrentModificationException. Java monitors are reentrant, so
   * such calls from the same thread do not block.
   */
  private synchronized void notifyListeners() {
    for (UpdateRequestListener listener : (ArrayList<UpdateRequestListener>) listeners.clone())
      listener.showUpdatePrompt();
  }

  /**
   * A listener already registered, compared with equals, is ignored, so repeated registration
   * still gives one callback per notification.
   */
  public synchronized void addListener(UpdateRequestListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  /**
   * Removing a listener that was never added leaves the list unchanged.
   */
  public synchronized void removeListener(UpdateRequestListener listener) {
    listeners.remove(listener);
  }

  /**
   * Unlike most save methods here, an absent field leaves the stored popup time untouched instead
   * of passing null on.
   */
  public void saveConfidenceDialogTime(JSONObject json) {
    try {
      Integer popupTime = JsonUtils.getIntOrNull(json, "confidence_dialog_popup_time");
      if (popupTime != null)
        AppPrefs.getInstance().setPrefInt("confidence_dialog_popup_time", popupTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the product list string, passing null on when the field is absent, then asks the
   * session tracker to reload subscriptions. The reload runs even when reading the field threw, in
   * which case AppPrefs still holds the earlier value. getIabProductsList supplies a built-in list
   * when the stored one is empty.
   */
  public void saveIabProductsList(JSONObject json) {
    try {
      String productsList = JsonUtils.getStringOrNull(json, "iab_products_list");
      AppPrefs.getInstance().setPrefString("iab_products_list", productsList);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    App.getSessionTracker().loadSubscriptions();
  }

  /**
   * Writes each invite field in order. An exception part way through leaves the earlier keys
   * updated and the later ones as they were. loadInviteFriendsValues runs afterwards either way,
   * so the cached fields match the preferences once this returns.
   */
  public void saveInviteFriendsPrefs(JSONObject json) {
    try {
      String sms = JsonUtils.getStringOrNull(json, "invite_friends_sms_text");
      AppPrefs.getInstance().setPrefString("invite_friends_sms", sms);

      String mail = JsonUtils.getStringOrNull(json, "invite_friends_mail_text");
      AppPrefs.getInstance().setPrefString("invite_friends_mail", mail);

      String mailSubject = JsonUtils.getStringOrNull(json, "invite_friends_mail_subject");
      AppPrefs.getInstance().setPrefString("invite_friends_mail_subject", mailSubject);

      String screenText = JsonUtils.getStringOrNull(json, "invite_friends_screen_text");
      AppPrefs.getInstance().setPrefString("invite_friends_screen_text", screenText);

      String landingPageUrl = JsonUtils.getStringOrNull(json, "invite_friends_url");
      AppPrefs.getInstance().setPrefString("invite_friends_landing_page_url", landingPageUrl);

      // The boolean is stored as the string true or false, or null when absent. This lets
      // loadInviteFriendsValues test the string for emptiness to detect an unset value before
      // reading it with getPrefBoolean.
      Boolean dontShow = JsonUtils.getBooleanOrNull(json, "dont_show_invite_page");
      AppPrefs.getInstance().setPrefString("invite_friends_dont_show_screen", dontShow == null ? null : String.valueOf(dontShow));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    loadInviteFriendsValues();
  }

  /**
   * Follows the same pattern as saveInviteFriendsPrefs for the cp invite keys; JSON field names
   * and preference keys match one to one, and loadCpInviteValues refreshes the cached copies
   * afterwards.
   */
  public void saveCpInvitePrefs(JSONObject json) {
    try {
      String ogTitle = JsonUtils.getStringOrNull(json, "cp_invite_og_title");
      AppPrefs.getInstance().setPrefString("cp_invite_og_title", ogTitle);

      String ogDesc = JsonUtils.getStringOrNull(json, "cp_invite_og_desc");
      AppPrefs.getInstance().setPrefString("cp_invite_og_desc", ogDesc);

      String imgUrl = JsonUtils.getStringOrNull(json, "cp_invite_img_url");
      AppPrefs.getInstance().setPrefString("cp_invite_img_url", imgUrl);

      String mailSubject = JsonUtils.getStringOrNull(json, "cp_invite_mail_subject");
      AppPrefs.getInstance().setPrefString("cp_invite_mail_subject", mailSubject);

      String mailBody = JsonUtils.getStringOrNull(json, "cp_invite_mail_body");
      AppPrefs.getInstance().setPrefString("cp_invite_mail_body", mailBody);

      String fbImgUrl = JsonUtils.getStringOrNull(json, "cp_invite_fb_img_url");
      AppPrefs.getInstance().setPrefString("cp_invite_fb_img_url", fbImgUrl);

      String fbTitle = JsonUtils.getStringOrNull(json, "cp_invite_fb_title");
      AppPrefs.getInstance().setPrefString("cp_invite_fb_title", fbTitle);

      String fbDesc = JsonUtils.getStringOrNull(json, "cp_invite_fb_desc");
      AppPrefs.getInstance().setPrefString("cp_invite_fb_desc", fbDesc);

      String whatsappText = JsonUtils.getStringOrNull(json, "cp_invite_whatsapp_text");
      AppPrefs.getInstance().setPrefString("cp_invite_whatsapp_text", whatsappText);

      String twitterText = JsonUtils.getStringOrNull(json, "cp_invite_twitter_text");
      AppPrefs.getInstance().setPrefString("cp_invite_twitter_text", twitterText);

      String extText = JsonUtils.getStringOrNull(json, "cp_invite_ext_text");
      AppPrefs.getInstance().setPrefString("cp_invite_ext_text", extText);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    loadCpInviteValues();
  }

  /**
   * Persists num_of_messages and each entry of messages_info as a raw JSON string under
   * dog_message_object_ plus its index. The count and the array are independent, because
   * reloadDogMessages reads as many indexes as the stored count says. For example, with a count of
   * 3 and a two-item array, indexes 0 and 1 are rewritten, and index 2 keeps any earlier value; if
   * that slot is empty it becomes the default message.
   */
  public void saveDogBarMessages(JSONObject json) {
    try {
      JSONObject dogBarMessage = JsonUtils.getJsonObjectOrNull(json, "dog_bar_message");

      // Without a dog_bar_message object nothing is written, but the list is still rebuilt below
      // from the existing preferences.
      if (dogBarMessage != null) {
        Integer numOfMessages = JsonUtils.getIntOrNull(dogBarMessage, "num_of_messages");
        if (numOfMessages != null)
          AppPrefs.getInstance().setPrefInt("dog_num_of_messages", numOfMessages);
        JSONArray messages = JsonUtils.getJsonArrayOrNull(dogBarMessage, "messages_info");

        // A missing messages_info array makes the loop body never run, so only the count may
        // change.
        for (int i = 0; messages != null && i < messages.length(); i++) {
          JSONObject jsonObject = messages.getJSONObject(i);

          if (!TextUtils.isEmpty(JsonUtils.getStringOrNull(jsonObject, "data"))) {
            // The whole entry, including its interval and signature, is stored so that
            // reloadDogMessages can verify the data when it rebuilds the list.
            AppPrefs.getInstance().setPrefString("dog_message_object_" + i, jsonObject.toString());
          } else {
            // An entry without non-empty data is stored as null; when such a slot reads back
            // empty, reloadDogMessages substitutes the default message.
            AppPrefs.getInstance().setPrefString("dog_message_object_" + i, null);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    reloadDogMessages();
  }

  /**
   * An empty or missing startup_msg clears any earlier message instead of keeping it.
   */
  public void saveStartupMessage(JSONObject json) {
    try {
      String message = JsonUtils.getStringOrNull(json, "startup_msg");

      if (!TextUtils.isEmpty(message))
        startupMessage = message;
      else
        startupMessage = null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Follows the other save methods for the general share texts. Every value is written, absent
   * ones as null, and loadShareValues then refreshes the cached fields.
   */
  public void saveSharePrefs(JSONObject json) {
    try {
      String subject = JsonUtils.getStringOrNull(json, "share_subject");
      AppPrefs.getInstance().setPrefString("share_subject", subject);

      String facebookBody = JsonUtils.getStringOrNull(json, "share_facebook_body");
      AppPrefs.getInstance().setPrefString("share_facebook_body", facebookBody);

      String facebookBodyAlert = JsonUtils.getStringOrNull(json, "share_facebook_body_alert");
      AppPrefs.getInstance().setPrefString("share_facebook_body_alert", facebookBodyAlert);

      String twitterBody = JsonUtils.getStringOrNull(json, "share_twitter_body");
      AppPrefs.getInstance().setPrefString("share_twitter_body", twitterBody);

      String twitterBodyAlert = JsonUtils.getStringOrNull(json, "share_twitter_body_alert");
      AppPrefs.getInstance().setPrefString("share_twitter_body_alert", twitterBodyAlert);

      String googleBody = JsonUtils.getStringOrNull(json, "share_google_body");
      AppPrefs.getInstance().setPrefString("share_google_body", googleBody);

      String googleBodyAlert = JsonUtils.getStringOrNull(json, "share_google_body_alert");
      AppPrefs.getInstance().setPrefString("share_google_body_alert", googleBodyAlert);

      String whatsappBody = JsonUtils.getStringOrNull(json, "share_whatsapp_body");
      AppPrefs.getInstance().setPrefString("share_whatsapp_body", whatsappBody);

      // The JSON field name and the preference key differ here: the value comes from
      // share_whatsapp_alert and is stored under share_whatsapp_body_alert, which is the key
      // loadShareValues reads.
      String whatsappBodyAlert = JsonUtils.getStringOrNull(json, "share_whatsapp_alert");
      AppPrefs.getInstance().setPrefString("share_whatsapp_body_alert", whatsappBodyAlert);

      String mailBody = JsonUtils.getStringOrNull(json, "share_mail_body");
      AppPrefs.getInstance().setPrefString("share_mail_body", mailBody);

      String mailBodyAlert = JsonUtils.getStringOrNull(json, "share_mail_body_alert");
      AppPrefs.getInstance().setPrefString("share_mail_body_alert", mailBodyAlert);

      String linkedinBody = JsonUtils.getStringOrNull(json, "share_linkedin_body");
      AppPrefs.getInstance().setPrefString("share_linkedin_body", linkedinBody);

      String linkedinBodyAlert = JsonUtils.getStringOrNull(json, "share_linkedin_body_alert");
      AppPrefs.getInstance().setPrefString("share_linkedin_body_alert", linkedinBodyAlert);

      String facebookLink = JsonUtils.getStringOrNull(json, "share_facebook_link");
      AppPrefs.getInstance().setPrefString("share_facebook_link", facebookLink);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    loadShareValues();
  }

  /**
   * Each field takes the stored preference when it is non-empty and otherwise a built-in text; the
   * screen text falls back to the inviteFriendsAndWin resource string instead. For example, a
   * stored empty string for invite_friends_sms yields the built-in SMS text, the same as no stored
   * value.
   */
  public void loadInviteFriendsValues() {
    inviteSmsText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_sms"))?
        "Hi! Protect your accounts against hackers with SafeNest like me, Get it now while it’s free. We may both win a prize!\n\n"
        :AppPrefs.getInstance().getPrefString("invite_friends_sms");

    inviteMailText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_mail"))?
        "Hi,\n\nI wanted to let you know that you can get SafeNest hacking protection for free for a limited time. \n\nAnd, if you do, we may both win prizes!\n\nYou can use SafeNest to protect your online accounts like Gmail, Facebook, Twitter and others.\n\nIt’s free for only a limited time, so don’t wait! You can get SafeNest here:\n\nXXX-XXX\n\nThanks!\n\nThe SafeNest team.\n"
        :AppPrefs.getInstance().getPrefString("invite_friends_mail");

    inviteMailSubject = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_mail_subject"))?
        "Protect your accounts with SafeNest and we might both win a prize!"
        :AppPrefs.getInstance().getPrefString("invite_friends_mail_subject");

    inviteScreenText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_screen_text"))?
        inviteFriendsAndWin:AppPrefs.getInstance().getPrefString("invite_friends_screen_text");

    inviteLandingPageUrl = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_landing_page_url"))?
        "http://try.safenest.example/getsafenestapp?referrer=utm_source%3Drefferal%26utm_medium%3DTwitter"
        :AppPrefs.getInstance().getPrefString("invite_friends_landing_page_url");

    // The invite screen stays hidden until a value has been stored for it
    dontShowInviteScreen = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("invite_friends_dont_show_screen")) ?
        true:AppPrefs.getInstance().getPrefBoolean("invite_friends_dont_show_screen");
  }

  /**
   * Each cp invite field uses its preference when non-empty, and otherwise the matching resource
   * default read at class initialization. An empty string sent by the server therefore cannot
   * blank a field; it restores the default.
   */
  public void loadCpInviteValues() {
    cpInviteOgTitle = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_og_title"))?
        cpShareOgTitleDefault:AppPrefs.getInstance().getPrefString("cp_invite_og_title");

    cpInviteOgDesc = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_og_desc"))?
        cpShareOgDescDefault:AppPrefs.getInstance().getPrefString("cp_invite_og_desc");

    cpInviteImgUrl = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_img_url"))?
        cpShareOgImgDefault:AppPrefs.getInstance().getPrefString("cp_invite_img_url");

    cpInviteMailSubject = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_mail_subject"))?
        cpShareMailSubjectDefault:AppPrefs.getInstance().getPrefString("cp_invite_mail_subject");

    cpInviteMailBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_mail_body"))?
        cpShareMailBodyHtmlDefault:AppPrefs.getInstance().getPrefString("cp_invite_mail_body");

    cpInviteFbImgUrl = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_fb_img_url"))?
        cpShareFacebookImgUrlDefault:AppPrefs.getInstance().getPrefString("cp_invite_fb_img_url");

    cpInviteFbTitle = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_fb_title"))?
        cpShareFacebookTitleDefault:AppPrefs.getInstance().getPrefString("cp_invite_fb_title");

    cpInviteFbDesc = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_fb_desc"))?
        cpShareFacebookDescriptionDefault:AppPrefs.getInstance().getPrefString("cp_invite_fb_desc");

    cpInviteWhatsappText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_whatsapp_text"))?
        cpShareWhatsappTextDefault:AppPrefs.getInstance().getPrefString("cp_invite_whatsapp_text");

    cpInviteExtText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_ext_text"))?
        cpShareExternalTextDefault:AppPrefs.getInstance().getPrefString("cp_invite_ext_text");

    cpInviteTwitterText = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("cp_invite_twitter_text"))?
        cpShareTwitterTextDefault:AppPrefs.getInstance().getPrefString("cp_invite_twitter_text");
  }

  /**
   * Five body texts share the resource default shareBodyTextDefault: the Facebook, Google,
   * WhatsApp, mail and LinkedIn bodies. The subject, alert texts, Twitter body and Facebook link
   * fall back to literals. As elsewhere, an empty stored value counts as unset.
   */
  public void loadShareValues() {
    shareSubject = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_subject")) ?
        "I'm using SafeNest to protect against Hackers"
        : AppPrefs.getInstance().getPrefString("share_subject");

    shareFacebookBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_facebook_body")) ?
        shareBodyTextDefault
        : AppPrefs.getInstance().getPrefString("share_facebook_body");

    shareFacebookBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_facebook_body_alert")) ?
        "OMG!! I was just hacked, but SafeNest saved me!! If you’re not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_facebook_body_alert");

    facebookShareLink = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_facebook_link")) ?
        "http://links.safenest.example/get"
        : AppPrefs.getInstance().getPrefString("share_facebook_link");

    shareTwitterBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_twitter_body")) ?
        "1 in 4 accounts gets hacked. That’s crazy! Get SafeNest - keep your accounts protected!"
        : AppPrefs.getInstance().getPrefString("share_twitter_body");

    shareTwitterBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_twitter_body_alert")) ?
        "OMG! I was just hacked, SafeNest saved me! not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_twitter_body_alert");

    shareGoogleBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_google_body")) ?
        shareBodyTextDefault
        : AppPrefs.getInstance().getPrefString("share_google_body");

    shareGoogleBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_google_body_alert")) ?
        "OMG!! I was just hacked, but SafeNest saved me!! If you’re not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_google_body_alert");

    shareWhatsappBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_whatsapp_body")) ?
        shareBodyTextDefault
        : AppPrefs.getInstance().getPrefString("share_whatsapp_body");

    shareWhatsappBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_whatsapp_body_alert")) ?
        "OMG!! I was just hacked, but SafeNest saved me!! If you’re not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_whatsapp_body_alert");

    shareMailBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_mail_body")) ?
        shareBodyTextDefault
        : AppPrefs.getInstance().getPrefString("share_mail_body");

    shareMailBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_mail_body_alert")) ?
        "OMG!! I was just hacked, but SafeNest saved me!! If you’re not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_mail_body_alert");

    linkedinShareBody = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_linkedin_body")) ?
        shareBodyTextDefault
        : AppPrefs.getInstance().getPrefString("share_linkedin_body");

    linkedinShareBodyAlert = TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("share_linkedin_body_alert")) ?
        "OMG!! I was just hacked, but SafeNest saved me!! If you’re not already using it, you should get it ASAP:"
        : AppPrefs.getInstance().getPrefString("share_linkedin_body_alert");
  }

  /**
   * Rebuilds dogMessages from the stored count and the per-index JSON strings, and a count of zero
   * yields just the default message. For each index, an empty slot becomes the default. Otherwise
   * the JSON is parsed, a missing interval or data takes the default's value, and the entry is
   * kept only if its data passes signature verification.
   */
  private void reloadDogMessages() {
    dogMessages.clear();
    int numOfMessages = AppPrefs.getInstance().getPrefInt("dog_num_of_messages");

    if (numOfMessages != 0) {
      for (int i = 0; i < numOfMessages; i++) {
        try {
          if (TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("dog_message_object_" + i))) {
            dogMessages.add(defaultDogMessage);
          } else {
            // Stored entries are the raw objects written by saveDogBarMessages.
            JSONObject json = new JSONObject(AppPrefs.getInstance().getPrefString("dog_message_object_" + i));

            // Each value is fetched twice, once for the null test and once for the result. A
            // missing signature stays null and is handed to verifySignature as is.
            int interval = JsonUtils.getIntOrNull(json, "interval") == null ?
                defaultDogMessage.getInterval() : JsonUtils.getIntOrNull(json, "interval");
            String signature = JsonUtils.getStringOrNull(json, "signature") == null ?
                null : JsonUtils.getStringOrNull(json, "signature");
            String data = JsonUtils.getStringOrNull(json, "data") == null ?
                defaultDogMessage.getData() : JsonUtils.getStringOrNull(json, "data");

            // Messages whose signature does not verify fall back to the default message
            if (SignatureVerifier.verifySignature(data, signature))
              dogMessages.add(new DogMessage(data, interval));
            else
              dogMessages.add(defaultDogMessage);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // A JSONException, such as from a stored string that is not valid JSON, adds one default
          // entry and ends the reload, so later indexes are not read. For example, with a count of
          // 3 and index 1 malformed, the list ends as the message parsed from index 0 followed by
          // one default.
          dogMessages.add(defaultDogMessage);
          return;
        }
      }

    } else {
      dogMessages.add(defaultDogMessage);
    }
  }

  /**
   * These getters return the values cached by the last load call rather than reading AppPrefs
   * afresh.
   */
  public String getShareSubject() {
    return shareSubject;
  }

  public String getShareFacebookBody() {
    return shareFacebookBody;
  }

  public String getShareFacebookBodyAlert() {
    return shareFacebookBodyAlert;
  }

  public String getShareTwitterBody() {
    return shareTwitterBody;
  }

  public String getShareTwitterBodyAlert() {
    return shareTwitterBodyAlert;
  }

  public String getShareGoogleBody() {
    return shareGoogleBody;
  }

  public String getShareGoogleBodyAlert() {
    return shareGoogleBodyAlert;
  }

  public String getShareWhatsappBody() {
    return shareWhatsappBody;
  }

  public String getShareWhatsappBodyAlert() {
    return shareWhatsappBodyAlert;
  }

  public String getShareMailBody() {
    return shareMailBody;
  }

  public String getLinkedinShareBody() {
    return linkedinShareBody;
  }

  public String getLinkedinShareBodyAlert() {
    return linkedinShareBodyAlert;
  }

  /**
   * Returns the flag cached by loadInviteFriendsValues. A value saved through
   * saveInviteFriendsPrefs is picked up at once, because that method reloads the invite fields.
   */
  public boolean isDontShowInviteScreen() {
    return dontShowInviteScreen;
  }

  /**
   * Unlike the other getters, this one reads AppPrefs on every call. With no stored list it
   * returns a built-in JSON object of four products: a monthly and an annual subscription for each
   * of two services, each flagged default_for_service_and_type.
   */
  public String getIabProductsList() {
    return TextUtils.isEmpty(AppPrefs.getInstance().getPrefString("iab_products_list")) ?
        "{\"cp_monthly_subscription\" : {\"default_for_service_and_type\" : true,\"service\" : \"card_guard\",\"purchase_type\" : \"subscription\",\"subscription_type\" : \"monthly\"},\"cp_yearly_subscription\" : {\"default_for_service_and_type\" : true,\"service\" : \"card_guard\",\"purchase_type\" : \"subscription\",\"subscription_type\" : \"annual\"},\"acc_plus_monthly_sub\" : {\"default_for_service_and_type\" : true,\"service\" : \"accounts_plus\",\"purchase_type\" : \"subscription\",\"subscription_type\" : \"monthly\"},\"acc_plus_yearly_sub\" : {\"default_for_service_and_type\" : true,\"service\" : \"accounts_plus\",\"purchase_type\" : \"subscription\",\"subscription_type\" : \"annual\"}}" : AppPrefs.getInstance().getPrefString("iab_products_list");
  }

  /**
   * Static and synchronized on the class, so it can be called without an instance; the revision,
   * null included, is passed straight to AppPrefs.
   */
  public static synchronized void saveUiConfigHashRevision(String revision) {
    AppPrefs.getInstance().setPrefString("ui_config_hash_revision", revision);
  }

  /**
   * Forwards the limit to the monitor authorization component; applyConfig calls this only when
   * max_monitors_number is present.
   */
  public synchronized void setMaxMonitorsNumber(int maxMonitorsNumber) {
    App.getMonitorAuthorization().setMaxMonitors(maxMonitorsNumber);
  }
}
