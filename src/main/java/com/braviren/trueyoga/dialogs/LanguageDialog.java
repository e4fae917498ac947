/*
 * Shows a title-less dialog that lists two languages. Tapping a language saves a locale code in
 * shared preferences and starts MainPanelActivity. The close button only dismisses the dialog and
 * leaves any saved choice as it was.
 */
package com.braviren.trueyoga.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.LanguageAdapter;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;

public class LanguageDialog extends Dialog{

    private Context mcontext;
    private ListView lv_language;
    private LanguageAdapter mArrayAdapter;
    private ArrayList<String> mNameList;

    private TextView tv_language;

    private Button btnClose;

    public LanguageDialog( Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_language);

        mcontext = context;
        lv_language = (ListView) this.findViewById(R.id.lv_language);
        tv_language = (TextView) this.findViewById(R.id.tv_language);

        btnClose = (Button) super.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // The order of this list fixes the locale mapping in the click handler: position 0 is
        // "Thai" and maps to "th_TH", and every other position maps to "en". If you reorder or add
        // entries, change that ternary as well.
        mNameList = new ArrayList<String>();
        mNameList.add("Thai");
        mNameList.add("English");
        mArrayAdapter = new LanguageAdapter(mcontext,mNameList);
        lv_language.setAdapter(mArrayAdapter);

        lv_language.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any code that reads the saved locale back must use this same preferences file
                // name and key.
                SharedPreferences myPrefs = context.getSharedPreferences("TRUEYOGA", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = myPrefs.edit();
                prefsEditor.putString("lang_locale",position==0? "th_TH":"en");
                // commit() writes synchronously, so the value is stored before the activity below
                // starts and can read it.
                prefsEditor.commit();

                Intent i = new Intent(context, MainPanelActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
                // MainPanelActivity in the task, so that instance comes back to the front.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            }
        });
    }
}
