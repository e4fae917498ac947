/*
 * Logs a member in through the panel and checks what a successful login stores and shows, and
 * which message each kind of failed reply gives.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ListView;

import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Member login. */
public class MemberTest extends AppTest {

    @Test
    public void loginStoresTheMemberAndPutsTheNameFirstInTheMenu() {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");

        SharedPreferences prefs = context.getSharedPreferences("TRUEYOGA", 0);
        // memberLogin holds the reply as JSON text, so the member id is matched as a quoted
        // key-value pair, and the password is kept under userPassword.
        assertTrue(prefs.getString("memberLogin", "").contains("\"resp_member_id\":\"5001\""));
        assertEquals("yoga123", prefs.getString("userPassword", null));
        ListView menu = panel.findViewById(R.id.lv_drawer);
        // After login the first drawer entry is the member's name instead of Login.
        assertEquals("Mei Lin", menu.getAdapter().getItem(0));
        assertEquals("TY1001", panel.getMember().getBarcode());
    }

    @Test
    public void failedLoginsShowTheServerMessageOrLoginFailed() {
        MainPanelActivity panel = openPanel();
        LoginActivity login = logIn(panel, "TY1001", "wrong");
        assertEquals("The password is incorrect.", alertMessage("999 reply"));
        assertFalse(login.isFinishing());

        login.userName.setText("NOBODY");
        // Clearing the first alert ensures that alertMessage can only find the one raised by the
        // 404 reply.
        ShadowAlertDialog.reset();
        login.btnLogin.performClick();
        assertEquals(context.getString(R.string.login_failed), alertMessage("404 reply"));
        // A failed login must leave memberLogin unset.
        assertEquals(null, context.getSharedPreferences("TRUEYOGA", 0).getString("memberLogin", null));

        login.btnClose.performClick();
        assertTrue(login.isFinishing());
    }
}
