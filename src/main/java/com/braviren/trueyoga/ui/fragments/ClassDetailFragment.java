/*
 * Shows one class schedule passed in through the arguments, colours the screen by that schedule's
 * status, fetches the class type's description from "ws_ClassTypeDesc" and lets a logged-in member
 * book the class through "ws_BookClass". newInstance packs the schedule and a Calendar into the
 * arguments, and onCreateView unpacks them, reads the member from MainPanelActivity, binds the
 * labels and starts the description loader. Booking runs from a button click through a
 * confirmation dialog to bookThisClass and then reqBookClassScheduleApi, which reads bookType (set
 * while the status was checked) and the member. Each request method shows a progress dialog when
 * it builds its callbacks, and their onLoadFinished hides it again.
 */
package com.braviren.trueyoga.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailFragment extends Fragment {

	private ClassSchedule c_schedule;
	private Calendar cal, selectedDate;
	private int typeID;
	private TextView lblMonth, lblDate, lblDay, lblClassName, lblStudio, lblTrainer, lblClassType, lblTime, titleDesc, classDesc;
	private String _month, _date,_day;
	private Member member;
	private ClassListingFragment listingFragment;
	/**
	 * Sent as intBookType: "1" by default, switched to "2" in onCreateView only when the status is
	 * WAITING, so a waiting-list class is booked with type 2.
	 */
	private String bookType = "1";
	

	/**
	 * Loader ids are scoped to this fragment's own LoaderManager, so they only need to differ from
	 * each other here.
	 */
	public static int LOADER_GET_CLASS_DETAIL_PAGE = 1;
	public static int LOADER_BOOK_CLASS_SCHEDULE = 2;

	
	/**
	 * The bundle keys are the simple class names, which are the same keys onCreateView reads back;
	 * the Calendar travels as a Serializable.
	 */
	public static ClassDetailFragment newInstance(ClassSchedule schedule, Calendar ca){
		ClassDetailFragment frag = new ClassDetailFragment();
		Bundle b = new Bundle();
		b.putParcelable(ClassSchedule.class.getSimpleName(), schedule);
		b.putSerializable(Calendar.class.getSimpleName(), ca);
		frag.setArguments(b);
		return frag;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class_detail, container, false);
		((MainPanelActivity)getActivity()).sendTracker("Class Detail Screen");
		Bundle b = getArguments();
		if (b!=null){
			c_schedule = b.getParcelable(ClassSchedule.class.getSimpleName());
			cal = (Calendar) b.getSerializable(Calendar.class.getSimpleName());
		}
		// A null member means the book button sends the user to LoginActivity instead of booking.
		this.member = ((MainPanelActivity) getActivity()).getMember();
		// Without a schedule in the arguments the bare inflated layout is returned, with no labels
		// bound and no request made.
		if (c_schedule != null) {
			LinearLayout ll_border = (LinearLayout)v.findViewById(R.id.container);
			lblMonth = (TextView)v.findViewById(R.id.lblMonth);
			lblDate = (TextView)v.findViewById(R.id.lblDate);
			lblDay = (TextView)v.findViewById(R.id.lblDay);
			lblClassName = (TextView)v.findViewById(R.id.lblClassName);
			lblStudio = (TextView)v.findViewById(R.id.lblStudio);
			lblTrainer = (TextView)v.findViewById(R.id.lblTrainer);
			lblClassType = (TextView)v.findViewById(R.id.lblClassType);
			lblTime = (TextView)v.findViewById(R.id.lblTime);
			titleDesc = (TextView)v.findViewById(R.id.titleDesc);
			classDesc = (TextView)v.findViewById(R.id.classDesc);
			Button btnBookClass = (Button)v.findViewById(R.id.btnBookClassDetail);
			
			// The status checks are separate ifs on one string, so at most one branch applies; a
			// status matching none of them, such as AVAILABLE, keeps the layout's default look.
			if (c_schedule.getStatus().equals("WAITING")) {
				btnBookClass.setBackgroundResource(R.drawable.btn_book_class_waiting);
				bookType="2";
				lblMonth.setBackgroundResource(R.color.waiting);
				ll_border.setBackgroundResource(R.drawable.layout_border_waiting);
			}
			
			if (c_schedule.getStatus().equals("FULL")) {
				btnBookClass.setBackgroundResource(R.drawable.btn_book_class_full);
				lblMonth.setBackgroundResource(R.color.full);
				ll_border.setBackgroundResource(R.drawable.layout_border_red);
				
			}
			
			if (c_schedule.getStatus().equals("BOOKED")) {
				btnBookClass.setBackgroundResource(R.drawable.btn_book_class_booked);
				lblMonth.setBackgroundResource(R.color.booked);
				ll_border.setBackgroundResource(R.drawable.layout_border_booked);
				
			}
			
			// INVISIBLE hides the button but keeps its space in the layout.
			if (c_schedule.getStatus().equals("NOT_AVAILABLE")) {
				lblMonth.setBackgroundResource(R.color.booked);
				ll_border.setBackgroundResource(R.drawable.layout_border_booked);
				btnBookClass.setVisibility(View.INVISIBLE);
				
			}
			
			if (c_schedule.getStatus().equals("CLOSED")) {
				btnBookClass.setBackgroundResource(R.drawable.btn_book_class_closed);
				lblMonth.setBackgroundResource(R.color.booked);
				ll_border.setBackgroundResource(R.drawable.layout_border_booked);
			}
			
			// An unpublished class hides the whole content holder, while the description request
			// below still runs.
			if (c_schedule.getStatus().equals("UNPUBLISHED")) {
				LinearLayout ll_holder = (LinearLayout) v.findViewById(R.id.ll_root);
				ll_holder.setVisibility(View.GONE);
				
			}
			
			btnBookClass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (member == null) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(intent);
					}else {
						// Only AVAILABLE and WAITING classes reach the confirmation dialog; for
						// every other status a logged-in member's click does nothing.
						if (c_schedule.getStatus().equals("AVAILABLE") || c_schedule.getStatus().equals("WAITING")) {
							new AlertDialog.Builder(getActivity()).setTitle("Confirmation")
							.setMessage("Are you sure want to book "+c_schedule.getClassName()+" class?")
							.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									bookThisClass();
								}
							})
							.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
							
						}
					}
				}

			});
			
			
			
			
			// Splits the chosen date into a month abbreviation, a two-digit day and a full weekday
			// name; month and weekday are shown in upper case.
			if (cal != null) {
				_month = Utils.formatDate(cal, "MMM");
				_date = Utils.formatDate(cal, "dd");
				_day = Utils.formatDate(cal, "EEEE");
			}
			lblMonth.setText(_month.toUpperCase());
			lblDate.setText(_date);
			lblDay.setText(_day.toUpperCase());
			lblClassName.setText(c_schedule.getClassName());
			lblStudio.setText(c_schedule.getClubName());
			lblTrainer.setText(c_schedule.getTrainer());
			lblClassType.setText("YOGA");
			lblTime.setText(c_schedule.getStartTime()+" - "+c_schedule.getEndTime());
			titleDesc.setText("BEGINNER'S LEVEL, MULTI-LEVEL");
			// typeID has to be set before reqClassDetailApi is called, because that method reads
			// it into its parameters at call time.
			typeID = c_schedule.getTypeID();
			getLoaderManager().restartLoader(LOADER_GET_CLASS_DETAIL_PAGE,
					null, reqClassDetailApi());
		}
		
		return v;
	}
	
	/**
	 * Restarting with the fixed id replaces any booking loader still held under that id.
	 */
	public void bookThisClass(){
		getLoaderManager().restartLoader(LOADER_BOOK_CLASS_SCHEDULE,
				null, reqBookClassScheduleApi());
		
	}
	
	public LoaderManager.LoaderCallbacks<JSONObject> reqClassDetailApi() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("intClassTypeID", typeID);

		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(), "ws_ClassTypeDesc",paramsMap){

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject apiResp) {
				super.onLoadFinished(loader, apiResp);
				// Destroying the loader once it has delivered stops the LoaderManager from handing
				// the same retained result to these callbacks again.
				getLoaderManager().destroyLoader(
						loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader apiLoader, JSONObject jsonData) {
				try {
					// Expects an object under "json_response" holding "resp_stateCode" and
					// "resp_content"; a missing key lands in the catch and shows the connection
					// error.
					JSONObject json_response = jsonData.getJSONObject("json_response");
					int state_code = Integer.parseInt(json_response.getString("resp_stateCode"));
					String resp_content = json_response.getString("resp_content");
				     
					if (state_code == 200) {
						
						// The description comes back as HTML markup and is rendered as styled
						// text.
						classDesc.setText(Html.fromHtml(resp_content));
						
					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getString(R.string.err_connection), "Warning");
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(
							getActivity(),
							getString(R.string.err_connection), "Warning");
				}
			}
		};
	}
	
	public LoaderManager.LoaderCallbacks<JSONObject> reqBookClassScheduleApi() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("intBookType", bookType);
		paramsMap.put("strClassID", c_schedule.getClassID());
		// Uses the member read in onCreateView; the button only leads here when that member is not
		// null.
		paramsMap.put("strMemberBarcode", member.getBarcode());
		paramsMap.put("strMemberPassword", member.getPassword());
		paramsMap.put("strDeviceID", SharePreferenceUtils.getDeviceToken(getActivity()));

		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(), "ws_BookClass",paramsMap){

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject apiResp) {
				super.onLoadFinished(loader, apiResp);
				getLoaderManager().destroyLoader(
						loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader apiLoader, JSONObject jsonData) {
				try {
					JSONObject json_response = jsonData.getJSONObject("json_response");
					int state_code = Integer.parseInt(json_response.getString("resp_stateCode"));

					if (state_code == 200) {
						// Marks the local schedule as BOOKED, so later clicks no longer open the
						// dialog; the colours set in onCreateView are not redrawn here.
						c_schedule.setStatus("BOOKED");
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getActivity().getString(R.string.booked_success)
								, "Successful");
					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getActivity().getString(R.string.booked_failed), "Warning");
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(
							getActivity(),
							getString(R.string.err_connection), "Warning");
				}
			}
		};
	}
	


}
