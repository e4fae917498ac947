/*
 * Builds the health tips screen from the local database first, then refreshes it with two loaders
 * run in turn: the banner listing, and once it finishes, the tips listing. Each request sends its
 * module's stored last update and count. On a PULL reply it saves a new cache point and replaces
 * both that module's stored rows and the list its adapter shares. The progress dialog appears when
 * a module has no cache point and is hidden after the second request.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.HealthAdapter;
import com.braviren.trueyoga.adapters.HealthBannerPagerAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Health tips: a banner pager (ws_GetHealthTipsListing) above a list of tips
 * (ws_GetFitnessListing). Cached rows are shown first; each listing sends its stored cache point
 * and count, and a PULL replaces the rows and the cache point. A banner opens DetailPageFragment,
 * a tip FitnessFragment.
 */
public class HealthFragment extends BaseFragment {

    /**
     * Loader IDs in this fragment's LoaderManager; the second is started only from the first one's
     * finish.
     */
    public static int LOADER_GET_HEALTH_BANNER = 1;
    public static int LOADER_GET_FITNESS_LISTING = 2;

    private ArrayList<HealthTipsBanner> banners;
    private ArrayList<HealthTipsListing> listings;
    private HealthBannerPagerAdapter bannerAdapter;
    private HealthAdapter healthAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health, container, false);
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_health_tips));
        ((MainPanelActivity) getActivity()).sendTracker("Health Tips Screen");

        // Stored rows are read before any request, so the pager and the list show cached content
        // at once.
        DatabaseHelper db = new DatabaseHelper(getActivity());
        db.open();
        banners = db.getAllHealthBanners();
        listings = db.getAllHealthListing();
        db.close();

        ViewPager pager = (ViewPager) view.findViewById(R.id.vp_health_banner);
        // The adapters hold the same list objects that onLoadComplete clears and refills, so those
        // lists must be changed in place and never reassigned.
        bannerAdapter = new HealthBannerPagerAdapter(getChildFragmentManager(), banners);
        pager.setAdapter(bannerAdapter);
        ((CirclePageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);

        ListView list = (ListView) view.findViewById(R.id.lv_health);
        healthAdapter = new HealthAdapter(getActivity(), listings);
        list.setAdapter(healthAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The position indexes listings directly, which matches the rows on screen because
                // the adapter shows that same list.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_content, FitnessFragment.newInstance(listings.get(position)), "FitnessListing")
                        .addToBackStack("FitnessListing")
                        .commit();
            }
        });

        // The tips listing starts when the banner listing has finished.
        getLoaderManager().restartLoader(LOADER_GET_HEALTH_BANNER, null,
                reqListing(Config.GET_HEALTH_TIPS_LISTING, "HealthTipsCount", "resp_health_tips_count", DatabaseHelper.sg_HealthTipsBanner));
        return view;
    }

    private LoaderManager.LoaderCallbacks<JSONObject> reqListing(String service, String countParam,
                                                                 final String countKey, final String module) {
        // The module decides which list and which reply fields a call uses; only
        // sg_HealthTipsBanner marks the banner request.
        final boolean isBanner = module.equals(DatabaseHelper.sg_HealthTipsBanner);
        String lastUpdate = "";
        String count = "0";
        // The cache point is looked up under the SG module name, in the SG or the TW table
        // depending on the language.
        CachePoint cachePoint = new DatabaseHelper(getActivity()).getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, module);
        // With a cache point, the request carries its last update and its content as the count.
        // Without one, an empty date and a count of "0" are sent, and the dialog is shown.
        if (cachePoint != null) {
            lastUpdate = cachePoint.getLastUpdate();
            count = cachePoint.getContent();
        } else {
            DialogUtils.showProgressDialog(getActivity());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("LastModifiedDate", lastUpdate);
        params.put(countParam, count);
        params.put("imgDimension", "xlarge");

        return new ApiLoader.Request(getActivity(), service, params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                // Chaining here means the tips request, and its cache point lookup, are built only
                // after the banner reply has been handled.
                if (isBanner) {
                    getLoaderManager().restartLoader(LOADER_GET_FITNESS_LISTING, null,
                            reqListing(Config.GET_FITNESS, "FitnessCount", "resp_fitness_count", DatabaseHelper.sg_HealthTipsListing));
                } else {
                    // Hidden only after the second request, so a dialog opened for either module
                    // stays up until both have finished.
                    DialogUtils.hideProgressDialog(getActivity());
                }
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                try {
                    int code = Integer.parseInt(data.getString("resp_stateCode"));
                    if (code != 200) {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                        return;
                    }
                    // Any reply type other than PULL keeps the stored rows, the cache point and
                    // the lists on screen as they are.
                    if (!data.getString("resp_type").equals("PULL")) {
                        return;
                    }
                    JSONArray rows = data.getJSONArray("json_response");
                    DatabaseHelper db = new DatabaseHelper(getActivity());
                    // Read before deciding whether to insert a new cache point row for this module
                    // or update the existing one.
                    CachePoint stored = db.getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, module);
                    db.open();
                    // Built from the reply's count field named by countKey and from
                    // resp_cache_point, tagged with this module.
                    CachePoint cachePoint = new CachePoint(data.getString(countKey), data.getString("resp_cache_point"), module);
                    if (stored == null) {
                        db.insert(cachePoint, getActivity());
                    } else {
                        db.updateCachePointByModule(cachePoint);
                    }
                    // The pulled rows replace the stored ones of the current language.
                    db.removeAll(Utils.isEn(getActivity()) ? module : module.replaceFirst("sg_", "tw_"));
                    if (isBanner) {
                        banners.clear();
                    } else {
                        listings.clear();
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        Object row = isBanner ? new HealthTipsBanner(rows.getJSONObject(i)) : new HealthTipsListing(rows.getJSONObject(i));
                        if (isBanner) {
                            banners.add((HealthTipsBanner) row);
                        } else {
                            listings.add((HealthTipsListing) row);
                        }
                        db.insert(row, getActivity());
                    }
                    db.close();
                    // Both adapters are notified whichever list changed; the unchanged one is
                    // simply redrawn.
                    bannerAdapter.notifyDataSetChanged();
                    healthAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };
    }
}
