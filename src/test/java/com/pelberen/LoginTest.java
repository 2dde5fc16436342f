/*
 * Checks the login screen against the seeded test server: a known user reaches NavigationHome
 * showing its name, number and the server's balance, while an empty password or a wrong one keeps
 * the user on LoginActivity.
 */
package com.pelberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
    @Test
    public void seededUserReachesHomeWithNameNumberAndServerBalance() throws Exception {
        NavigationHome home = login("0501234567", "ret123");
        waitFor("balance", () -> text(home.getWindow().getDecorView(), R.id.hm_bal).endsWith("SAR"));
        assertEquals("Rafi Mobile Shop", text(home.getWindow().getDecorView(), R.id.hm_name));
        assertEquals("0501234567", text(home.getWindow().getDecorView(), R.id.hm_number));
        // The balance appears with two decimals and " SAR", formatted in the default locale, just
        // as this expected string is built.
        assertEquals(String.format("%.2f", server.store().balance("0501234567")) + " SAR",
                text(home.getWindow().getDecorView(), R.id.hm_bal));
    }

    @Test
    public void wrongPasswordAndEmptyFieldStayOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("0501234567");
        login.findViewById(R.id.btn_login).performClick();
        // An empty password is caught on the device with a toast, before any request is made.
        assertEquals("Please fill all required fields", toast());

        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("refusal", () -> "Invalid username or password".equals(toast()));
        // After the refusal no activity has been started, so the user stays on login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
