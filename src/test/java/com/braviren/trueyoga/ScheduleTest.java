/*
 * Drives the class-schedule screen of MainPanelActivity end to end. search opens the schedule from
 * the menu and waits for the club and category lists. It then taps the day button whose date
 * matches, picks a club and a category in the header spinners and presses Search. The tests read
 * ClassListingAdapter items and freshly built row views, book through the confirm dialog, and open
 * and close ClassDetailFragment. They check the outcome both on screen and in the server's booking
 * counts. The field list is shared state: search sets it, and find, book and the row assertions
 * read it, so search must run first in each test that uses them.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.adapters.ClassListingAdapter;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassDetailFragment;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.utils.Utils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Class schedule, booking and class detail. */
public class ScheduleTest extends AppTest {

    /**
     * Set by search to the schedule ListView. Its child 0 is the search header, and rows built
     * with getView use it as their parent.
     */
    private ListView list;

    /** Opens the schedule and searches one club's category on the day that many days ahead. */
    private ClassListingAdapter search(MainPanelActivity panel, int club, int category, int daysAhead) {
        // The list view and its adapter exist only after the menu entry has opened the schedule,
        // so both are looked up after this click.
        menuClick(panel, context.getString(R.string.lbl_class_schedule));
        list = panel.findViewById(R.id.lv_classListing);
        ClassListingAdapter adapter = (ClassListingAdapter) list.getAdapter();
        // Waits until categories have arrived and the header is laid out, because the day buttons
        // and spinners below are read from child 0.
        idleUntil("categories", () -> adapter.getClubTypeListing().size() > 0 && list.getChildCount() > 0);

        // The wanted day is today plus daysAhead, in ddMMyyyy form. With daysAhead 1 on the 31st,
        // Calendar rolls over to the 1st of the next month, and day-button tags are formatted the
        // same way for the comparison.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        String wanted = Utils.formatDate(day, "ddMMyyyy");
        View header = list.getChildAt(0);
        // Each day button's tag is its Calendar. Comparing the formatted dates clicks the button
        // for the wanted day, and nothing is clicked if that day is in neither row.
        for (LinearLayout row : new LinearLayout[]{header.findViewById(R.id.ll_calendarRow1), header.findViewById(R.id.ll_calendarRow2)}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                if (Utils.formatDate((Calendar) row.getChildAt(i).getTag(), "ddMMyyyy").equals(wanted)) {
                    row.getChildAt(i).performClick();
                }
            }
        }
        // The click rebinds the header, so the code waits until child 0 is a new view. The
        // spinners and Search button are then read from the new child 0, not from header.
        idleUntil("header rebound", () -> list.getChildAt(0) != header);
        ((Spinner) list.getChildAt(0).findViewById(R.id.selectLocation)).setSelection(club);
        ((Spinner) list.getChildAt(0).findViewById(R.id.selectClassType)).setSelection(category);
        settle();
        list.getChildAt(0).findViewById(R.id.btnSearch).performClick();
        // Position 0 is the header, so a count above 1 means class rows arrived. The
        // requestAnswer() check lets the wait end even when no class rows come.
        idleUntil("classes", () -> adapter.getCount() > 1 || requestAnswer() != null);
        return adapter;
    }

    /**
     * Starts at 1 to skip the header and returns the first row with that class name. A missing
     * class fails the test with its name instead of returning a position.
     */
    private int find(ClassListingAdapter adapter, String name) {
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getClassName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no class " + name);
    }

    private void book(ClassListingAdapter adapter, int position) {
        // A fresh view is built for the position so its Book button is bound to the current item.
        adapter.getView(position, null, list).findViewById(R.id.btnBookClass).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The prefix check makes sure the latest dialog is the booking confirmation, not an
        // earlier alert, before the positive button is pressed.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Are you sure want to book"));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void searchBeforeTheListsLoadDoesNothing() {
        MainPanelActivity panel = openPanel();
        // The screen opens with no reply handed in yet.
        ((ListView) panel.findViewById(R.id.lv_drawer)).performItemClick(null, 3, 3);
        panel.getSupportFragmentManager().executePendingTransactions();
        ListView classes = panel.findViewById(R.id.lv_classListing);
        ClassListingAdapter adapter = (ClassListingAdapter) classes.getAdapter();
        adapter.getView(0, null, classes).findViewById(R.id.btnSearch).performClick();
        // A count of 1 is the header alone: pressing Search before the lists loaded added no class
        // rows.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void scheduleListsClubsCategoriesAndTheChosenDaysClasses() {
        MainPanelActivity panel = openPanel();
        // Club position 1, category position 0, tomorrow.
        ClassListingAdapter adapter = search(panel, 1, 0, 1);

        // Position 0 of the club list is Xinyi Bikram and position 1 is Daan True Yoga, so club 1
        // in the search chose Daan True Yoga.
        assertEquals("Xinyi Bikram", adapter.getClubLocListing().get(0).getClubName());
        assertEquals("Daan True Yoga", adapter.getClubLocListing().get(1).getClubName());
        assertEquals("Yoga", adapter.getClubTypeListing().get(0));
        View header = list.getChildAt(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Two rows of 7 day buttons give 14 days. Exactly one has a background, and its text is
        // tomorrow's day of month, the day search clicked.
        int highlighted = 0;
        for (LinearLayout row : new LinearLayout[]{header.findViewById(R.id.ll_calendarRow1), header.findViewById(R.id.ll_calendarRow2)}) {
            assertEquals(7, row.getChildCount());
            for (int i = 0; i < 7; i++) {
                if (row.getChildAt(i).getBackground() != null) {
                    highlighted++;
                    assertEquals(Utils.formatDate(tomorrow, "dd"), ((Button) row.getChildAt(i)).getText().toString());
                }
            }
        }
        assertEquals(1, highlighted);

        // Power Flow has one place, taken tomorrow by another member; the preview is unpublished.
        View waiting = adapter.getView(find(adapter, "Power Flow"), null, list);
        // The shadow gives the drawable resource the button background came from, so the button
        // state is checked without comparing images.
        assertEquals(R.drawable.btn_waiting, shadowOf(waiting.findViewById(R.id.btnBookClass).getBackground()).getCreatedFromResId());
        assertEquals("Kevin", ((TextView) waiting.findViewById(R.id.trainer)).getText().toString());
        View unpublished = adapter.getView(find(adapter, "Yin Yoga Preview"), null, list);
        // The unpublished class still has an adapter item, but its root layout is GONE, so nothing
        // of it shows.
        assertEquals(View.GONE, unpublished.findViewById(R.id.ll_root).getVisibility());

        // A guest's Book opens the login screen.
        adapter.getView(find(adapter, "Morning Hatha"), null, list).findViewById(R.id.btnBookClass).performClick();
        // The component of the started intent names the screen that was opened.
        Intent started = nextStarted(panel);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aMemberBooksAPlaceOrTheWaitingListAndSeesRefusals() throws Exception {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        ClassListingAdapter adapter = search(panel, 1, 0, 1);

        int hatha = find(adapter, "Morning Hatha");
        book(adapter, hatha);
        assertEquals(context.getString(R.string.booked_success), alertMessage("booking"));
        // The adapter item itself turns BOOKED after the reply, and a view rebuilt for that
        // position shows btn_booked.
        assertEquals("BOOKED", adapter.getItem(hatha).getStatus());
        View booked = adapter.getView(hatha, null, list);
        assertEquals(R.drawable.btn_booked, shadowOf(booked.findViewById(R.id.btnBookClass).getBackground()).getCreatedFromResId());

        // A class page opened and closed again does not bring the booking reply back.
        ShadowAlertDialog.reset();
        list.performItemClick(null, hatha, hatha);
        assertTrue(shown(panel) instanceof ClassDetailFragment);
        pressBack(panel);
        idleUntil("listing again", () -> shown(panel) instanceof ClassListingFragment);
        settle();
        // Dialogs were reset before the class page opened. The latest one being a ProgressDialog,
        // not an alert carrying the success text, shows the booking reply was not shown again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // The listing was shown again, so the adapter and list are taken afresh from search and no
        // earlier position is reused.
        adapter = search(panel, 1, 0, 1);
        book(adapter, find(adapter, "Power Flow"));
        assertEquals(context.getString(R.string.booked_success), alertMessage("waiting list"));
        // The server now holds one WAITING booking for TY1001: Power Flow tomorrow.
        assertEquals(1, server.bookings("TY1001", "WAITING"));

        // The class is taken by someone else between the search and the tap.
        ShadowAlertDialog.reset();
        // Two days ahead, Power Flow still has its place, as the AVAILABLE status in the row
        // shows.
        adapter = search(panel, 1, 0, 2);
        int powerFlow = find(adapter, "Power Flow");
        assertEquals("AVAILABLE", adapter.getItem(powerFlow).getStatus());
        // TY1003 takes the place directly on the server. The adapter's AVAILABLE row is now out of
        // date, and the booking the app sends next is refused.
        server.book("TY1003", adapter.getItem(powerFlow).getClassID());
        // Clears dialogs left from this search so the message read next comes from the booking.
        ShadowAlertDialog.reset();
        book(adapter, powerFlow);
        // The alert shows the server's own refusal text, not a fixed app string.
        assertEquals("This class can't be booked.", alertMessage("999 reply"));
    }

    @Test
    public void classDetailShowsTheDescriptionAndBooks() {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        ClassListingAdapter adapter = search(panel, 1, 0, 1);
        int hatha = find(adapter, "Morning Hatha");
        // Tapping the row opens ClassDetailFragment for Morning Hatha.
        list.performItemClick(null, hatha, hatha);

        ClassDetailFragment detail = (ClassDetailFragment) shown(panel);
        View view = detail.getView();
        // The description arrives by a separate request, so the test waits for text starting with
        // Hatha before reading the other fields.
        idleUntil("description", () -> ((TextView) view.findViewById(R.id.classDesc)).getText().toString().startsWith("Hatha"));
        assertEquals("07:00 - 08:00", ((TextView) view.findViewById(R.id.lblTime)).getText().toString());
        assertEquals("Lisa", ((TextView) view.findViewById(R.id.lblTrainer)).getText().toString());

        view.findViewById(R.id.btnBookClassDetail).performClick();
        // Booking from the detail page goes through the same confirm dialog as booking from the
        // list.
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.booked_success), alertMessage("booking"));
        // A count of 2 means this booking plus one other BOOKED booking for TY1001.
        assertEquals(2, server.bookings("TY1001", "BOOKED"));

        // Restarted by the system on this page, the panel comes back at home.
        assertTrue(shown(restartProcess()) instanceof HomeFragment);
    }
}
