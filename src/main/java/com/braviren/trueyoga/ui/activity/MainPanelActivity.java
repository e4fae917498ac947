/*
 * Runs the app's main screen. It has a left navigation drawer, a right drawer with a free-trial
 * form and a refer-a-friend form, and one content frame whose fragment selectItem swaps. Startup
 * chains two loader requests: a facility listing fills locationMap, then a club listing rebuilds
 * menuList and the branch spinner, so club entries in the drawer are looked up in data loaded just
 * before them. onResume restores the logged-in member from shared preferences and, when there is
 * one, fetches the booking badge count. The back key goes through onKeyDown, which reads the name
 * of the top back stack entry to pick a parent screen.
 */
package com.braviren.trueyoga.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.MenuListAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.classes.TrueYogaApp;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.dialogs.LanguageDialog;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.fragments.BookedClassFragment;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.ui.fragments.HealthFragment;
import com.braviren.trueyoga.ui.fragments.HistoryNotifcationFragment;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.ui.fragments.NotificationDetailFragment;
import com.braviren.trueyoga.ui.fragments.PromotionFragment;
import com.braviren.trueyoga.ui.fragments.WebViewFragment;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.Utils;
import com.braviren.trueyoga.webservice.APIClient;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPanelActivity extends BaseActivity {

	/**
	 * Holds both drawers: lv_drawer on the left and sv_drawer_right on the right.
	 */
	private DrawerLayout dl_drawer;
	private ListView lv_drawer;
	/**
	 * Links the drawer to the action bar's home button; onPostCreate and onConfigurationChanged
	 * keep it in sync.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The first three fields belong to the free-trial form and the last three to the
	 * refer-a-friend form; the request builders read them when they are called.
	 */
	private EditText name, contact, email, friendName, friendContact, yourName;
	private ImageButton btn_right;
	/**
	 * Titles shown in the left drawer, in row order. selectItem turns a clicked position into a
	 * title through this list, so it must stay the same list the adapter shows; reqLocApi replaces
	 * both together.
	 */
	private ArrayList<String> menuList;
	/**
	 * Facility records keyed by club name, filled by reqFacility and read by selectItem when the
	 * clicked title is a club.
	 */
	private HashMap<String, Facilities> locationMap;
	private String token = null;
	private APIClient apiClient = new APIClient();
	private MenuListAdapter mMenuAdapter;
	private Member member;
	private TextView tvBarTitle, tv_notification;
	/**
	 * Loader IDs. Each request restarts under its own ID, so requests with different IDs do not
	 * replace each other.
	 */
	public static int LOADER_GET_CLUB_LOCATION = 1;
	public static int LOADER_GET_NO_BOOKING = 2;
	public static int LOADER_GET_FREE_TRIAL = 3;
	public static int LOADER_GET_REFER_FRIEND = 4;
	public static int LOADER_GET_FACILITY_LIST = 5;

	/**
	 * Branch picker for the free-trial form; locationList backs its adapter once reqLocApi has
	 * filled it.
	 */
	private Spinner clubLocation;
	private List<String> locationList;
	private String deviceID;
	/**
	 * Created on the first tap of the language entry and reused after that.
	 */
	private LanguageDialog languageDialog;
	private String badgeCount;
	/**
	 * Unlike the local of the same name in selectItem, this field is set only when the history
	 * notification entry is chosen; onResume reads it to show that screen again.
	 */
	private String tags = "";
	private ScrollView sv_drawer_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so any locale it applies is already in place when the layout
		// and the strings below are loaded.
		Utils.updateLocale(MainPanelActivity.this);
		setContentView(R.layout.activity_main_panel);

		deviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Must come before the loaders start, because reqLocApi adds to locationList and
		// reqFreeTrial reads clubLocation.
		addItemsOnClubLocation();
        // Starts the listing chain; when this loader finishes, its onLoadFinished starts the club
        // location request.
        getSupportLoaderManager().restartLoader(LOADER_GET_FACILITY_LIST, null, reqFacility());

        getActionBar().show();
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_custom);
        // The 0xff alpha byte makes the bar background fully opaque.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xffdfdfdf));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setLogo(R.drawable.icon_notif);

        tvBarTitle = (TextView) findViewById(R.id.tv_barTitle);
        tv_notification = (TextView) findViewById(R.id.tv_notification);

		lv_drawer = (ListView) findViewById(R.id.lv_drawer);
		sv_drawer_right = (ScrollView) findViewById(R.id.sv_drawer_right);
		dl_drawer = (DrawerLayout) findViewById(R.id.dl_drawer);
        btn_right = (ImageButton) findViewById(R.id.btn_right);

		name = (EditText) findViewById(R.id.name);
		contact = (EditText) findViewById(R.id.contact);
		email = (EditText) findViewById(R.id.email);

        friendName = (EditText) findViewById(R.id.friendName);
        friendContact = (EditText) findViewById(R.id.friendContact);
        yourName = (EditText) findViewById(R.id.yourName);

		// Filled only by the facility listing result and read when a club title is chosen.
		locationMap = new HashMap<String, Facilities>();

		final ImageButton btnSubmitTrial = (ImageButton) findViewById(R.id.btnSubmitTrial);

        final ImageButton btnReferFriend = (ImageButton) findViewById(R.id.btnReferFriend);

		btnSubmitTrial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String strName = name.getText().toString();
				String strContact = contact.getText().toString();
				String strEmail = email.getText().toString();

				// Only an exactly empty field fails the check, so a field holding only spaces
				// counts as filled.
				if (strName.equals("") || strContact.equals("") || strEmail.equals("")) {

					DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
							getString(R.string.validation), getResources()
									.getString(R.string.title_error));

				} else {
					// reqFreeTrial() runs first. It reads the form and shows the progress dialog,
					// then restartLoader drops any earlier request with the same ID.
					getSupportLoaderManager().restartLoader(LOADER_GET_FREE_TRIAL, null, reqFreeTrial());
				}
			}

		});

        btnReferFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String strFriendName = friendName.getText().toString();
                String strFriendContact = friendContact.getText().toString();
                String strYourName = yourName.getText().toString();

                if (strFriendName.equals("") || strFriendContact.equals("") || strYourName.equals("")) {

                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
                            getString(R.string.validation), getResources()
                                    .getString(R.string.title_error));

                } else {
                    getSupportLoaderManager().restartLoader(LOADER_GET_REFER_FRIEND, null, reqReferFriend());
                }
            }

        });

		// Opens or closes the right drawer, and closes the left one first so the two never show at
		// once.
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dl_drawer.isDrawerOpen(Gravity.RIGHT)) {

					dl_drawer.closeDrawer(Gravity.RIGHT);

				} else {
					if (dl_drawer.isDrawerOpen(Gravity.LEFT)) {

						dl_drawer.closeDrawer(Gravity.LEFT);
					}
					dl_drawer.openDrawer(Gravity.RIGHT);
				}
			}
		});

		dl_drawer.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The first menu. Outside th_TH the order is login 0, booked 1, setting 2, home 3. With
		// th_TH the language entry at 2 pushes setting to 3 and home to 4.
		menuList = new ArrayList<String>();
		menuList.add(getResources().getString(R.string.lbl_login));
		menuList.add(getResources().getString(R.string.lbl_booked_class));

        if (Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH")) {
            menuList.add(getResources().getString(R.string.lbl_change_language));
        }

		menuList.add(getResources().getString(R.string.lbl_setting));
		menuList.add(getResources().getString(R.string.lbl_home));
		menuList.add(getResources().getString(R.string.lbl_class_schedule));
        menuList.add(getResources().getString(R.string.lbl_facilities));
        menuList.add(getResources().getString(R.string.lbl_privileges));
        menuList.add(getResources().getString(R.string.lbl_news_event));
        menuList.add(getResources().getString(R.string.lbl_health_tips));
        menuList.add(getResources().getString(R.string.lbl_history_notification));
        menuList.add(getResources().getString(R.string.lbl_about_us));

		mMenuAdapter = new MenuListAdapter(this, menuList);
		lv_drawer.setAdapter(mMenuAdapter);
		lv_drawer.setOnItemClickListener(onItemClickListener);

		mDrawerToggle = new ActionBarDrawerToggle(MainPanelActivity.this,
				dl_drawer, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

		};
		dl_drawer.setDrawerListener(mDrawerToggle);

		// Both calls open Home. The non-Thai menu has home at index 3, and the Thai one at 4
		// because of the language entry at 2.
		if(!Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH")){
			selectItem(3);
		}else{
			selectItem(4);
		}

		Intent i = getIntent();

		// A launch whose "notification" extra equals "notification" puts the notification detail
		// on top of the Home screen committed just above.
		if(i!=null && i.getExtras()!=null){
			Bundle b = i.getExtras();
			if(b.getString("notification")!=null && b.getString("notification").equals("notification")){
				replaceView();
			}
		}

		checkToken();
	}

	/**
	 * Reads the stored token into the field, and schedules the alarm only when the token is not an
	 * empty string.
	 */
	private void checkToken(){
		token = apiClient.loadToken(this);

		if(!token.equals("")){
			alarm(MainPanelActivity.this);
		}

	}

	// Schedules AlarmReceiver to fire 15 seconds from now
	private void alarm(Context mContext) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND,15);

		Intent intent = new Intent();
		intent.setClass(mContext, AlarmReceiver.class);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending broadcast for this
		// intent, so repeated calls leave a single pending alarm.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(ALARM_SERVICE);
		// From KitKat on, set() may deliver late, so setExact is used there to keep the 15-second
		// target.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
		}
	}

	/**
	 * Stacks the notification detail under the tag and back stack name
	 * "HistoryNotificationFragment". onKeyDown has no case for that name, so back on it goes to
	 * the default key handling.
	 */
	private void replaceView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_content,
				new NotificationDetailFragment(), "HistoryNotificationFragment");
		transaction.addToBackStack("HistoryNotificationFragment");
		com.braviren.trueyoga.utils.Log.d("res", "顯示 通知內容");
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reads the refer-a-friend fields and shows the progress dialog when called, not when the
	 * request runs. It returns callbacks that the caller passes to restartLoader.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqReferFriend() {
		Map<String, Object> params = new HashMap<>();
		params.put("strFriendName", friendName.getText().toString());
		params.put("strContactNo", friendContact.getText().toString());
		params.put("strYourName", yourName.getText().toString());

		DialogUtils.showProgressDialog(this);

		return new ApiLoader.Request(this, "ws_PostReferFriend", params) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
									   JSONObject data) {
				super.onLoadFinished(loader, data);
				// Destroying the finished loader means a later restartLoader with this ID starts a
				// new request instead of getting this result again.
				getSupportLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(MainPanelActivity.this);
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					// The status code sits inside json_response here. Code 200 shows the success
					// alert, any other code shows the error alert, and a missing key or non-JSON
					// body shows the connection error.
					JSONObject jsonArr = data.getJSONObject("json_response");
					int state = Integer.parseInt(jsonArr
							.getString("resp_stateCode"));

					if (state == 200) {

						// The success title is a literal string here, while the free-trial request
						// uses a string resource for its title.
						DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
								getString(R.string.refer_friend), "SUCCESSFUL");

					} else {

						DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
								getString(R.string.refer_friend_error), getResources()
										.getString(R.string.title_error));

					}

				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),getResources()
							.getString(R.string.title_error));
				}
			}
		};

	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqFreeTrial() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("strName", name.getText().toString());
		params.put("strContact", contact.getText().toString());
		params.put("strEmail", email.getText().toString());
		// getSelectedItem returns null while the spinner has no items, which is the case until the
		// club listing has loaded.
		params.put("strBranch", clubLocation.getSelectedItem());

		DialogUtils.showProgressDialog(this);

		return new ApiLoader.Request(this, "ws_PostFreeTrial", params) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// Same order as the refer request: the base class handles the result, then the
				// loader is destroyed, then the dialog is hidden.
				getSupportLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(MainPanelActivity.this);
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonArr = data.getJSONObject("json_response");
					int state = Integer.parseInt(jsonArr
							.getString("resp_stateCode"));

					if (state == 200) {

						DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
								getString(R.string.free_trial), getResources()
										.getString(R.string.title_successful));

					} else {

						DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
								getString(R.string.free_trial_error), getResources()
										.getString(R.string.title_error));

					}

				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),getResources()
							.getString(R.string.title_error));
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The "TRUEYOGA" preferences are shared with the logout dialog in selectItem and with the
		// club listing cache in reqLocApi.
		SharedPreferences sharedpreferences = getSharedPreferences("TRUEYOGA",
				Context.MODE_PRIVATE);

		String memberID = sharedpreferences.getString("memberLogin", null);
		String userPassword = sharedpreferences.getString("userPassword", null);
		String clubListing = sharedpreferences.getString("clubListing", null);

		// memberLogin holds the member as JSON text. If parsing fails, member keeps whatever value
		// it had before.
		if (memberID != null) {
			try {
				member = new Member(new JSONObject(memberID));
				member.setPassword(userPassword);
			} catch (JSONException e) {
			}
		}

		if (clubListing != null) {
			try {
				JSONObject jsonArr = new JSONObject();
				Integer.parseInt(jsonArr.getString("resp_stateCode"));
				jsonArr.getJSONArray("json_response");
			} catch (JSONException e) {
			}

		}

		// Row 0 is the login entry, so a logged-in member's name replaces it, and their badge
		// count is requested; reqNoBookingApi relies on member being set.
		if (member != null) {
			mMenuAdapter.getArr_source().set(0, member.getName());
			mMenuAdapter.notifyDataSetChanged();
			getSupportLoaderManager().restartLoader(LOADER_GET_NO_BOOKING, null, reqNoBookingApi());
			// Brings back the history screen if it was the last screen chosen from the drawer,
			// because the activity may have been covered by another screen since then.
			if (tags.equals("HistoryNotificationFragment") && apiClient.loadToken(MainPanelActivity.this) !=null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new HistoryNotifcationFragment(), tags).commit();
			}
		}

	}

	/**
	 * Starts with an empty list and binds the spinner; reqLocApi adds the names and sets the
	 * adapter later.
	 */
	public void addItemsOnClubLocation() {

		locationList = new ArrayList<String>();
		clubLocation = (Spinner) findViewById(R.id.spinnerBranch);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the left drawer and closes the right one first, as btn_right
		// does for the other side. The item then still goes to the base class.
		if (item.getItemId() == android.R.id.home) {

			if (dl_drawer.isDrawerOpen(lv_drawer)) {
				dl_drawer.closeDrawer(lv_drawer);
			} else {
				if (dl_drawer.isDrawerOpen(sv_drawer_right)) {

					dl_drawer.closeDrawer(sv_drawer_right);
				}
				dl_drawer.openDrawer(lv_drawer);
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the screen for the drawer row at position. The local tags names both the fragment and
	 * the back stack entry, and every branch except a missing club ends in the shared
	 * addToBackStack and commit below.
	 */
	public void selectItem(int position) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Branches match on the title text, not the index, so reordering menuList changes only the
		// index-based calls in onCreate and the Thai position-2 check.
		String title = menuList.get(position);
		String tags = null;

		// Position 0 acts only while it still shows the login label. With a member's name there,
		// nothing is added, and the empty transaction below is pushed with a null name.
		if (position == 0) {

			if (title.equals(getResources().getString(R.string.lbl_login))) {
				Intent intent = new Intent(MainPanelActivity.this,
						LoginActivity.class);
				startActivity(intent);
				tags = "LOGIN";

			}
		} else if (title.equals(getResources().getString(
				R.string.lbl_booked_class))) {

			tags = "BOOKED CLASS";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					tags);

			// Only a logged-in member can open booked classes; anyone else gets a warning and the
			// content stays the same.
			if(member != null){
				if (fragment != null) {
					transaction.remove(fragment);
				}
				transaction.replace(R.id.fl_content, new BookedClassFragment(),
						tags);
				transaction.addToBackStack(tags);
			}else{
				DialogUtils.showGeneralErrorAlert(MainPanelActivity.this,
						getString(R.string.booked_class), getResources()
								.getString(R.string.title_warning));
			}

		} else if (title.equals(getResources().getString(R.string.lbl_setting))) {

			// The settings entry works as logout. It asks for confirmation and only the Yes button
			// changes anything.
			new AlertDialog.Builder(MainPanelActivity.this)
					.setTitle(
							getResources().getString(R.string.title_warning))
					.setMessage(
							getResources().getString(R.string.logout))
					.setPositiveButton(
							getResources().getString(R.string.lbl_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									SharedPreferences sharedpreferences = getSharedPreferences(
											"TRUEYOGA",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedpreferences
											.edit();
									// Removes only the login data; the cached clubListing stays.
									editor.remove("memberLogin");
									editor.remove("userPassword");
									editor.commit();

									Intent nServiceIntent = new Intent(
											MainPanelActivity.this,
											NotificationService.class);
									stopService(nServiceIntent);

									// Unregistering the token and removing it run on a separate
									// thread, so the UI does not wait for them. Any exception is
									// only printed.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												apiClient.unregister(apiClient.loadToken(MainPanelActivity.this));
												apiClient.removeToken(MainPanelActivity.this);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();

									// Goes to MainActivity and closes this screen right away,
									// without waiting for the thread above.
									Intent intent = new Intent(
											MainPanelActivity.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.lbl_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			// While the dialog shows, an empty transaction is still pushed under "setting".
			tags = "setting";

		} else if (title.equals(getResources()
				.getString(R.string.lbl_home))) {

			tags = "HOME";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					tags);
			// Home is always rebuilt: any fragment already tagged "HOME" is removed and a new
			// HomeFragment takes its place.
			if (fragment == null) {
				fragment = new HomeFragment();
			} else {
				transaction.remove(fragment);
				fragment = new HomeFragment();
			}
			transaction.replace(R.id.fl_content, fragment, tags);
		} else if (title.equals(getResources().getString(
				R.string.lbl_class_schedule))) {
			tags = "ClassSchedule";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					tags);
			if (fragment == null) {
				fragment = new ClassListingFragment();
			} else {
				transaction.remove(fragment);
				fragment = new ClassListingFragment();
			}
			transaction.replace(R.id.fl_content, fragment, tags);
		}else if (title.equals(getResources().getString(R.string.lbl_facilities))) {
			tags = "FacilityFragment";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);

			// Facilities, news and about-us reuse the fragment already registered under their tag.
			// A detached one is attached again, and any other is put in the frame with replace.
			if (fragment == null) {
				fragment = WebViewFragment.create("https://www.studio-site.example/Clubs/Default.aspx",
						getResources().getString(R.string.lbl_facilities),
						"Facility Screen",
						"sg_Facilities", true);
			}

			if (fragment.isDetached()) {
				transaction.attach(fragment);
			} else {
				transaction.replace(R.id.fl_content, fragment, tags);
			}
		} else if (title.equals(getResources().getString(R.string.lbl_privileges))) {
			tags = "PromotionFragment";
			// A new transaction replaces the one started at the top, and the first one is never
			// committed.
			transaction = getSupportFragmentManager().beginTransaction();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);

			if (fragment != null) {
				transaction.remove(fragment);
			}
			transaction.replace(R.id.fl_content,
					WebViewFragment.create(
							"https://www.studio-site.example/News/MemberSpecial.aspx",
							getResources().getString(R.string.lbl_privileges),
							"Promotion Screen",
							"sg_Privileges", true), tags);
			transaction.addToBackStack(tags);
		} else if (title.equals(getResources().getString(R.string.lbl_news_event))) {
			tags = "NewsFragment";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);

			if (fragment == null) {
				fragment = WebViewFragment.create("https://www.studio-site.example/News/Announcement.aspx",
						getResources().getString(R.string.lbl_news_event),
						"News Screen",
						"News",
						true);
			}
			if (fragment.isDetached()) {
				transaction.attach(fragment);
			} else {
				transaction.replace(R.id.fl_content, fragment, tags);
			}
		} else if (title.equals(getResources().getString(R.string.lbl_health_tips))) {
			tags = "HealthFragment";
			transaction = getSupportFragmentManager().beginTransaction();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);

			if (fragment != null) {
				transaction.remove(fragment);
			}
			transaction.replace(R.id.fl_content,
					WebViewFragment.create("mobileapp/health-tips",
							getResources().getString(R.string.lbl_health_tips),
							"Health Tips Screen",
							"sg_HealthTipsBanner", false), tags);
			transaction.addToBackStack(tags);
		}else if(title.equals(getResources().getString(R.string.lbl_history_notification))){
			// Copied into the field as well, so onResume can show the history screen again.
			tags = "HistoryNotificationFragment";
			transaction.replace(R.id.fl_content, new HistoryNotifcationFragment(),tags);
			MainPanelActivity.this.tags = tags;
		}else if (title.equals(getResources().getString(R.string.lbl_about_us))) {
			tags = "AboutFragment";
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);
			if (fragment == null) {
				fragment = WebViewFragment.create("mobileapp/aboutus",
						getResources().getString(R.string.lbl_about_us),
						"About Screen",
						"About",
						false);
			}
			if (fragment.isDetached()) {
				transaction.attach(fragment);
			} else {
				transaction.replace(R.id.fl_content, fragment, tags);
			}
		} else {
			// Any other entry is a club name loaded from the club listing
			Facilities info = locationMap.get(title);
			// A club missing from the facility listing, for example after that request failed,
			// has no page to open.
			if (info == null) {
				DialogUtils.showGeneralErrorAlert(this, getString(R.string.err_connection), getResources().getString(R.string.title_warning));
				return;
			}
			// Builds the path part for the club's category. For a category "True Hot Yoga": trim,
			// drop the first "True" to get " Hot Yoga", trim again to "Hot Yoga", and dashes for
			// spaces give "Hot-Yoga". Only the first, case-sensitive "True" is removed.
			String categorySlug = info.getClubCategory().trim().replaceFirst("True", "").trim().replace(" ", "-").trim();
			// For a club named "Central Park" in that category, this gives the base URL followed
			// by "mobileapp/facilities-info/Hot-Yoga/central-park".
			String link = String.format("%1$smobileapp/facilities-info/%2$s/%3$s",
					Session.getInstance().getFitnessBaseUrl(getApplicationContext()),
					categorySlug,
					info.getClubName().toLowerCase().replace(" ", "-").trim()
			);
			Log.d("Info link", link);

			// This call commits its own transaction, tagged with the fragment's class name, before
			// the outer transaction is committed.
			replaceContentFragment(WebViewFragment.create(
					link,
					"",
					"Info Screen",
					info.getClubName(),
					true));
			// The outer transaction stays empty here, but it is still pushed under "Info". That
			// top back stack name is what onKeyDown reads to go back to Facilities.
			tags = "Info";
		}

		// Every branch that reaches here pushes the transaction, even one with no operations.
		transaction.addToBackStack(tags);
		transaction.commit();
		// Marks the chosen row, then closes the left drawer so the new content can be seen.
		lv_drawer.setItemChecked(position, true);

		dl_drawer.closeDrawer(lv_drawer);

	}

	/**
	 * Uses the fragment's simple class name as both its tag and its back stack name, so onKeyDown
	 * can find it again by name; "WebViewFragment" is in onKeyDown's list of screens that go back
	 * to Home.
	 */
	public void replaceContentFragment(final Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_content, fragment, fragment.getClass()
				.getSimpleName());
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commit();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Outside th_TH the menu has no language entry, so every row goes to selectItem.
			if(!Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH")){
				selectItem(position);
			}else{
				// With th_TH, row 2 is the change-language entry, which opens the dialog instead
				// of a screen.
				if (position == 2) {
					if(languageDialog==null){
						languageDialog = new LanguageDialog(MainPanelActivity.this);
					}
					languageDialog.show();
				} else {
					selectItem(position);
				}
			}

		}

	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state is restored, so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key with a non-empty back stack gets custom handling; anything else goes
		// straight to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& getSupportFragmentManager().getBackStackEntryCount() != 0) {

			//Check if CurrentFragment overrides BaseFragment.onBackPressed();
			String currentTag = getSupportFragmentManager().getBackStackEntryAt(
					getSupportFragmentManager().getBackStackEntryCount() - 1)
					.getName();
			// Finding the fragment by the entry's name works because this file uses the same
			// string for a fragment's tag and its back stack name.
			Fragment currentFragment = getSupportFragmentManager()
					.findFragmentByTag(currentTag);
			if (currentFragment != null && currentFragment instanceof BaseFragment) {
				// A BaseFragment that returns true from onBackPressed has handled the key, so
				// nothing else runs.
				if (((BaseFragment) currentFragment).onBackPressed()) {
					return true;
				}
			}

			if (currentTag.equals("ClassSchedule") || currentTag.equals("FacilityFragment") || currentTag.equals("PromotionFragment")
					|| currentTag.equals("NewsFragment") || currentTag.equals("HealthFragment") || currentTag.equals("HealthFragment")
					|| currentTag.equals("HomePromoFragment") || currentTag.equals("AboutFragment") || currentTag.equals(WebViewFragment.class.getSimpleName())) {
				// Entries are found by title, as both menu builds and th_TH order them differently.
				selectItem(menuList.indexOf(getResources().getString(R.string.lbl_home)));
			} else if ( currentTag.equals("Info")) {
				// The top entry is "Info" after a club page is opened, so back returns to the
				// Facilities screen.
				selectItem(menuList.indexOf(getResources().getString(R.string.lbl_facilities)));
			}else if(currentTag.equals("DetailPageFragment") || currentTag.equals("FitnessListing")){
				// Detail and listing screens named here go back to a new HealthFragment, after any
				// existing one is removed.
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("HealthFragment");
				if (fragment != null){
					transaction.remove(fragment);
				}
				transaction.replace(R.id.fl_content, new HealthFragment(), "HealthFragment");
				transaction.addToBackStack("HealthFragment");
				transaction.commit();
			} else if(currentTag.equals("PrivilegesFragment") || currentTag.equals("PromoDetailPageFragment")){
				// Privilege and promotion detail screens go back to a new PromotionFragment in the
				// same way.
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("PromotionFragment");
				if (fragment != null){
					transaction.remove(fragment);
				}
				transaction.replace(R.id.fl_content, new PromotionFragment(), "PromotionFragment");
				transaction.addToBackStack("PromotionFragment");
				transaction.commit();
			} else if(currentTag.equals("HOME")){
				// A screen opened from home's buttons goes back home; home itself leaves the panel.
				if (getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment) {
					finish();
				} else {
					selectItem(menuList.indexOf(getResources().getString(R.string.lbl_home)));
				}
			} else {
				// An unknown top name gets the default back handling.
				return super.onKeyDown(keyCode, event);
			}
			// Every branch above that reached this point has already handled the key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for the facility listing with fixed values: LastModifiedDate, ClubCount "2" and
	 * imgDimension "small".
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqFacility() {

		Map<String, Object> params = new HashMap<>();
		params.put("LastModifiedDate", "2013-09-16 16:59:41");
		params.put("ClubCount", "2");
		params.put("imgDimension", "small");

		return new ApiLoader.Request(this, "ws_GetClubListing",
				params) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
									   JSONObject data) {
				super.onLoadFinished(loader, data);
				// Starts the club location request after destroying this loader, whether or not
				// the listing succeeded, so the menu is rebuilt even when locationMap stays empty.
				getSupportLoaderManager().destroyLoader(loader.getId());
				getSupportLoaderManager().restartLoader(LOADER_GET_CLUB_LOCATION, null, reqLocApi());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {

				try {
					// Here the status code and the array sit at the top level of the response, not
					// inside json_response as in the form requests.
					int state = Integer.parseInt(data.getString("resp_stateCode"));
					JSONArray _jsonArr = data.getJSONArray("json_response");
					if (state == 200) {
						for (int i = 0; i < _jsonArr.length(); i++) {
							Facilities location = new Facilities(_jsonArr.getJSONObject(i));
							// Records are keyed by club name, so two records with the same name
							// leave only the later one.
							locationMap.put(location.getClubName(), location);
						}
					} else {
						DialogUtils
						.showGeneralErrorAlert(
								MainPanelActivity.this,
								getString(R.string.err_connection),
								getResources()
										.getString(
												R.string.title_warning));
					}

				} catch (JSONException e) {

					DialogUtils
					.showGeneralErrorAlert(
							MainPanelActivity.this,
							getString(R.string.err_connection),
							getResources()
									.getString(
											R.string.title_warning));
				}
			}
		};

	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqLocApi() {

		Map<String, Object> params = new HashMap<>();
		params.put("LastModifiedDate", "2013-09-16 16:59:41");
		params.put("ClubCount", "2");

		// Gets the club names for the drawer and the spinner, with the same fixed LastModifiedDate
		// and ClubCount values as the facility request.
		return new ApiLoader.Request(this, "ws_GetClubLeftNavListing",
				params) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
									   JSONObject data) {
				super.onLoadFinished(loader, data);
				getSupportLoaderManager().destroyLoader(loader.getId());


			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {

				try {
					int state = Integer.parseInt(data.getString("resp_stateCode"));
					JSONArray _jsonArr = data.getJSONArray("json_response");
					if (state == 200) {

						// Builds a new menu in a different order from onCreate. Outside th_TH with
						// two clubs: member or login 0, booked 1, home 2, class schedule 3, news
						// 4, history 5, privileges 6, health 7, about 8, facilities 9, clubs 10
						// and 11, setting 12.
						menuList = new ArrayList<String>();
						if (member != null) {
							menuList.add(member.getName());
						} else {
							menuList.add(getResources().getString(R.string.lbl_login));
						}
						menuList.add(getResources().getString(R.string.lbl_booked_class));

						if(Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH")){
							menuList.add(getResources().getString(R.string.lbl_change_language));
						}

						menuList.add(getResources().getString(R.string.lbl_home));
						menuList.add(getResources().getString(R.string.lbl_class_schedule));
						menuList.add(getResources().getString(R.string.lbl_news_event));
						menuList.add(getResources().getString(R.string.lbl_history_notification));
						menuList.add(getResources().getString(R.string.lbl_privileges));
						menuList.add(getResources().getString(R.string.lbl_health_tips));
						menuList.add(getResources().getString(R.string.lbl_about_us));
						menuList.add(getResources().getString(R.string.lbl_facilities));

						for (int i = 0; i < _jsonArr.length(); i++) {

							ClubLocation mClubloc = new ClubLocation(_jsonArr.getJSONObject(i));

							locationList.add(mClubloc.getClubName());

							menuList.add(mClubloc.getClubName());

						}

						menuList.add(getResources().getString(R.string.lbl_setting));

						// The field and the adapter now share the new list, so the positions
						// selectItem gets match the rows shown.
						mMenuAdapter.setArr_source(menuList);
						mMenuAdapter.notifyDataSetChanged();

						SharedPreferences sharedpreferences = getSharedPreferences("TRUEYOGA",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedpreferences.edit();
						// Stores the raw club array under "clubListing" in the shared preferences.
						editor.putString("clubListing", _jsonArr.toString());
						editor.commit();

						// A Handler built here posts to the current thread's looper, so the
						// spinner adapter is set on a later pass of the same loop.
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {

							public void run() {

								ArrayAdapter<String> col_dataAdapter = new ArrayAdapter<String>(
										MainPanelActivity.this,
										android.R.layout.simple_spinner_item,
										locationList);

								col_dataAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

								clubLocation.setAdapter(col_dataAdapter);

								col_dataAdapter.notifyDataSetChanged();

							}
						});

					} else {
						// On a status other than 200, the menu, the spinner and the cache stay as
						// they were.
						DialogUtils
						.showGeneralErrorAlert(
								MainPanelActivity.this,
								getString(R.string.err_connection),
								getResources()
										.getString(
												R.string.title_warning));
					}

				} catch (JSONException e) {
					DialogUtils
					.showGeneralErrorAlert(
							MainPanelActivity.this,
							getString(R.string.err_connection),
							getResources()
									.getString(
											R.string.title_warning));
				}
			}
		};

	}

	/**
	 * Needs member to be set, because its barcode is read at once; onResume calls this only after
	 * checking that.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqNoBookingApi() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("strMemberBarcode", member.getBarcode());

		return new ApiLoader.Request(this, "ws_GetMemberBookedBadge",
				params) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getSupportLoaderManager().destroyLoader(loader.getId());

			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {

				try {
					// The badge count comes from inside json_response, while the status code is
					// read from the top level of the same response.
					JSONObject _jsonArr = data.getJSONObject("json_response");
					int state = Integer.parseInt(data
							.getString("resp_stateCode"));

					badgeCount = _jsonArr.getString("resp_badge_count");

					if (state == 200) {

						// A count of "0" hides the action bar badge; any other value is written
						// into it.
						if (!badgeCount.equals("0"))
							getTvNotification().setText(badgeCount);
						else
							getTvNotification().setVisibility(View.GONE);

						// The drawer adapter gets the same count text as the action bar badge.
						mMenuAdapter.setBadgeCount(badgeCount);
						mMenuAdapter.notifyDataSetChanged();



					}

				} catch (JSONException e) {

				}

			}
		};

	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public TextView getTvBarTitle() {
		return tvBarTitle;
	}

	/**
	 * Replaces only this field's reference; the view in the layout stays the same.
	 */
	public void setTvBarTitle(TextView tvBarTitle) {
		this.tvBarTitle = tvBarTitle;
	}

	public TextView getTvNotification() {
		return tv_notification;
	}

    /**
     * Sends a screen-view hit with the given name through the application's shared analytics
     * tracker.
     */
    public void sendTracker(String screenName) {
        Tracker tracker = TrueYogaApp.getGaTracker();
        tracker.send(MapBuilder.createAppView()
                .set(Fields.SCREEN_NAME, screenName)
                .build());
    }

    public void sendTouchTracker(String category ) {
        Tracker tracker = TrueYogaApp.getGaTracker();
        // Sends a touch event with category "UX" and action "touch". The argument is used as the
        // event label, and no value is sent.
        tracker.send(MapBuilder.createEvent("UX", "touch", category, null).build());
    }

}
