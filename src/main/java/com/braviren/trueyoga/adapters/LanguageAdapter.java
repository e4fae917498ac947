/*
 * Lists language names as text rows for a dialog; each row shows the string at its position, and
 * getItem returns that same string so a click handler can read the choice.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviren.trueyoga.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private ArrayList<String> arr_source;
    private Context context;

    public LanguageAdapter(Context context, ArrayList<String> arr_source) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated every call and the passed convertView is not reused, so no stale
        // text carries over.
        convertView = inflater.inflate(R.layout.row_dialog_language, parent, false);

        TextView tv_language = (TextView) convertView.findViewById(R.id.tv_language);
        tv_language.setText(arr_source.get(position));

        return convertView;
    }
}
