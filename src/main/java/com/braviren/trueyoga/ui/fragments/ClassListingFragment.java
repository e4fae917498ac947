/*
 * Lists class schedules and feeds the list through a chain of loader requests. onCreateView builds
 * ClassListingAdapter, giving it this fragment and the date label, and starts the club listing
 * request; that request's onLoadFinished starts the class category request, whose onLoadFinished
 * hides the progress dialog the first one showed. Schedules load only when searchClass is called,
 * and the result replaces both arrClassSchedule and the adapter's source. Tapping a row opens
 * ClassDetailFragment for that schedule with selectedDate, and bookClass books straight from the
 * list and updates the row's status.
 */
package com.braviren.trueyoga.ui.fragments;

import android.content.Intent;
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
import com.braviren.trueyoga.adapters.ClassListingAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListingFragment extends Fragment {

	/**
	 * Loader ids for this fragment's LoaderManager; each request reuses its id, so a new request
	 * of the same kind replaces the previous one.
	 */
	public static int LOADER_GET_CLUB_LOCATION = 1;
	public static int LOADER_GET_CLUB_TYPE = 2;
	public static int LOADER_GET_CLASS_SCHEDULE = 3;
	public static int LOADER_BOOK_CLASS_SCHEDULE = 4;

	private ListView lv_class_listing;
	private View view;
	public Button btnBookClass;

	private ClassListingAdapter classListingAdapter;
	private ArrayList<ClassSchedule> arrClassSchedule;
	/**
	 * Set from outside through setSelectedDate and handed to every ClassDetailFragment opened from
	 * the list.
	 */
	private Calendar selectedDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class_listing, container,
				false);
		((MainPanelActivity) getActivity()).getTvBarTitle().setText(
				getResources().getString(R.string.lbl_class_schedule));
		TextView tv_selectedDate = (TextView) view
				.findViewById(R.id.tv_selectedDate);
		lv_class_listing = (ListView) view.findViewById(R.id.lv_classListing);
		((MainPanelActivity)getActivity()).sendTracker("Class Listing Screen");
		// Starts empty, and the adapter gets its own separate empty list until a search succeeds
		// and setArr_source hands it the parsed schedules.
		arrClassSchedule = new ArrayList<ClassSchedule>();
		classListingAdapter = new ClassListingAdapter(getActivity(),
				new ArrayList<ClassSchedule>(), this, tv_selectedDate);

		lv_class_listing.setAdapter(classListingAdapter);
		lv_class_listing.setOnItemClickListener(onItemClickListener);

		// loads club locations, then class categories
		getLoaderManager().restartLoader(LOADER_GET_CLUB_LOCATION, null,
				reqLocApi());

		return view;
	}

	/**
	 * Hands the member to the adapter only while it has none, so returning to this screen after
	 * logging in supplies it once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (classListingAdapter.getM() == null) {
			Member m = ((MainPanelActivity) getActivity()).getMember();
			if (m != null) {
				classListingAdapter.setM(m);
			}
		}
	}

	

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}

	};

	/**
	 * The clicked row position is one ahead of the list index: position 1 opens
	 * arrClassSchedule[0]. Entries with a null class id open nothing, and the detail screen
	 * replaces the content frame and goes on the back stack so Back returns to the list.
	 */
	public void selectItem(int position) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentManager.findFragmentByTag("");
		ClassSchedule item = arrClassSchedule.get(position - 1);
		if (item.getClassID() != null) {
			ClassDetailFragment.newInstance(item, selectedDate);
			fragmentTransaction.replace(R.id.fl_content,
					ClassDetailFragment.newInstance(item, selectedDate),
					ClassDetailFragment.class.getSimpleName());
			fragmentTransaction.addToBackStack(ClassDetailFragment.class
					.getSimpleName());
			fragmentTransaction.commit();
			lv_class_listing.setItemChecked(position, true); // highlight item
		}

	}

	/**
	 * Uses position as the list index directly, and sets the listener only when that entry's class
	 * name equals the given string exactly.
	 */
	public void addListenerOnButton(int position) {
		if (arrClassSchedule.get(position).getClassName()
				.equals("Tampiness Junction")) {

			btnBookClass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							MainPanelActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Calendar selectedDate) {
		this.selectedDate = selectedDate;
	}

	/**
	 * The progress dialog shown here stays up through the category request that follows;
	 * reqClassTypeApi does not show its own and hides this one when it finishes.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqLocApi() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("LastModifiedDate", "2013-09-16 16:59:41");
		paramsMap.put("ClubCount", "2");
		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(),
				"ws_GetClubListing", paramsMap) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject apiResp) {
				super.onLoadFinished(loader, apiResp);
				getLoaderManager().destroyLoader(
						loader.getId());
				// The category request is chained from onLoadFinished, so it starts whether or not
				// the club listing parsed successfully.
				getLoaderManager().restartLoader(LOADER_GET_CLUB_TYPE, null,
						reqClassTypeApi());
			}

			@Override
			public void onLoadComplete(ApiLoader apiLoader, JSONObject jsonData) {
				ArrayList<ClubLocation> res = new ArrayList<ClubLocation>();

				try {
					// Here "resp_stateCode" sits at the top level and "json_response" is an array,
					// unlike the booking reply, which nests the code inside a "json_response"
					// object.
					int state_code = Integer.parseInt(jsonData
							.getString("resp_stateCode"));
					JSONArray json_response = jsonData
							.getJSONArray("json_response");
					if (state_code == 200) {
						ArrayList<ClubLocation> BikramArr = new ArrayList<ClubLocation>();
						ArrayList<ClubLocation> TrueYogaArr = new ArrayList<ClubLocation>();
						ArrayList<ClubLocation> OtherArr = new ArrayList<ClubLocation>();

						for (int i = 0; i < json_response.length(); i++) {
							JSONObject item = json_response.getJSONObject(i);
							ClubLocation loc = new ClubLocation(item);

							// Groups clubs by type while keeping the server order within each
							// group: types [other, second, first, first] come out as [first,
							// first, second, other].
							if (loc.getClub_type().equals("Bikram")) {
								BikramArr.add(loc);
							} else if (loc.getClub_type().equals("True Yoga")) {
								TrueYogaArr.add(loc);
							} else {
								OtherArr.add(loc);
							}

						}
						res.addAll(BikramArr);
						res.addAll(TrueYogaArr);
						res.addAll(OtherArr);

						classListingAdapter.setClubLocListing(res);
						classListingAdapter.notifyDataSetChanged();
					} else {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity().getString(R.string.err_connection)
								, "Warning");
					}
				} catch (JSONException e1) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getActivity().getString(R.string.err_connection)
							, "Warning");
				}

			};

		};
	}

	/**
	 * Runs the schedule search with parameters built by the caller; restarting the fixed id drops
	 * any search still in flight.
	 */
	public void searchClass(Map<String, Object> paramsMap) {
		getLoaderManager().restartLoader(LOADER_GET_CLASS_SCHEDULE, null,
				reqClassScheduleApi(paramsMap));
	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqClassScheduleApi(
			Map<String, Object> paramsMap) {

		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(),
				"ws_ClassScheduleList", paramsMap) {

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
				// arrClassSchedule is replaced before parsing starts, so positions used by
				// selectItem and bookClass refer to the newest result.
				arrClassSchedule = new ArrayList<ClassSchedule>();
				try {
					int state_code = Integer.parseInt(jsonData
							.getString("resp_stateCode"));
					JSONArray json_response = jsonData
							.getJSONArray("json_response");
					if (state_code == 200) {
						for (int i = 0; i < json_response.length(); i++) {
							JSONObject item = json_response.getJSONObject(i);
							ClassSchedule schedule = new ClassSchedule(item);
							// A schedule flagged as booked is shown as BOOKED whatever status the
							// server sent, which also keeps the detail screen from offering to
							// book it again.
							if (schedule.getIsBooked())
								schedule.setStatus("BOOKED");
							arrClassSchedule.add(schedule);
						}
						classListingAdapter.setArr_source(arrClassSchedule);
						classListingAdapter.notifyDataSetChanged();
					} else {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity().getString(R.string.class_not_found)
								, "Warning");
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getActivity().getString(R.string.class_not_found)
							, "Warning");
				}

			}
		};
	}

	/**
	 * Sends an empty parameter map and collects each entry's "resp_category" string for the
	 * adapter.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqClassTypeApi() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		return new ApiLoader.Request(getActivity(),
				"ws_ClassCategory", paramsMap) {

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
				ArrayList<String> arrClaType = new ArrayList<String>();
				try {
					int state_code = Integer.parseInt(jsonData
							.getString("resp_stateCode"));
					JSONArray json_response = jsonData
							.getJSONArray("json_response");
					if (state_code == 200) {
						for (int i = 0; i < json_response.length(); i++) {
							JSONObject item = json_response.getJSONObject(i);
							arrClaType.add(item.getString("resp_category"));
						}
						classListingAdapter.setClubTypeListing(arrClaType);
						classListingAdapter.notifyDataSetChanged();
					} else {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity().getString(R.string.err_connection)
								, "Warning");
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getActivity().getString(R.string.err_connection)
							, "Warning");
				}

			}
		};
	}

	/**
	 * selectedIndex must be an index into the current arrClassSchedule; the progress dialog is
	 * shown before the loader starts and hidden in onLoadFinished.
	 */
	public void bookClass(final Map<String, Object> paramsMap, final int selectedIndex) {
		DialogUtils.showProgressDialog(getActivity());
		
		getLoaderManager().restartLoader(
				LOADER_BOOK_CLASS_SCHEDULE,
				null,
				new ApiLoader.Request(getActivity(),
						"ws_BookClass", paramsMap) {
					@Override
					public void onLoadFinished(Loader<JSONObject> loader,
							JSONObject apiResp) {
						super.onLoadFinished(loader, apiResp);
						getLoaderManager()
								.destroyLoader(loader.getId());
						DialogUtils.hideProgressDialog(getActivity());
					}

					@Override
					public void onLoadComplete(ApiLoader apiLoader,
							JSONObject jsonData) {
						try {
							// optJSONObject returns null when the key is missing, leaving
							// state_code at 0 so the reply falls through to the booking-failed
							// message.
							JSONObject json_response = jsonData
									.optJSONObject("json_response");
							int state_code = 0;
							if (json_response!=null) {
								state_code = Integer.parseInt(json_response.getString("resp_stateCode"));
							}
							
							if (state_code == 200) {
								arrClassSchedule.get(selectedIndex).setStatus(
										"BOOKED");
								classListingAdapter.notifyDataSetChanged();
								DialogUtils.showGeneralErrorAlert(
										getActivity(),
										getActivity().getString(
												R.string.booked_success),
										"Successful");
							} else if (state_code == 999){
								 DialogUtils.showGeneralErrorAlert(getActivity(),
										 json_response.getString("resp_stateMsg"),
										 "Warning");
							} else {
								 DialogUtils.showGeneralErrorAlert(getActivity(),
										 getActivity().getString(R.string.booked_failed)
										 , "Warning");
							}
						} catch (JSONException e) {
							DialogUtils.showGeneralErrorAlert(getActivity(),
									getActivity().getString(R.string.err_connection)
									, "ERROR");
						}

					};
				});
	}

}
