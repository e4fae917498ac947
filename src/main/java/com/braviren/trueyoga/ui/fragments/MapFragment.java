package com.braviren.trueyoga.ui.fragments;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.models.Facilities;

/**
 * A club's map page: the HTML of ws_GetClubMap, shown like InfoFragment.
 */
public class MapFragment extends InfoFragment {

    public static MapFragment newInstance(Facilities facility) {
        return withFacility(new MapFragment(), facility);
    }

    @Override
    protected String getService() {
        return Config.GET_CLUB_MAP;
    }
}
