/*
 * Runs one POST request through the support LoaderManager off the main thread and passes the JSON
 * result to a callback. Request is the LoaderCallbacks a caller registers: onCreateLoader builds
 * an ApiLoader from the values given to Request's constructor, and onLoadFinished routes the
 * result to onLoadFailure or onLoadComplete. ApiLoader caches the last result, so a restart
 * redelivers it until the loader is reset.
 */
package com.braviren.trueyoga.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.dialogs.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiLoader extends AsyncTaskLoader<JSONObject> {
    /**
     * Written on the loader's worker thread and read on the main thread, hence volatile, like
     * isLoaded.
     */
    private volatile JSONObject mData;

    private final String baseUrl;
    private final String path;
    private final Map<String, Object> postData;

    private volatile boolean isLoaded;

    public ApiLoader(Context context, String baseUrl, String path, Map<String, Object> postData) {
        super(context);
        this.baseUrl = baseUrl;
        this.path = path;
        this.postData = postData;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered with no new request; otherwise forceLoad runs
        // loadInBackground.
        if (isLoaded) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    public JSONObject loadInBackground() {
        // Stays false for the whole request, so a start in that window calls forceLoad instead of
        // redelivering the old mData.
        isLoaded = false;

        mData = HttpRequest.post(baseUrl, path, postData);

        isLoaded = true;
        return mData;
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then clears the cache so the next start posts again.
        onStopLoading();

        // At this point we can release the resources associated with 'mData'.
        if (mData != null) {
            mData = null;
        }

        isLoaded = false;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }


    public interface OnLoadCompleteListener {
        public void onLoadComplete(ApiLoader loader, JSONObject data);

        public void onLoadFailure(ApiLoader loader, JSONObject data);
    }

    public static abstract class Request implements LoaderManager.LoaderCallbacks<JSONObject>, ApiLoader.OnLoadCompleteListener {
        private Context context;
        private String baseUrl;
        private String path;
        private Map<String, Object> postData;

        public Request(Context context, String baseUrl, String path, Map<String, Object> postData) {
            // A null map becomes an empty one, so the loader always gets a map to post.
            if (postData == null) {
                postData = new HashMap<>();
            }
            this.path = path;
            this.postData = postData;
            this.context = context;
            this.baseUrl = baseUrl;
            Log.d("API", "path2: " + path);
        }

        public Request(Context context, String path, Map<String, Object> postData) {
            if (postData == null) {
                postData = new HashMap<>();
            }

            this.path = path;
            this.postData = postData;
            this.context = context;
            // The base URL is read from Session once here, not again for each load.
            baseUrl = Session.getInstance().getBaseUrl(context);

            Log.d("API", "path1: " + path);
        }

        @Override
        public Loader<JSONObject> onCreateLoader(int loaderId, Bundle arguments) {
            return new ApiLoader(context, baseUrl, path, postData);
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
            // Only a null result counts as failure; any non-null object goes to onLoadComplete,
            // whatever it holds.
            if (data == null) {
                onLoadFailure((ApiLoader) loader, data);
            } else {
                onLoadComplete((ApiLoader) loader, data);
            }

        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }

        @Override
        public void onLoadFailure(ApiLoader loader, JSONObject data) {
            // context must be a FragmentActivity or this cast throws ClassCastException; a
            // subclass can override this method to handle failure another way.
            DialogUtils.showGeneralErrorAlert((FragmentActivity) context, context.getString(R.string.err_connection), "");
        }

        @Override
        public void onLoadComplete(ApiLoader loader, JSONObject data) {

        }
    }
}
