package com.quataza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.billing.InAppBillingManager;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;
import com.quataza.websecurity.logdogui.UiContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program under Robolectric, its host, with the stand-in server on 127.0.0.1.
 * The manifest's App starts, and this prints what it created; then the launcher activity starts, and
 * this prints the texts of the screen it reaches and draws it to target/start-screen.png. Run it with
 * the README's start command.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8731);
        App app = (App) RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("  server: " + QuataZaCommon.getInstance().getConfig().getServerUrl());
        System.out.println("  authorization: " + AuthorizationManager.getInstance().getClass().getSimpleName()
                + ", subscription active: " + AuthorizationManager.getInstance().isSubscriptionActive());
        System.out.println("  subscription catalogue: " + SubscriptionManager.getInstance().getClass().getSimpleName());
        System.out.println("  billing: " + InAppBillingManager.getInstance().getClass().getSimpleName());
        System.out.println("  locale: " + AppLocale.getInstance().getSavedLocale());
        System.out.println("  training period: " + app.getTrainingPeriodManager().getClass().getSimpleName());
        System.out.println("  ui: " + UiContext.getInstance().getResources().getClass().getSimpleName());

        Activity screen = ShellTest.startFromLauncher();
        System.out.println("The launcher's start shows " + screen.getClass().getSimpleName() + ":");
        View root = screen.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", "start-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
