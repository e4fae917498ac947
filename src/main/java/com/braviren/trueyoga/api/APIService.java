/*
 * Declares the content site's banner and page requests for Retrofit and builds a client for them.
 * getAPI creates a new Retrofit instance on each call, so the base URL follows whatever locale
 * Session holds at that moment. Every request returns an RxJava Observable.
 */
package com.braviren.trueyoga.api;

import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.classes.TrueYogaApp;
import com.braviren.trueyoga.models.response.PromotionResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The content site's API on the fitness base URL of the current locale.
 */
public interface APIService {

    @GET(Config.API_MAIN_BANNER)
    Observable<PromotionResponse> getMainBannerHome();

    @GET(Config.API_SMALL_BANNER)
    Observable<PromotionResponse> getSmallBannerHome();

    /**
     * The page at link, relative to the base URL, as text.
     */
    @GET
    Observable<String> getData(@Url String link);

    /**
     * Scalars is registered before Gson, so String replies such as getData's are read as plain
     * text while banner replies are parsed into PromotionResponse. Call this only after the
     * application's onCreate has set its instance, because Session may read preferences through
     * it.
     */
    static APIService getAPI() {
        return new Retrofit.Builder()
                .baseUrl(Session.getInstance().getFitnessBaseUrl(TrueYogaApp.getInstance()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(APIService.class);
    }
}
