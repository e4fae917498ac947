/*
 * Base activity that gathers shared helpers: running Rx observables on an IO thread with results
 * delivered to a ResponseListener on the main thread, requesting runtime permissions through
 * RxPermissions and mapping the outcome to a callback, launching activities by class with optional
 * extras, and swapping fragments into the fl_content container. BaseFragment forwards to these
 * same methods, so changes here affect both.
 */
package com.braviren.trueyoga.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.listener.RequestPermissionCallback;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BaseActivity extends FragmentActivity {

    /**
     * A null observable is ignored with no callback. Work runs on the IO scheduler and results
     * arrive on the main thread, so listener methods can touch views.
     */
    public <T> void requestAPI(Observable<T> observable, final ResponseListener<T> listener) {
        if (observable == null) {
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * RxPermissions emits one combined result, true only when every requested permission is
     * granted. The request is still made when callback is null, but the result is then dropped.
     */
    public void requestPermissions(final RequestPermissionCallback callback, String... permissions) {
        RxPermissions.getInstance(this)
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (callback == null) {
                            return;
                        }
                        if (granted) {
                            callback.onAccepted();
                        } else {
                            callback.onDenied();
                        }
                    }
                });
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public <T> void startActivity(Class<T> c, Bundle b) {
        Intent intent = new Intent(this, c);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
    }

    public <T> void startActivity(Class<T> c) {
        startActivity(c, null);
    }

    public <T> void startActivityForResult(Class<T> c, int requestCode) {
        startActivityForResult(c, null, requestCode);
    }

    public <T> void startActivityForResult(Class<T> c, Bundle b, int requestCode) {
        Intent intent = new Intent(this, c);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Fragments are tagged by their simple class name, so any existing fragment of the same class
     * is removed before the replace, and the back stack entry uses the same name. The commit is
     * scheduled, not run at once, so the new fragment is not attached when this returns.
     */
    public void changeFragment(Fragment f, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String fragmentTag = f.getClass().getSimpleName();
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (null != existingFragment) {
            transaction.remove(existingFragment);
        }
        transaction.replace(R.id.fl_content, f, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
    }
}
