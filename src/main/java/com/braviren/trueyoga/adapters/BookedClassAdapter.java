/*
 * Binds a list of BookedClass entries to rows inflated from row_booked_class, showing each class's
 * date, name, studio, trainer, category, timing, club and status. A row can offer a cancel button
 * when its entry allows cancelling and a booking button when its status is AVAILABLE. Either
 * button first asks for confirmation in an AlertDialog. On YES it builds a parameter map from the
 * entry's booking ID, the member's barcode and password, and the stored device token, then hands
 * the map to the owning BookedClassFragment to send. The member is read once from the hosting
 * MainPanelActivity when the adapter is created.
 */
package com.braviren.trueyoga.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.models.BookedClass;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.BookedClassFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookedClassAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<BookedClass> arr_source;
	LayoutInflater inflater;
	
	/**
	 * Taken from the activity in the constructor and read later, inside the dialog callbacks, when
	 * the user confirms.
	 */
	private Member m;
	
	private BookedClassFragment f;
	
	/**
	 * These widget fields are overwritten on every getView call, so after a pass they refer to the
	 * last row that was bound.
	 */
	public TextView lblMonth;
	public TextView lblDate;
	public TextView lblDay;
	public TextView txtClassName;
	public TextView txtStudio;
	public TextView txtTrainer;
	public TextView txtStatus;
	
	public Button btnCancel;

	public ArrayList<BookedClass> getArr_source() {
		return arr_source;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setArr_source(ArrayList<BookedClass> arr_source) {
		this.arr_source = arr_source;
	}

	public BookedClassAdapter(Context context, ArrayList<BookedClass> arr_source, BookedClassFragment f) {
		super();
		this.context = context;
		this.arr_source = arr_source;
		this.f = f;
		
		// The context must be a MainPanelActivity; any other Context makes this cast throw
		// ClassCastException.
		this.m = ((MainPanelActivity) context).getMember();
		
	}
	
	@Override
	public int getCount() {
		return arr_source.size();
	}

	@Override
	public BookedClass getItem(int position) {
		return arr_source.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the ID, so IDs are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookedClass bc = arr_source.get(position);
		
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_booked_class,
					parent, false);
		}

		lblMonth = (TextView) convertView.findViewById(R.id.lblMonth);
		lblDate = (TextView) convertView.findViewById(R.id.lblDate);
		lblDay = (TextView) convertView.findViewById(R.id.lblDay);
		
		txtClassName = (TextView) convertView.findViewById(R.id.className);
		TextView lblCategory = (TextView) convertView.findViewById(R.id.category);
		TextView lblTiming = (TextView) convertView.findViewById(R.id.timing);
		TextView lblClubName = (TextView) convertView.findViewById(R.id.clubName);
		txtStudio = (TextView) convertView.findViewById(R.id.studio);
		txtTrainer = (TextView) convertView.findViewById(R.id.trainer);
		txtStatus = (TextView) convertView.findViewById(R.id.status);
		
		btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
		// INVISIBLE keeps the button's space in the layout, so rows line up whether or not
		// cancelling is allowed.
		if(bc.getAllowCancel()) {
			btnCancel.setVisibility(View.VISIBLE);
		}else {
			btnCancel.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on every bind so that it captures this row's entry, because a
		// recycled view still holds the listener for its old row.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder cancelDialog = new AlertDialog.Builder(context);
				cancelDialog.setTitle("Confirmation")
					.setMessage("Are you sure want to cancel "+bc.getName()+" class?")
					.setIcon(R.drawable.icon_cancel)
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel request carries four keys; the booking request below adds
							// strDeviceOS as a fifth.
							Map<String,Object> params = new HashMap<String, Object>();
							params.put("strBookingID", bc.getBookedID());
							params.put("strMemberBarcode", m.getBarcode());
							params.put("strMemberPassword", m.getPassword());
							params.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));
							
						    // The fragment performs the request itself; the adapter only gathers
						    // the inputs.
						    f.cancelClass(params);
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
		});
		
		// The comparison ignores case. Only AVAILABLE rows show and wire the booking button; a
		// recycled row hides it again.
		if(bc.getStatus().equalsIgnoreCase("AVAILABLE")) {
			Button btnBooking = (Button) convertView.findViewById(R.id.btnBooking);
			btnBooking.setVisibility(View.VISIBLE);
			btnBooking.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder bookingDialog = new AlertDialog.Builder(context);
					bookingDialog.setTitle("Confirmation")
						.setMessage("Are you sure want to book "+bc.getName()+" class?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String,Object> params = new HashMap<String, Object>();
								params.put("strBookingID", bc.getBookedID());
								params.put("strMemberBarcode", m.getBarcode());
								params.put("strMemberPassword", m.getPassword());
								params.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));
								params.put("strDeviceOS", "ANDROID");
							    f.bookClass(params);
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
			});
		} else {
			// GONE removes the booking button's space entirely, unlike the INVISIBLE cancel
			// button.
			convertView.findViewById(R.id.btnBooking).setVisibility(View.GONE);
		}
		
		lblMonth.setText(bc.get_month().toUpperCase());
		lblDate.setText(bc.get_date());
		lblDay.setText(bc.get_day().toUpperCase());
		
		txtClassName.setText(bc.getName().toUpperCase());
		txtStudio.setText(bc.getStudio());
		txtTrainer.setText(bc.getTrainer());
		// The raw status is shown with a "Status: " prefix, for example "Status: AVAILABLE".
		txtStatus.setText("Status: "+bc.getStatus());
		lblCategory.setText(bc.getCategory());
		// Joins the two times with a dash, for example "07:00" and "08:00" become "07:00 - 08:00".
		lblTiming.setText(bc.getStartTime()+" - "+bc.getEndTime());
		lblClubName.setText(bc.getClub());
		
		return convertView;
	}

}
