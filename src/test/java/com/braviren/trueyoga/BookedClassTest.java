/*
 * Checks the booked-class screen against the stub server. A guest gets a warning. A member sees
 * the booked, history and waiting-list tabs, confirms an offered place, cancels a booking, and
 * filters history by date; server booking counts are checked after each change. Logout is checked
 * last, including stopping the service and removing the device registration. open fills the list
 * field that row renders against.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.adapters.BookedClassAdapter;
import com.braviren.trueyoga.dialogs.TYDatePickerDialog;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.BookedClassFragment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Booked classes, then logout. */
public class BookedClassTest extends AppTest {

    /**
     * Set by open; row uses it as the parent when rendering.
     */
    private ListView list;

    private BookedClassAdapter open(MainPanelActivity panel) {
        menuClick(panel, context.getString(R.string.lbl_booked_class));
        BookedClassFragment fragment = (BookedClassFragment) shown(panel);
        list = fragment.getView().findViewById(R.id.lv_booked_class);
        TextView noShow = fragment.getView().findViewById(R.id.tv_notShow);
        // Waiting for both the no-show text and idle loaders means every tab's list has been
        // loaded before the adapter is used.
        idleUntil("all lists", () -> noShow.getText().length() > 0 && !fragment.getLoaderManager().hasRunningLoaders());
        return (BookedClassAdapter) list.getAdapter();
    }

    private View row(BookedClassAdapter adapter, int position) {
        // A null convertView makes the adapter build a fresh row each time.
        return adapter.getView(position, null, list);
    }

    @Test
    public void aGuestIsWarned() {
        // No logIn call here, so the panel runs as a guest.
        MainPanelActivity panel = openPanel();
        menuClick(panel, context.getString(R.string.lbl_booked_class));
        assertEquals(context.getString(R.string.booked_class), alertMessage("warning"));
    }

    @Test
    public void aMemberSeesCancelsAndConfirmsBookings() {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        BookedClassAdapter adapter = open(panel);
        // The tab buttons are looked up from the window's root view.
        View tabs = panel.findViewById(R.id.btnHistory).getRootView();

        // The stub data for TY1001 has one no-show, one upcoming booking and three history
        // entries.
        assertEquals("No. of No Show: 1", ((TextView) panel.findViewById(R.id.tv_notShow)).getText().toString());
        assertEquals(1, adapter.getCount());
        assertEquals("MORNING HATHA", ((TextView) row(adapter, 0).findViewById(R.id.className)).getText().toString());
        tabs.findViewById(R.id.btnHistory).performClick();
        // The same adapter switches content with the tab, so it now holds the three history
        // entries.
        assertEquals(3, adapter.getCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btnFilter).getVisibility());

        // The place offered from the waiting list is confirmed; the waiting tab shows again.
        tabs.findViewById(R.id.btnWaitingList).performClick();
        // An AVAILABLE status on the waiting list marks a place that is being offered.
        assertEquals("AVAILABLE", adapter.getItem(0).getStatus());
        View offered = row(adapter, 0);
        offered.findViewById(R.id.btnBooking).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        idleUntil("waiting list reloaded", () -> adapter.getCount() == 0);
        // The member's earlier booking plus the confirmed place makes two.
        assertEquals(2, server.bookings("TY1001", "BOOKED"));

        tabs.findViewById(R.id.btnBookedClass).performClick();
        idleUntil("booked list reloaded", () -> adapter.getCount() == 2);
        // A row view reused for a booked class shows no booking button.
        assertEquals(View.GONE, adapter.getView(0, offered, list).findViewById(R.id.btnBooking).getVisibility());
        row(adapter, 0).findViewById(R.id.btnCancel).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.class_cancel_success), alertMessage("cancel"));
        idleUntil("booked list after cancel", () -> adapter.getCount() == 1);
        // After the cancel, one booking is left on the server and one on screen.
        assertEquals(1, server.bookings("TY1001", "BOOKED"));
    }

    @Test
    public void historyIsFilteredByAPastDate() {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        BookedClassAdapter adapter = open(panel);
        panel.findViewById(R.id.btnHistory).performClick();
        panel.findViewById(R.id.btnFilter).performClick();
        idle();

        // The filter button shows its picker as a fragment tagged "datePicker".
        TYDatePickerDialog picker = (TYDatePickerDialog) panel.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        DatePicker datePicker = dialog.getDatePicker();
        Calendar today = Calendar.getInstance();
        // January 1 of next year is clamped to today, which shows that the picker's latest allowed
        // date is today.
        datePicker.updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(today.get(Calendar.YEAR), datePicker.getYear());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());

        Calendar attended = Calendar.getInstance();
        // Three days ago holds the single ATTENDED class in the stub history.
        attended.add(Calendar.DAY_OF_MONTH, -3);
        datePicker.updateDate(attended.get(Calendar.YEAR), attended.get(Calendar.MONTH), attended.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleUntil("filtered history", () -> adapter.getCount() == 1);
        assertEquals("ATTENDED", adapter.getItem(0).getStatus());

        // A day without classes empties the list.
        panel.findViewById(R.id.btnFilter).performClick();
        idle();
        dialog = (DatePickerDialog) ((TYDatePickerDialog) panel.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // One day further back, four days ago, has no classes.
        attended.add(Calendar.DAY_OF_MONTH, -1);
        dialog.getDatePicker().updateDate(attended.get(Calendar.YEAR), attended.get(Calendar.MONTH), attended.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleUntil("empty history", () -> adapter.getCount() == 0);
    }

    @Test
    public void logoutForgetsTheMemberStopsPollingAndUnregisters() throws Exception {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        SharedPreferences tokens = context.getSharedPreferences("token", 0);
        // Registration happens asynchronously after login. The stored token is URL-decoded before
        // the server is queried.
        idleUntil("device registered", () -> !server.devices(decode(tokens.getString("token", ""))).isEmpty());
        String token = decode(tokens.getString("token", ""));

        menuClick(panel, context.getString(R.string.lbl_setting));
        assertEquals(context.getString(R.string.logout), alertMessage("logout question"));
        clickAlertButton(AlertDialog.BUTTON_NEGATIVE);
        // Answering no keeps the member logged in.
        assertTrue(context.getSharedPreferences("TRUEYOGA", 0).contains("memberLogin"));

        // Clearing the alerts makes the next clickAlertButton reach the new logout question, not
        // the dismissed one.
        ShadowAlertDialog.reset();
        menuClick(panel, context.getString(R.string.lbl_setting));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(context.getSharedPreferences("TRUEYOGA", 0).getString("memberLogin", null));
        // Logout stops NotificationService, starts MainActivity and finishes the panel.
        assertEquals(NotificationService.class.getName(), shadowOf(panel).getNextStoppedService().getComponent().getClassName());
        Intent started = nextStarted(panel);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(panel.isFinishing());
        // The app forgets the token only once the server has answered the unregister request.
        idleUntil("device unregistered and token forgotten", () -> server.devices(token).isEmpty()
                && tokens.getString("token", "x").isEmpty());
    }

    private static String decode(String token) {
        return URLDecoder.decode(token, StandardCharsets.UTF_8);
    }
}
