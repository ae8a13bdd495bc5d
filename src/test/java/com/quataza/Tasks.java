package com.quataza;

import android.os.Looper;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs an app call that answers through a callback on the main thread, and waits for its answer.
 */
public final class Tasks {

    public static <T> T await(Consumer<CallbackTask.Callback<T>> call) throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        call.accept((result, ex) -> answer.set(new Object[]{result, ex}));
        ShellTest.until(() -> answer.get() != null);
        if (answer.get()[1] != null) {
            throw (Exception) answer.get()[1];
        }
        @SuppressWarnings("unchecked") T result = (T) answer.get()[0];
        return result;
    }

    /** Lets the main looper run for the given time of the device's clock. */
    public static void wait(java.time.Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
