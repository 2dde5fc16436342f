package com.pelberen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start as Android does it: the launcher activity Splashscreen in the host, against the
 * stand-in server. Prints the screen the app reaches and its visible texts.
 */
public class StartApp extends AppTest {
    @Test
    public void splashReachesTheLoginScreen() throws Exception {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        LoginActivity screen = next(splash, LoginActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
        assertEquals("1.0", screen.getIntent().getStringExtra("version"));
    }
}
