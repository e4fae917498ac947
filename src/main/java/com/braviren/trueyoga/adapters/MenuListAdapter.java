/*
 * Builds navigation menu rows from a list of titles, picking each icon by position and by whether
 * the session locale is Thai. The row at position 1 can also show a badge whose count is set from
 * outside. The two locale branches map positions to different icons. A final check then overrides
 * the icon for trailing rows: a sub-menu icon for all but the last, and the settings icon for the
 * last.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * An empty string means no badge; any other value is drawn on row 1. Setting it does not
     * refresh the list, so a redraw must follow.
     */
    private String badgeCount = "";
    private ArrayList<String> arr_source;
    private Context context;

    public MenuListAdapter(Context context, ArrayList<String> arr_source) {
        this.context = context;
        this.arr_source = arr_source;
    }

    @Override
    public int getCount() {
        return arr_source.size();
    }

    @Override
    public String getItem(int position) {
        return arr_source.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<String> getArr_source() {
        return arr_source;
    }

    /**
     * Swaps the list reference without notifying; call notifyDataSetChanged afterwards so the
     * count and rows match the new titles.
     */
    public void setArr_source(ArrayList<String> arr_source) {
        this.arr_source = arr_source;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.row_default, parent, false);

        TextView lb_menu = (TextView) convertView.findViewById(R.id.nav_title);
        ImageView ic_menu = (ImageView) convertView.findViewById(R.id.nav_icon);
        TextView no_badge = (TextView) convertView.findViewById(R.id.noBook);

        lb_menu.setText(arr_source.get(position));

        // Compares the locale's string form with "th_TH"; only an exact match selects the first
        // table, so a plain "th" falls to the second.
        if (Session.getInstance().getLocale(context).toString().equals("th_TH")) {
            switch (position) {
                case 0:
                    ic_menu.setImageResource(R.drawable.icon_profile);
                    break;
                case 1:
                    ic_menu.setImageResource(R.drawable.icon_booked);
                    // Background and text are set only when a count exists; otherwise the noBook
                    // view keeps its layout defaults.
                    if (!"".equals(badgeCount)) {
                        no_badge.setBackgroundResource(R.drawable.notif_bg);
                        no_badge.setText(badgeCount);
                    }
                    break;
                case 2:
                    ic_menu.setImageResource(R.drawable.icon_language);
                    break;
                case 3:
                    ic_menu.setImageResource(R.drawable.icon_setting);
                    break;
                case 4:
                    ic_menu.setImageResource(R.drawable.icon_home);
                    break;
                case 5:
                    ic_menu.setImageResource(R.drawable.icon_menu_first);
                    break;
                case 6:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                // In this table positions 7 and up land here and keep the layout's icon unless the
                // trailing-row check below applies.
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    ic_menu.setImageResource(R.drawable.icon_profile);
                    break;
                case 1:
                    ic_menu.setImageResource(R.drawable.icon_booked);
                    if (!"".equals(badgeCount)) {
                        no_badge.setBackgroundResource(R.drawable.notif_bg);
                        no_badge.setText(badgeCount);
                    }
                    break;
                case 2:
                    ic_menu.setImageResource(R.drawable.icon_home);
                    break;
                case 3:
                    ic_menu.setImageResource(R.drawable.icon_menu_first);
                    break;
                case 4:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                case 5:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                case 6:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                case 7:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                case 8:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                case 9:
                    ic_menu.setImageResource(R.drawable.icon_menu);
                    break;
                default:
                    break;
            }
        }

        // && binds tighter than ||, so this reads (not Thai && position > 9) || position > 10;
        // trailing rows start at 10 outside Thai and at 11 in Thai, so Thai positions 7 to 10 keep
        // the default icon.
        if (!Session.getInstance().getLocale(context).toString().equals("th_TH") && position > 9 || position > 10) {
            // With 13 titles outside Thai, positions 10 and 11 get the sub-menu icon and 12, the
            // last, gets settings.
            if (position < arr_source.size() - 1) {
                ic_menu.setImageResource(R.drawable.icon_sub_menu);
            } else if (position == arr_source.size() - 1) {
                ic_menu.setImageResource(R.drawable.icon_setting);
            }
        }

        return convertView;
    }
}
