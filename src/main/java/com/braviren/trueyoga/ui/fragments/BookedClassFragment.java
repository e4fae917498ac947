/*
 * Shows a signed-in member's classes in one list with three tabs: booked classes, waiting list and
 * booking history. Creating the view starts the booked-class request. When it finishes, it starts
 * the waiting-list, history and no-show-count requests, so each reload refreshes all four. Each
 * tab button points the shared adapter at one of three list fields. Every load replaces its field
 * with a new list, so a tab picks up fresh data only when it is clicked again or a handler rebinds
 * it. Cancelling or confirming a waiting-list place reruns the whole chain on success, and the
 * date button reloads only the history tab.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.BookedClassAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.dialogs.TYDatePickerDialog;
import com.braviren.trueyoga.models.BookedClass;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookedClassFragment extends Fragment{

    private Button btnBookedClass, btnWaitingList, btnHistory, btnFilter;
    /**
     * Bound to the btnFilter view, the button that opens the date picker; only the history tab
     * makes it visible.
     */
    private Button dateView;
    private ListView lv_booked_class;
    /**
     * Each load assigns a new ArrayList to its field instead of clearing the old one. An adapter
     * still bound to an earlier list keeps showing those rows until setArr_source is called with
     * the new reference.
     */
    private ArrayList<BookedClass> bookedClassListing, waitingClassListing, historyClassListing;
    private BookedClassAdapter bookedClassAdapter;
    /**
     * Supplies the barcode or member ID for every request, so it must be set before the first
     * loader starts.
     */
    private Member m;

    private TYDatePickerDialog datePickerDialog;
    /**
     * Today's date at creation, then the last picked date. mMonth uses Calendar's zero-based
     * months.
     */
    private int mYear, mMonth, mDay;

    /**
     * One ID per request kind; restartLoader with an ID already in use replaces that loader. The
     * full history load and the date-filtered history load share LOADER_GET_HISTORY_LIST.
     */
    public static int
    LOADER_GET_BOOKED_CLASS = 1,
    LOADER_GET_WAITING_LIST = 2,
    LOADER_GET_HISTORY_LIST = 3,
    LOADER_GET_CANCEL_CLASS = 4,
    LOADER_GET_BOOK_CLASS = 5,
    LOADER_GET_COUNT_NOT_SHOW = 6;
    /**
     * Filled in by the no-show request with the member's no-show count.
     */
    private TextView tvNotShow;
    // Set after a successful waiting-list booking so the next list load is shown in the adapter
    public boolean isRefreshWaiting ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_booked_class, container,false);

        ((MainPanelActivity) getActivity()).sendTracker("Booked Class Screen");

        lv_booked_class = (ListView) view.findViewById(R.id.lv_booked_class);

        // Read before the restartLoader call at the end of this method, because reqBookedClassApi
        // reads m's barcode when it builds the request.
        m = ((MainPanelActivity) getActivity()).getMember();

        bookedClassListing = new ArrayList<>();
        waitingClassListing = new ArrayList<>();
        historyClassListing = new ArrayList<>();

        // Seeds the picker so it first opens on today.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        dateView = (Button) view.findViewById(R.id.btnFilter);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerDialog != null) {
                    datePickerDialog = null;
                }
                // newInstance takes day, month, year in that order, with the month zero-based as
                // kept in mMonth.
                datePickerDialog = TYDatePickerDialog.newInstance(mDay, mMonth, mYear);
                datePickerDialog.setListener(datePickerListener);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        // The adapter starts on the empty history list. The first booked-class load rebinds it to
        // the booked list, so the booked tab is what the user sees first.
        bookedClassAdapter = new BookedClassAdapter(this.getActivity(), historyClassListing, this);

        lv_booked_class.setAdapter(bookedClassAdapter);
        tvNotShow = (TextView) view.findViewById(R.id.tv_notShow);

        btnBookedClass = (Button) view.findViewById(R.id.btnBookedClass);
        btnWaitingList = (Button) view.findViewById(R.id.btnWaitingList);
        btnHistory = (Button) view.findViewById(R.id.btnHistory);

        btnBookedClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date filter applies only to history, so the other two tabs hide it.
                dateView.setVisibility(View.GONE);
                bookedClassAdapter.setArr_source(bookedClassListing);
                bookedClassAdapter.notifyDataSetChanged();
            }
        });

        btnWaitingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateView.setVisibility(View.GONE);
                bookedClassAdapter.setArr_source(waitingClassListing);
                bookedClassAdapter.notifyDataSetChanged();
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is the only tab that can be narrowed by date.
                dateView.setVisibility(View.VISIBLE);
                bookedClassAdapter.setArr_source(historyClassListing);
                bookedClassAdapter.notifyDataSetChanged();
            }
        });
        // Starts the load chain. The booked-class callback starts the other three requests when it
        // finishes.
        getLoaderManager().restartLoader(LOADER_GET_BOOKED_CLASS, null, reqBookedClassApi());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a flag left over from before the pause, so a later list load does not switch tabs
        // on its own.
        isRefreshWaiting = false;
    }

    /**
     * Opens a class detail screen in fl_content for the row at position and records it on the back
     * stack.
     */
    public void selectItem(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(null);
        String checkItemSelected = null;

        // The row is taken from bookedClassListing whatever tab the adapter is showing, so
        // position must index that list.
        BookedClass bc = bookedClassListing.get(position);

        if (bc.equals("id_1001")) {
            if (fragment == null) {
                fragment = new ClassDetailFragment();
            }

            if (fragment.isDetached()){
                System.out.println("menu item detached");
                transaction.attach(fragment);
            }else{
                System.out.println("menu item replaced");
                transaction.replace(R.id.fl_content, fragment, "id_1001");
            }
            checkItemSelected = "id_1001";
        } else if (bc.equals("id_1002")) {
            if (fragment == null) {
                fragment = new ClassDetailFragment();
            }

            if (fragment.isDetached()){
                System.out.println("menu item detached");
                transaction.attach(fragment);
            }else {
                System.out.println("menu item replaced");
                transaction.replace(R.id.fl_content, fragment, "id_1002");
            }

            checkItemSelected = "id_1002";
        } else if (bc.equals("id_1003")) {
            if (fragment == null) {
                fragment = new ClassDetailFragment();
            }
            if (fragment.isDetached()){
                System.out.println("menu item detached");
                transaction.attach(fragment);
            }else {
                System.out.println("menu item replaced");
                transaction.replace(R.id.fl_content, fragment, "id_1003");
            }
            checkItemSelected = "id_1003";
        }

        // When no branch above matched, checkItemSelected stays null and the back-stack entry has
        // no name.
        transaction.addToBackStack(checkItemSelected);
        transaction.commit();

        lv_booked_class.setItemChecked(position, true);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    };

    /**
     * Builds the booked-class request, keyed by the member's barcode. Its finish handler fans out
     * to the waiting-list, history and no-show loads.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqBookedClassApi(){
        DialogUtils.showProgressDialog(getActivity());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("strMemberBarcode", m.getBarcode());

        DialogUtils.showProgressDialog(getActivity());
        return new ApiLoader.Request(getActivity(), "ws_GetMemberClassListing", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                // The loader is destroyed once handled, so a later restart with this ID builds a
                // new request.
                getLoaderManager().destroyLoader(loader.getId());
                // The three follow-up requests are started only after the booked list has arrived,
                // so they run after it.
                getLoaderManager().restartLoader(LOADER_GET_WAITING_LIST, null, reqWaitingListApi());
                getLoaderManager().restartLoader(LOADER_GET_HISTORY_LIST, null, reqHistoryListApi());
                getLoaderManager().restartLoader(LOADER_GET_COUNT_NOT_SHOW, null, reqNotShowApi());
                // The progress dialog is hidden here and again when the no-show count finishes.
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONArray arr;
                    // The adapter is bound to an empty list before parsing, so old rows clear even
                    // when the reply has no classes or fails.
                    bookedClassListing = new ArrayList<>();
                    bookedClassAdapter.setArr_source(bookedClassListing);
                    bookedClassAdapter.notifyDataSetChanged();

                    // In the list replies the state code is at the top level, next to
                    // json_response.
                    int state_code = Integer.parseInt(json.getString("resp_stateCode"));
                    arr = json.getJSONArray("json_response");

                    // A non-200 code leaves the booked tab empty, because the list was already
                    // reset above.
                    if (state_code == 200) {
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                BookedClass c = new BookedClass(obj);
                                bookedClassListing.add(c);
                            }
                        }
                        bookedClassAdapter.setArr_source(bookedClassListing);
                        bookedClassAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection), "ERROR");
                }
            }
        };
    }

    public LoaderManager.LoaderCallbacks<JSONObject> reqWaitingListApi(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("strMemberBarcode", m.getBarcode());

        return new ApiLoader.Request(getActivity(), "ws_GetMemberWaitingList", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONArray arr;
                    // Replaced before parsing, so a non-200 reply leaves an empty waiting list.
                    waitingClassListing = new ArrayList<>();
                    int state_code = Integer.parseInt(json.getString("resp_stateCode"));
                    arr = json.getJSONArray("json_response");

                    if (state_code == 200) {
                        if (arr != null) {
                            BookedClass c;

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                c = new BookedClass(obj);
                                // Waiting rows carry resp_status, which the booked rows do not
                                // read. If any row lacks it, the JSONException ends the loop and
                                // the field keeps the rows parsed so far.
                                c.setStatus(obj.getString("resp_status"));
                                waitingClassListing.add(c);
                            }
                        }
                    }

                    // The flag is taken only once, here, so the waiting list shows after a
                    // confirmed place. Otherwise the new list is only picked up when its tab
                    // button is next clicked.
                    if (isRefreshWaiting) {
                        isRefreshWaiting = false;
                        bookedClassAdapter.setArr_source(waitingClassListing);
                        bookedClassAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }
        };
    }

    /**
     * Full booking history keyed by member ID rather than barcode. The result is stored but not
     * bound to the adapter, so it appears when the history tab is clicked.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqHistoryListApi(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("strMemberID", m.getMemberID());

        return new ApiLoader.Request(getActivity(), "ws_GetMemberBookingHistory", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONArray arr;
                    // A non-200 reply or a parse failure partway through leaves this field empty
                    // or partly filled.
                    historyClassListing = new ArrayList<>();

                    int state_code = Integer.parseInt(json.getString("resp_stateCode"));
                    arr = json.getJSONArray("json_response");

                    if (state_code == 200) {
                        if (arr != null) {
                            BookedClass c;

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                c = new BookedClass(obj);
                                c.setStatus(obj.getString("resp_status"));
                                historyClassListing.add(c);
                            }
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }
        };
    }

    /**
     * Reloads history for the single date in mYear, mMonth and mDay and shows the result at once.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqFilterHistoryListApi(){
        Map<String, Object> params = new HashMap<>();
        // mMonth is zero-based, as the picker keeps it. The parts are not zero padded: with March
        // (mMonth 2) and day 5 the string ends in "-3-5".
        String filterDate = String.valueOf(mYear) + "-" + String.valueOf(mMonth + 1) + "-" + String.valueOf(mDay);

        // Same member key as the full history request, plus the date string built above.
        params.put("strMemberID", m.getMemberID());
        params.put("strFilterDate", filterDate);

        return new ApiLoader.Request(getActivity(), "ws_GetMemberBookingHistoryFilterByDate", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONArray arr;
                    historyClassListing = new ArrayList<>();

                    int state_code = Integer.parseInt(json.getString("resp_stateCode"));
                    arr = json.getJSONArray("json_response");

                    if (state_code == 200) {

                        if (arr != null) {
                            BookedClass c;

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                c = new BookedClass(obj);
                                c.setStatus(obj.getString("resp_status"));
                                historyClassListing.add(c);
                            }
                        }
                        // The adapter is switched to the filtered list even when
                        // isRefreshWaiting is false, and an empty result clears the rows.
                        bookedClassAdapter.setArr_source(historyClassListing);
                        bookedClassAdapter.notifyDataSetChanged();
                    }

                    // When the flag is set, this clears it; the adapter was already bound to the
                    // same list above when the code was 200.
                    if (isRefreshWaiting) {
                        isRefreshWaiting = false;
                        bookedClassAdapter.setArr_source(historyClassListing);
                        bookedClassAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }
        };
    }

    /**
     * Fetches how many booked classes the member missed; it is the last request in the chain and
     * hides the progress dialog.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqNotShowApi(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("strMemberBarcode", m.getBarcode());

        return new ApiLoader.Request(getActivity(), "ws_GetMemberBookedNoShow", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    // The count lives inside json_response, which here is an object, not an array.
                    JSONObject arr = json.getJSONObject("json_response");
                    int state_code = Integer.parseInt(json.getString("resp_stateCode"));

                    // Read before the state check, so a reply without a count goes to the catch
                    // block and leaves the label unchanged.
                    String noshow = arr.getString("resp_noshow_count");

                    if (state_code == 200) {
                        tvNotShow.setText("No. of No Show: " + noshow);
                    }
                } catch (JSONException e) {
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }
        };
    }

    //================= Cancel Class Book Here ================================================

    public void cancelClass(Map<String, Object> params){
        // Restarting under LOADER_GET_CANCEL_CLASS means a second cancel issued before the first
        // finishes replaces it.
        getLoaderManager().restartLoader(LOADER_GET_CANCEL_CLASS, null, reqCancelApi(params));
    }

    /**
     * Runs the waiting-list confirmation with the caller's parameters under its own loader ID.
     */
    public void bookClass(Map<String, Object> params){
        getLoaderManager().restartLoader(LOADER_GET_BOOK_CLASS, null, reqBookApi(params));
    }

    /**
     * Sends the cancellation with the given parameters as they are; this method adds no member
     * key.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqCancelApi(Map<String, Object> params){
        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), "ws_CancelClass", params){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONObject arr = json.getJSONObject("json_response");
                    // Unlike the list replies, this state code sits inside json_response.
                    int state_code = Integer.parseInt(arr.getString("resp_stateCode"));

                    if (state_code == 200){
                        DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.class_cancel_success), "Successful");
                        // A successful cancel reruns the full chain, so the booked, waiting,
                        // history and no-show views all refresh.
                        getLoaderManager().restartLoader(LOADER_GET_BOOKED_CLASS, null, reqBookedClassApi());

                    }else
                        DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.class_cancel_err), "ERROR");

                } catch (JSONException e) {
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }
        };
    }

    /**
     * Confirms a waiting-list place with the caller's parameters and shows progress until the
     * reply arrives.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqBookApi(Map<String, Object> params){
        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), "ws_ConfirmedWaitingListClass", params){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject json) {
                try {
                    JSONObject arr = json.getJSONObject("json_response");
                    int state_code = Integer.parseInt(arr.getString("resp_stateCode"));

                    if (state_code == 200){
                        // Set before the reload, so the waiting-list callback in the new chain
                        // rebinds the adapter to the fresh waiting list.
                        isRefreshWaiting = true;
                        getLoaderManager().restartLoader(LOADER_GET_BOOKED_CLASS, null, reqBookedClassApi());
                    }

                    else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.booked_failed), "Warning");
                    }

                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection), "ERROR");
                }
            }
        };
    }

    /**
     * Stores the picked date and reloads history for it.
     */
    private TYDatePickerDialog.TYDatePickerDialogListener datePickerListener = new TYDatePickerDialog.TYDatePickerDialogListener() {
        @Override
        public void onDateSet(int yearItem, int monthItem, int dayItem) {
            mDay = dayItem;
            mYear = yearItem;
            // The picked month is stored zero-based, so the picker reopens on it.
            mMonth = monthItem;

            // Uses the history loader ID, so a full history load still pending is replaced by the
            // filtered one.
            getLoaderManager().restartLoader(LOADER_GET_HISTORY_LIST, null, reqFilterHistoryListApi());
        }
    };
}
