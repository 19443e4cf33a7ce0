/*
 * Relays host activity callbacks to the SDK through the EventBus: activity results and permission
 * results are wrapped in RequestActivity events and posted. On pause, GlinkConfig is refreshed for
 * the activity. The activity is held through a WeakReference, so this object does not keep a
 * finished activity alive. The other lifecycle hooks do nothing.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.glink.android.sdk.util.EventBus;

import java.lang.ref.WeakReference;

public class ActivityResultForwarder implements PlugFragmentLifecycle {

    private WeakReference<Activity> activityRef;

    public ActivityResultForwarder(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is posted with its request code unchanged, whatever that code is.
        EventBus.post(new RequestActivity.ActivityResultEvent(requestCode, resultCode, data, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EventBus.post(new RequestActivity.PermissionResultEvent(requestCode, permissions, grantResults));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStateChanged(int requestCode) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // If the activity has already been collected, the refresh is skipped instead of failing.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        GlinkConfig.refresh(activityRef.get(), false);
    }

    @Override
    public void onStop() {

    }
}
