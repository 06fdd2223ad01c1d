package com.common.lib.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hears the lifecycle of the activity it is added to. The host calls, by name, the methods a
 * subclass declares itself; the bodies here do nothing.
 */
public class ActivityListener {

    public interface ListenerHost {
        void addListener(ActivityListener listener);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttachFragment(Fragment fragment) {
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
