/*
 * Builds the home screen: six menu buttons, a top pager of main banners and a bottom pager of
 * small banners. Main banners come from a database cache, and small banners from JSON saved in
 * shared preferences per language. onResume refreshes both from the API and writes them back to
 * their caches, so the next view can show them before the network answers. onViewCreated starts
 * two Rx timers that advance each pager, and onDestroyView stops them. The lists and adapters are
 * fields, so they outlive the view and are connected to each new one.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.HomePromotionPagerAdapter;
import com.braviren.trueyoga.adapters.SmallBannerAdapter;
import com.braviren.trueyoga.api.APIService;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.base.ResponseListener;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.models.response.MessageResponse;
import com.braviren.trueyoga.models.response.PromotionResponse;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.ParserUtil;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;
import com.braviren.trueyoga.widget.CustomViewPager;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeFragment extends BaseFragment {
    public static int LOADER_GET_PROMO = 10;
    /**
     * Seconds between automatic page changes for both pagers; it is also the small pager's extra
     * start delay.
     */
    private final int INTERVAL = 5;
    private ImageView buttonAbout, buttonNews, buttonHealth, buttonPromotion, buttonFacility, buttonSchedule;
    private CustomViewPager mpager, vpPromoBottom;
    private SmallBannerAdapter promotionAdapter;
    /**
     * Main banner entries shown by mPagerAdapter. onCreateView replaces it with the database rows,
     * and loadMainBanner clears and refills it in place.
     */
    private ArrayList<PromotionClass> promotionList;
    private HomePromotionPagerAdapter mPagerAdapter;
    private CirclePageIndicator mIndicator;
    private LinearLayout layoutHomeMenu, lnRow2;
    private View lnTopBanner;
    /**
     * Small banner entries. They are read from preferences only while this is null, so later views
     * reuse the list as loadSmallBanner last left it.
     */
    private List<HomePromotion> homePromotions;
    /**
     * Created in onViewCreated and unsubscribed in onDestroyView, so each view has exactly one
     * pair running.
     */
    private Subscription smallBannerTimer, mainBannerTimer;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getActionBar().setTitle("HOME");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText("");
        buttonAbout = rootView.findViewById(R.id.btnAbout);
        buttonNews = rootView.findViewById(R.id.btnNews);
        buttonHealth = rootView.findViewById(R.id.btnHealth);
        buttonPromotion = rootView.findViewById(R.id.btnPromotion);
        buttonFacility = rootView.findViewById(R.id.btnFacility);
        buttonSchedule = rootView.findViewById(R.id.btnSchedule);
        vpPromoBottom = rootView.findViewById(R.id.vp_promo_bottom);
        layoutHomeMenu = rootView.findViewById(R.id.layout_home_menu);
        lnRow2 = rootView.findViewById(R.id.lnRow2);
        lnTopBanner = rootView.findViewById(R.id.layout_promo_top);
        // Must run after the button fields are found above, because it sets listeners on them.
        addListenerOnButton();
        mpager = rootView.findViewById(R.id.viewpager);
        this.mIndicator = rootView.findViewById(R.id.homeIndicator);
        // promotionList and mPagerAdapter outlive the view; each new view's pager and indicator
        // are connected to the adapter.
        if (promotionList == null)
            promotionList = new ArrayList<>();
        if (this.mPagerAdapter == null) {
            this.mPagerAdapter = new HomePromotionPagerAdapter(
                    this.getActivity().getSupportFragmentManager(),
                    this.promotionList);
        } else {
            mPagerAdapter.setPromotionList(promotionList);
            mPagerAdapter.notifyDataSetChanged();
        }
        mpager.setAdapter(this.mPagerAdapter);
        this.mIndicator.setViewPager(mpager);
        // Show the main banners cached in the database
        DatabaseHelper database = new DatabaseHelper(getActivity());
        database.open();
        promotionList = database.getAllPromotions(getContext());
        for (PromotionClass pc : promotionList) {
            String url = pc.getPromoUrl();
            if (url.contains(":")) {
                pc.setPromoUrl(url.replace("http:", "https:"));
            }
        }
        mPagerAdapter.setPromotionList(promotionList);
        mPagerAdapter.notifyDataSetChanged();
        database.close();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpPromoBottom.setScrollDurationFactor(3);
        mpager.setScrollDurationFactor(3);
        // Splits the screen height below a 48dp bar into fifths. The menu gets two fifths, the top
        // banner two fifths plus a 4dp separator, and the bottom pager what is left. With 1000px
        // and an 8px separator: size 200, menu 400, top 408, bottom 1000-800-8=192, for a total of
        // 1000.
        double heightScreen = Utils.getScreenHeight(getBaseActivity()) - Utils.convertDpToPixel(48, getContext());

        // The cast applies before the division, so this is integer division; any remainder (1001px
        // gives size 200) goes to the bottom pager.
        int size = (int) heightScreen / 5;
        int separator = (int) Utils.convertDpToPixel(4, getContext());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vpPromoBottom.getLayoutParams();
        layoutParams.height = (int) heightScreen - size * 4 - separator;
        vpPromoBottom.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutHomeMenuParam = (RelativeLayout.LayoutParams) layoutHomeMenu.getLayoutParams();
        layoutHomeMenuParam.height = size * 2;
        layoutHomeMenu.setLayoutParams(layoutHomeMenuParam);


        RelativeLayout.LayoutParams layoutTopBanner = (RelativeLayout.LayoutParams) lnTopBanner.getLayoutParams();
        layoutTopBanner.height = size * 2 + separator;
        lnTopBanner.setLayoutParams(layoutTopBanner);

        FrameLayout.LayoutParams layoutIndicator = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
        // This puts the indicator 17dp above the bottom edge of the top banner. With size 200,
        // 17dp=34px and separator 8, the margin is 400-34+8=374.
        layoutIndicator.topMargin = (int) (size * 2 - Utils.convertDpToPixel(17, getContext()) + separator);
        mIndicator.setLayoutParams(layoutIndicator);

        if (homePromotions == null) {
            // The English cache key is the default; the "tw" key is used whenever the locale is
            // not English, matching what loadSmallBanner saves.
            String json = SharePreferenceUtils.get(getContext(), "small_banner_en");
            if (!Utils.isEn(getContext()))
                json = SharePreferenceUtils.get(getContext(), "small_banner_tw");
            try {
                if (!TextUtils.isEmpty(json)) {
                    PromotionResponse response = ParserUtil.fromJson(json, new TypeToken<PromotionResponse>() {
                    }.getType());
                    homePromotions = response.getPromotions();
                } else {
                    homePromotions = new ArrayList();

                }
            } catch (Exception e) {
                Log.e(e);
                homePromotions = new ArrayList();
            }
        }

        if (promotionAdapter == null) {
            // Built once with the activity's fragment manager, then emptied and refilled for each
            // new view.
            promotionAdapter = new SmallBannerAdapter(getActivity().getSupportFragmentManager());
        }
        vpPromoBottom.setAdapter(promotionAdapter);
        promotionAdapter.clear();
        promotionAdapter.addAll(homePromotions);
        if (promotionAdapter.getCount() > 0) {
            vpPromoBottom.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the pager's space in the layout, so the heights set above still
            // hold.
            vpPromoBottom.setVisibility(View.INVISIBLE);
        }

        // interval emits at 5, 10, 15s..., and delay shifts each emission by 5s, so the first
        // change comes at 10s and then one every 5s, all on the main thread. The next index wraps:
        // with 3 pages and the current page 2, (2+1)%3 = 0, so it goes back to the first.
        smallBannerTimer = Observable.interval(INTERVAL, TimeUnit.SECONDS).delay(INTERVAL, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (promotionAdapter == null || vpPromoBottom == null) {
                    return;
                }
                if (promotionAdapter.getCount() == 0) {
                    return;
                }
                int item = (vpPromoBottom.getCurrentItem() + 1) % promotionAdapter.getCount();
                vpPromoBottom.setCurrentItem(item, true);
                vpPromoBottom.setCurrentItem(item, true);
                Log.d("Page Small: Pos " + item);
                Log.d("Page Small: Count " + promotionAdapter.getCount());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(throwable);
            }
        });

        // A 2s delay makes the main pager first change at 7s and then every 5s, so it is out of
        // step with the small pager.
        mainBannerTimer = Observable.interval(INTERVAL, TimeUnit.SECONDS).delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (mPagerAdapter != null && mpager != null) {
                    if (mPagerAdapter.getCount() == 0) {
                        return;
                    }
                    int item = (mpager.getCurrentItem() + 1) % mPagerAdapter.getCount();
                    mpager.setCurrentItem(item, true);
                    Log.d("Page Main: Pos " + item);
                    Log.d("Page Main: Count " + mPagerAdapter.getCount());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(throwable);
            }
        });

        // The listener removes itself first, so it runs once, after the first layout, when the
        // real size is known. removeOnGlobalLayoutListener only exists from JELLY_BEAN on, so
        // older versions use the older name.
        layoutHomeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutHomeMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutHomeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                double width = layoutHomeMenu.getWidth();
                double height = layoutHomeMenu.getHeight();
                // 2 / 3f is float division (about 0.667); with integers 2 / 3 would be 0. For
                // width 600 and height 450, the ratio is 0.75, so bottomMargin becomes 450-400=50.
                if ((height / width > 2 / 3f)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutHomeMenu.getLayoutParams();
                    layoutParams.bottomMargin = (int)(height - 2 * width / 3);
                    layoutHomeMenu.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * The page timers belong to the view; the next view starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        smallBannerTimer.unsubscribe();
        mainBannerTimer.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both banner sets are requested on every resume, not just the first one.
        loadMainBanner();
        loadSmallBanner();
        ((MainPanelActivity) getActivity()).sendTracker("Home Screen");
    }

    /**
     * On success, homePromotions and the adapter are emptied and refilled from the reply. The
     * reply is then saved as JSON under the key for the current language, the one onViewCreated
     * reads. Errors are only logged.
     */
    private void loadSmallBanner() {
        requestAPI(APIService.getAPI().getSmallBannerHome(), new ResponseListener<PromotionResponse>() {
            @Override
            public void onSuccess(PromotionResponse response) {
                // The reply can arrive after the fragment has been detached, when there is no
                // context left to use.
                if (!isAdded())
                    return;
                vpPromoBottom.setVisibility(View.VISIBLE);
                // Both the list and the adapter are cleared before refilling, so they stay in step
                // and entries are not duplicated.
                homePromotions.clear();
                promotionAdapter.clear();
                homePromotions.addAll(response.getPromotions());
                promotionAdapter.addAll(homePromotions);
                try {

                    if (Utils.isEn(getContext())) {
                        SharePreferenceUtils.save(getContext(), "small_banner_en", ParserUtil.toJson(response));
                    } else {
                        SharePreferenceUtils.save(getContext(), "small_banner_tw", ParserUtil.toJson(response));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MessageResponse response) {
                Log.d(response.getMessage());
            }
        });
    }

    /**
     * On success, all stored promotions are deleted and each non-null item is inserted again. The
     * image URL goes to promoUrl and the link to promoID, and every row gets the same cache time
     * as "yyyy-MM-dd HH:mm:ss". URLs are stored as received; the http-to-https change is applied
     * when onCreateView reads them back.
     */
    private void loadMainBanner() {
        requestAPI(APIService.getAPI().getMainBannerHome(), new ResponseListener<PromotionResponse>() {
            @Override
            public void onSuccess(PromotionResponse response) {
                if (!isAdded())
                    return;
                DatabaseHelper database = new DatabaseHelper(getActivity());
                database.open();
                database.deleteAllPromotions();
                String formattedDate = Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                // This clears, in place, the list the adapter already holds, and the adapter is
                // given it again after the loop.
                promotionList.clear();
                for (HomePromotion item : response.getPromotions()) {
                    if (item == null) {
                        continue;
                    }
                    PromotionClass pc = new PromotionClass();
                    pc.setPromoUrl(item.getImageUrl());
                    pc.setPromoID(item.getUrl());
                    pc.setCachePoint(formattedDate);
                    promotionList.add(pc);
                    database.insert(pc, getActivity());
                }

                mPagerAdapter.setPromotionList(promotionList);
                mPagerAdapter.notifyDataSetChanged();
                database.close();
            }

            @Override
            public void onError(MessageResponse response) {
                Log.d(response.getMessage());
                // The message is always logged, but the dialog needs an attached activity.
                if (!isAdded())
                    return;
                DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
            }
        });
    }

    /**
     * Sets what each menu button opens. About replaces the content with HistoryNotifcationFragment
     * without adding it to the back stack. Facility, Promotion and News open WebViewFragment with
     * full URLs. Health passes the path "mobileapp/health-tips" with false as its last argument.
     */
    public void addListenerOnButton() {

        buttonAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment fragmentNotificationn = new HistoryNotifcationFragment();
                transaction.replace(R.id.fl_content, fragmentNotificationn, "HistoryNotificationFragment");
                transaction.commit();
            }

        });


        buttonFacility.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create("https://www.fitclub.example/Clubs/Default.aspx", getResources().getString(R.string.lbl_facilities), "Facility Screen", "sg_Facilities", true), false);
            }

        });

        buttonPromotion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create("https://www.fitclub.example/News/MemberSpecial.aspx", getResources().getString(R.string.lbl_privileges), "Promotion Screen", "sg_Privileges", true), false);
            }

        });

        buttonNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create("https://www.fitclub.example/News/Announcement.aspx", getResources().getString(R.string.lbl_news_event), "News Screen", "News", true), false);
            }
        });

        buttonHealth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create("mobileapp/health-tips", getResources().getString(R.string.lbl_health_tips), "Health Tips Screen", "sg_HealthTipsBanner", false), false);
            }
        });

        // Reuses a fragment already tagged "ClassSchedule": a detached one is attached again, and
        // otherwise it is placed in fl_content by replace. Either way the step goes onto the back
        // stack, so Back returns here.
        buttonSchedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("ClassSchedule");
                if (fragment == null) {
                    fragment = new ClassListingFragment();
                }
                if (fragment.isDetached()) {
                    transaction.attach(fragment);
                } else {
                    transaction.replace(R.id.fl_content, fragment, "ClassSchedule");
                }
                transaction.addToBackStack("ClassSchedule");
                transaction.commit();

            }

        });
    }
}
