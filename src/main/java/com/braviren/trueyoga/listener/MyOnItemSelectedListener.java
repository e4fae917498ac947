/*
 * A selection listener for an AdapterView that stores the selected item as a string and shows a
 * short toast naming it. getSelectedCountry returns the last stored value, which is null until the
 * first selection. countrySelected is only read and written through its own getter and setter.
 */
package com.braviren.trueyoga.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private String selectedCountry;
    private String countrySelected;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The stored value is whatever toString() returns for the adapter item at that position.
        selectedCountry = parent.getItemAtPosition(pos).toString();
        Toast.makeText(parent.getContext(), "Selected Country : " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public String getCountrySelected() {
        return countrySelected;
    }

    public void setCountrySelected(String countrySelected) {
        this.countrySelected = countrySelected;
    }

    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
