package com.pelberen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

/**
 * The host's part for every test: the stand-in server in-process with the app pointed at it
 * (system property server.url), Firebase initialised as its provider would be, and helpers to
 * run the main looper while the app's AsyncTasks talk to the server.
 * The AsyncTasks run one at a time, as on AsyncTask's serial executor, but on an executor of the
 * test's own that counts them: waitFor looks only at a settled app (a screen's progress bar is no
 * such sign: the app's overlapping tasks share one), and no task of one test runs into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    private static ExecutorService background;
    private static AtomicInteger unfinished;

    @Before
    public void startHost() throws Exception {
        ExecutorService serial = background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        });
        AtomicInteger count = unfinished = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            count.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    count.decrementAndGet();
                }
            });
        });
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopHost() throws Exception {
        background.shutdown();
        background.awaitTermination(30, TimeUnit.SECONDS);
        server.stop();
        System.clearProperty("server.url");
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper (bounded, 30 s) until no AsyncTask is left and the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            // A task done before idle() has posted its result, which idle() delivers.
            boolean settled = unfinished.get() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (settled && unfinished.get() == 0 && condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (" + unfinished.get() + " AsyncTasks unfinished)");
    }

    /** Waits until the activity starts the given screen, then launches that screen. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence h = ((TextView) view).getHint();
            if (t != null && t.length() > 0) out.add(t.toString());
            else if (h != null && h.length() > 0) out.add("[" + h + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Logs in through the login screen as a user would and returns the home screen it opens. */
    public static NavigationHome login(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, NavigationHome.class);
    }

    /** The fragment showing in NavigationHome's content area. */
    public static Fragment content(FragmentActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_navigation_home);
        assertNotNull(f);
        return f;
    }
}
