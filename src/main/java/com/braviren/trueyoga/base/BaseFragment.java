/*
 * Base fragment that forwards the request, permission, navigation and fragment-swap helpers to its
 * hosting BaseActivity. The activity is cached in onCreate, and every helper returns silently
 * while that cache is null, so calls made before onCreate do nothing.
 */
package com.braviren.trueyoga.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braviren.trueyoga.listener.RequestPermissionCallback;

import rx.Observable;

public class BaseFragment extends Fragment {

    /**
     * Null until onCreate runs; set once and not cleared afterwards.
     */
    private BaseActivity activity;

    /**
     * The cast requires the host to be a BaseActivity; any other host makes onCreate throw
     * ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }

    /**
     * The observable null check here matches the one in BaseActivity; the second check skips the
     * call when no host is cached.
     */
    public <T> void requestAPI(Observable<T> observable, final ResponseListener<T> listener) {
        if (observable == null) {
            return;
        }
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().requestAPI(observable, listener);
    }

    public void requestPermissions(final RequestPermissionCallback callback, String... permissions) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().requestPermissions(callback, permissions);
    }

    public <T> void startActivity(Class<T> c, Bundle b) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().startActivity(c, b);
    }

    public <T> void startActivity(Class<T> c) {
        startActivity(c, null);
    }

    public <T> void startActivityForResult(Class<T> c, Bundle b, int requestCode) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().startActivityForResult(c, b, requestCode);
    }

    public <T> void startActivityForResult(Class<T> c, int requestCode) {
        startActivityForResult(c, null, requestCode);
    }

    public void changeFragment(Fragment f, boolean addToBackStack) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().changeFragment(f, addToBackStack);
    }

    /**
     * Returns the activity cached in onCreate, or null before that, so callers outside these
     * helpers must null-check.
     */
    public BaseActivity getBaseActivity() {
        return activity;
    }

    // ON BACK PRESSED INTERFACE
    public boolean onBackPressed() {
        // Default result is false; subclasses override this to return another value.
        return false;
    }
}
