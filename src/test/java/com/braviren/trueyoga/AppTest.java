package com.braviren.trueyoga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;



import backend.StubServer;

import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in Robolectric against the back-end replacement, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, SpinnerShadow.class})
public abstract class AppTest {

    protected StubServer server;
    protected ActivityController<MainPanelActivity> panelController;
    protected Context context;

    @Before
    public void startBackEnd() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        Session.getInstance().setLocale(null);
        PlayServicesShadow.available = true;
    }

    /** Lets the main looper run until the condition holds, as loaders deliver from other threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moving the clock on lets layout passes and delayed messages run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** Lets a layout pass run, which fills pagers and reports spinner selections. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The panel as the app opens it, once its club listing has been loaded. */
    protected MainPanelActivity openPanel() {
        return openPanel(new Intent(context, MainPanelActivity.class));
    }

    protected MainPanelActivity openPanel(Intent intent) {
        panelController = Robolectric.buildActivity(MainPanelActivity.class, intent).setup();
        MainPanelActivity panel = panelController.get();
        idleUntil("club listing", () -> context.getSharedPreferences("TRUEYOGA", 0).getString("clubListing", null) != null);
        return panel;
    }

    /**
     * Stops the panel as the system does when it ends the process, then starts it again from its
     * saved state, written to a parcel and read back.
     */
    protected MainPanelActivity restartProcess() {
        Bundle saved = new Bundle();
        panelController.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        panelController = Robolectric.buildActivity(MainPanelActivity.class).setup(restored);
        idle();
        return panelController.get();
    }

    /** Logs in through the drawer's Login entry and LoginActivity, then returns to the panel. */
    protected LoginActivity logIn(MainPanelActivity panel, String barcode, String password) {
        menuClick(panel, context.getString(R.string.lbl_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(panel)).setup().get();
        login.userName.setText(barcode);
        login.password.setText(password);
        login.btnLogin.performClick();
        idleUntil("login reply", () -> login.isFinishing() || requestAnswer() != null);
        panelController.pause().resume();
        idle();
        return login;
    }

    /** Taps the drawer entry with this title. */
    protected static void menuClick(MainPanelActivity panel, String title) {
        ListView menu = panel.findViewById(R.id.lv_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).equals(title)) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    protected static Fragment shown(MainPanelActivity panel) {
        idle();
        return panel.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    protected static void pressBack(MainPanelActivity panel) {
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The latest alert if it shows and is not the progress dialog, which is an AlertDialog too and
     * shows while a request runs.
     */
    protected static AlertDialog requestAnswer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The message of the alert that shows, waiting for it if a request is still running. */
    protected static String alertMessage(String what) {
        idleUntil(what, () -> requestAnswer() != null);
        return shadowOf(requestAnswer()).getMessage().toString();
    }

    protected static void clickAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
