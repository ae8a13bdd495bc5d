package com.quataza.websecurity.logdogcommon.feedback;

import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the user's feedback to the server.
 */
public class FeedbackHelper {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static List<String> getFeedbackCategories() {
        return Arrays.asList(QuataZaCommon.getInstance().getConfig().getContext().getResources()
                .getStringArray(R.array.feedback_categories));
    }

    /**
     * Posts the feedback in the background; the callback gets true when the server took it.
     */
    public static void sendFeedback(final String fullName, final String email, final String subject, final String message,
                                    final String source, final String userType, final String debugInfo,
                                    CallbackTask.Callback<Boolean> callback) {
        new CallbackTask<Boolean>(callback) {
            @Override
            protected Pair<Boolean, Exception> doInBackground(Void... params) {
                FeedbackRequest request = new FeedbackRequest(fullName, email, subject, message, source, userType, debugInfo);
                request.call();
                return new Pair<Boolean, Exception>(request.getResultCode() == 200, null);
            }
        }.execute();
    }

    private static class FeedbackRequest extends JsonPostApiMethod {

        FeedbackRequest(String fullName, String email, String subject, String message, String source, String userType, String debugInfo) {
            addStringParam("user_id", UserSession.getInstance().getUserId());
            addStringParam("sid", UserSession.getInstance().getSid());
            addStringParam("full_name", fullName);
            addStringParam("email", email);
            addStringParam("subject", subject);
            addStringParam("message", message);
            addStringParam("source", source);
            addStringParam("user_type", userType);
            addStringParam("debug_info", debugInfo);
        }

        @Override
        protected String getURL() {
            return URL_BASE + "/client/feedback";
        }

        @Override
        protected boolean parse(JSONObject json) {
            return true;
        }
    }
}
