/*
 * Drives a list whose position 0 is a calendar header and whose remaining positions are class
 * schedule rows, so row n shows arr_source entry n-1. The header holds a two-week strip of day
 * buttons, a club location spinner, a class type spinner and a search button. The selected day is
 * stored here and also pushed to the ClassListingFragment. A search sends the date, club ID,
 * category and member barcode to the fragment's searchClass. A class row's book button either
 * opens login when no member is set, or asks for confirmation and calls the fragment's bookClass
 * for AVAILABLE or WAITING classes. The spinners' contents come from lists set by the caller, and
 * the chosen rows are remembered so every rebuild of the header restores them.
 */
package com.braviren.trueyoga.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassListingAdapter extends BaseAdapter {
    LayoutInflater inflater;

    private FragmentActivity context;
    private ArrayList<ClassSchedule> arr_source;
    /**
     * Book type for the next request: "1" is a normal booking and "2" a waiting-list booking. A
     * click sets it just before opening the dialog, and the YES handler reads it.
     */
    private String bookType = "1";

    /**
     * Null means no member is known. In that case a book tap opens LoginActivity and a search is
     * sent without a barcode.
     */
    private Member m;

    private TextView txtStartTime;
    private TextView txtEndTime;
    private TextView txtClassName;
    private TextView txtStudio;
    private TextView txtTrainer;
    private Button btnBookClass;

    private ClassListingFragment f;

    private Spinner clubType;

    /**
     * A date label outside the list, rewritten whenever the header is built or a day is tapped.
     */
    private TextView tv;

    /**
     * Shared with the fragment through setSelectedDate, and used both to highlight a day and as
     * the search date.
     */
    private Calendar selectedDate;

    private Spinner clubLocation;
    private ClubLocation selectedClubLocation;
    private List<ClubLocation> clubLocListing;
    private List<String> clubTypeListing;

    /**
     * Remembered spinner positions. Each header rebuild gives the spinners new adapters, and these
     * values restore what the user last chose.
     */
    private int clubLocationSelectedRow = 0;
    private int clubTypeSelectedRow = 0;

    /**
     * The lists behind the spinners are read only when the header row is built, so new contents
     * show after the next refresh.
     */
    public List<String> getClubTypeListing() {
        return clubTypeListing;
    }

    public void setClubTypeListing(List<String> clubTypeListing) {
        this.clubTypeListing = clubTypeListing;
    }

    public List<ClubLocation> getClubLocListing() {
        return clubLocListing;
    }

    public void setClubLocListing(List<ClubLocation> clubLocListing) {
        this.clubLocListing = clubLocListing;
    }

    public ArrayList<ClassSchedule> getArr_source() {
        return arr_source;
    }

    public void setArr_source(ArrayList<ClassSchedule> arr_source) {
        this.arr_source = arr_source;
    }

    public ClassListingAdapter(FragmentActivity context, ArrayList<ClassSchedule> arr_source, ClassListingFragment f,
                               TextView tv) {
        super();
        this.context = context;
        this.arr_source = arr_source;
        this.f = f;
        this.tv = tv;

        // Goes through the setter so the fragment receives today's date at construction; f must
        // therefore already be non-null here.
        this.setSelectedDate(Utils.getTodayDate());

        clubLocListing = new ArrayList<ClubLocation>();
        clubTypeListing = new ArrayList<String>();

        // The context must be a MainPanelActivity, or this cast throws.
        this.m = ((MainPanelActivity) context).getMember();
    }

    @Override
    public ClassSchedule getItem(int position) {

        // Skips the header: position 1 maps to arr_source index 0.
        return arr_source.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws every row, the calendar header included.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the calendar header, which only position 0 uses; type 1 covers all class rows.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        // A new view is inflated on every call and convertView is never reused, so settings such
        // as a hidden button or a GONE root never carry over to another row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // calendar
        if (viewType == 0) {
            convertView = inflater.inflate(R.layout.row_calendar, parent, false);
        } else if (viewType == 1) {
            convertView = inflater.inflate(R.layout.row_class_listing, parent, false);
        }

        // calendar header row
        if (viewType == 0) {
            LinearLayout ll_row1 = (LinearLayout) convertView.findViewById(R.id.ll_calendarRow1);
            LinearLayout ll_row2 = (LinearLayout) convertView.findViewById(R.id.ll_calendarRow2);

            Locale current = Session.getInstance().getLocale(context);
            // Chinese locales get a year-first date and all others a day-first date; both are
            // upper-cased.
            if (current.toString().equals("zh_TW") || current.toString().equals("zh_CN")) {
                tv.setText(Utils.formatDate(getSelectedDate(), "yyyy/MM/dd (EEEE)").toUpperCase());
            } else {
                tv.setText(Utils.formatDate(getSelectedDate(), "dd/MM/yyyy (EEEE)").toUpperCase());
            }

            // The strip is rebuilt on every header bind, so old buttons are cleared first to keep
            // it at 14.
            ll_row1.removeAllViews();
            ll_row2.removeAllViews();

            // Walks 14 consecutive days from the first day of this week: i 0 to 6 fill the first
            // row and i 7 to 13 the second.
            Calendar startOfWeek = Utils.getFirstDayOfTheWeek();

            for (int i = 0; i < 14; i++) {
                Button btn = new Button(context);
                btn.setText(Utils.formatDate(startOfWeek, "dd"));
                btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                // The tag takes a clone because startOfWeek is advanced on each pass; without it
                // every button would point to the same Calendar.
                btn.setTag(startOfWeek.clone());

                if (i < 7) {
                    ll_row1.addView(btn);
                } else {
                    ll_row2.addView(btn);
                }

                // Days are compared as ddMMyyyy strings, so the time of day in either Calendar
                // does not matter.
                if (Utils.formatDate(selectedDate, "ddMMyyyy")
                        .equals(Utils.formatDate(startOfWeek, "ddMMyyyy"))) {
                    btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cal_selected));
                } else {
                    btn.setBackgroundDrawable(null);
                }

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button b = (Button) v;
                        // setSelectedDate also tells the fragment. refresh redraws the header so
                        // the highlight moves to the tapped day.
                        setSelectedDate((Calendar) b.getTag());
                        refresh();
                        // The tapped day uses a day and month-name pattern that differs from the
                        // header's locale-based format.
                        tv.setText(Utils.formatDate(getSelectedDate(), "dd MMMM (EEEE)"));
                    }
                });
                startOfWeek.add(Calendar.DAY_OF_MONTH, 1);

                ImageButton searchBtn = (ImageButton) convertView.findViewById(R.id.btnSearch);
                clubLocation = (Spinner) convertView.findViewById(R.id.selectLocation);
                clubType = (Spinner) convertView.findViewById(R.id.selectClassType);

                // The spinners are given new adapters on each header build, and the remembered
                // rows are then reapplied.
                addItemsOnClubLocation();
                addItemsOnClassType();

                clubLocation.setSelection(clubLocationSelectedRow);
                clubType.setSelection(clubTypeSelectedRow);

                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Until both lists are loaded nothing is selected, and there is nothing to search.
                        if (selectedClubLocation == null || clubType.getSelectedItem() == null) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        // The search date is sent as yyyy/MM/dd, and the category is the class
                        // type spinner's visible text.
                        params.put("strDateTime", Utils.formatDate(selectedDate, "yyyy/MM/dd"));
                        params.put("strClubID", selectedClubLocation.getClubID());
                        params.put("strClassCategory", clubType.getSelectedItem().toString());

                        if (m != null) {
                            params.put("strMemberBarcode", m.getBarcode());
                        }

                        f.searchClass(params);
                    }
                });
            }

            // end of calendar header row
        }

        // class row
        else {
            // The class row reads its entry with the header offset, as getItem does.
            final ClassSchedule cs = arr_source.get(position - 1);
            Button rowClassColorBar = (Button) convertView.findViewById(R.id.lineImg);
            txtStartTime = (TextView) convertView.findViewById(R.id.startTime);
            txtEndTime = (TextView) convertView.findViewById(R.id.endTime);
            txtClassName = (TextView) convertView.findViewById(R.id.className);
            txtStudio = (TextView) convertView.findViewById(R.id.studio);
            txtTrainer = (TextView) convertView.findViewById(R.id.trainer);

            btnBookClass = (Button) convertView.findViewById(R.id.btnBookClass);
            // The tag holds the list index, which is the position minus the header, so the click
            // handler can find the entry again.
            btnBookClass.setTag(position - 1);

            // Statuses are matched case-sensitively. A status not listed here, such as AVAILABLE,
            // keeps the layout's default drawables.
            if (cs.getStatus().equals("WAITING")) {
                rowClassColorBar.setBackgroundResource(R.drawable.line_waiting);
                btnBookClass.setBackgroundResource(R.drawable.btn_waiting);
            }

            if (cs.getStatus().equals("FULL")) {
                rowClassColorBar.setBackgroundResource(R.drawable.line_full);
                btnBookClass.setBackgroundResource(R.drawable.btn_full);
            }

            if (cs.getStatus().equals("BOOKED")) {
                rowClassColorBar.setBackgroundResource(R.drawable.line_booked);
                btnBookClass.setBackgroundResource(R.drawable.btn_booked);
            }

            // Uses the booked colour bar, but hides the button instead of restyling it.
            if (cs.getStatus().equals("NOT_AVAILABLE")) {
                rowClassColorBar.setBackgroundResource(R.drawable.line_booked);
                btnBookClass.setVisibility(View.INVISIBLE);
            }

            if (cs.getStatus().equals("CLOSED")) {
                rowClassColorBar.setBackgroundResource(R.drawable.line_closed);
                btnBookClass.setBackgroundResource(R.drawable.btn_closed);
            }

            // Hides the row's content by setting its root layout to GONE.
            if (cs.getStatus().equals("UNPUBLISHED")) {
                LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                llRoot.setVisibility(View.GONE);
            }

            btnBookClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index back from the tag and looks the entry up in the current list
                    // at tap time, shadowing the outer cs and position.
                    final int position = Integer.parseInt(v.getTag().toString());
                    final ClassSchedule cs = arr_source.get(position);

                    // waiting-list booking for classes with a waiting status, normal booking otherwise
                    if (cs.getStatus().equals("WAITING")) {
                        bookType = "2";
                    } else {
                        bookType = "1";
                    }

                    // With no member, a tap always opens login. With a member, only AVAILABLE and
                    // WAITING open the dialog; FULL, BOOKED, CLOSED and the rest do nothing.
                    if (m == null) {
                        Intent loginActivity = new Intent(context, LoginActivity.class);
                        context.startActivity(loginActivity);

                    } else if (cs.getStatus().equals("AVAILABLE") || cs.getStatus().equals("WAITING")) {
                        AlertDialog.Builder bookingDialog = new AlertDialog.Builder(context);
                        bookingDialog.setTitle("Confirmation")
                                .setMessage("Are you sure want to book " + cs.getClassName() + " class?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        // The book type is sent as the string "1" or "2", even
                                        // though the key suggests an integer.
                                        params.put("intBookType", bookType);
                                        params.put("strClassID", cs.getClassID());
                                        params.put("strMemberBarcode", m.getBarcode());
                                        params.put("strMemberPassword", m.getPassword());
                                        params.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));

                                        // The list index is passed along so the fragment can tell
                                        // which entry was booked.
                                        f.bookClass(params, position);
                                    }
                                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });

            txtStartTime.setText(cs.getStartTime());
            txtEndTime.setText(cs.getEndTime());
            txtClassName.setText(cs.getClassName());
            txtStudio.setText(cs.getClubName());
            txtTrainer.setText(cs.getTrainer());
            // end of class row
        }

        return convertView;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * Every change is mirrored to the fragment, so both always hold the same Calendar.
     */
    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
        f.setSelectedDate(this.getSelectedDate());
    }

    /**
     * The names are added in the same order as clubLocListing, so spinner position i maps to
     * clubLocListing.get(i). With an empty list nothing can be selected, selectedClubLocation
     * stays null and a search tap returns early.
     */
    public void addItemsOnClubLocation() {

        List<String> list = new ArrayList<String>();

        for (ClubLocation cl : clubLocListing) {
            list.add(cl.getClubName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clubLocation.setAdapter(dataAdapter);

        clubLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedClubLocation = clubLocListing.get(position);
                clubLocationSelectedRow = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * clubTypeListing itself backs the spinner, and the selected string is what a search sends as
     * the category.
     */
    public void addItemsOnClassType() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                clubTypeListing);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clubType.setAdapter(dataAdapter);

        clubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clubTypeSelectedRow = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public Member getM() {
        return m;
    }

    /**
     * The click listeners read this field when tapped, so a new member applies from the next tap
     * without rebinding.
     */
    public void setM(Member m) {
        this.m = m;
    }

    @Override
    public int getCount() {
        // Counts one extra row for the calendar header, so an empty class list still shows a count
        // of 1.
        return arr_source.size() + 1;
    }

}
