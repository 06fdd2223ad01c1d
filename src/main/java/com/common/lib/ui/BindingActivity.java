/*
 * Base activity that replaces the support action bar's content with a custom top bar wrapped by
 * TopBar and runs bindViews after every setContentView. It also forwards its lifecycle and window
 * callbacks to registered ActivityListener objects. For each callback it looks up a method of the
 * same name on each listener by reflection. onPause, onStop, onDestroy and onDetachedFromWindow
 * reach listeners before the superclass runs, and the others reach them after.
 */
package com.common.lib.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.common.lib.Res;
import com.common.lib.app.ActivityListener;
import com.common.lib.bind.ViewInjector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class BindingActivity extends AppCompatActivity implements ActivityListener.ListenerHost {
	/**
	 * Listeners are kept in the order they were added, and dispatch walks them from the end, so
	 * the newest is called first. A listener added twice is called twice.
	 */
	private ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>();
	private TopBar topBar;

	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false by reflection so the menu
	 * appears as an overflow button. Any failure, such as the field being absent, is ignored.
	 */
	private void showOverflowMenu() {
		try {
			ViewConfiguration config	= ViewConfiguration.get(this);
			Field menuKeyField			= ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
    /**
     * Only methods declared in each listener's own class are searched, so an inherited
     * implementation is not found. The first method whose name matches is invoked with args and
     * the search stops there, so other overloads are never tried. A signature mismatch or an
     * exception thrown by the callback is printed, and the next listener still runs.
     */
    private void dispatchToListeners(String name, Object... args) {
        int i = listeners.size();
        // Walking backward keeps the remaining indices valid if a listener removes itself during
        // its callback.
        while (--i >= 0) {
            ActivityListener listener	= listeners.get(i);
            Method[] methods			= listener.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                
                try {
					method.setAccessible(true);
					method.invoke(listener, args);
				} catch (Exception e) {
					e.printStackTrace();
				} 
                
                break;
            }
        }
    }

    @Override
    public final void addListener(ActivityListener listener) {
    	// Null is dropped here, so dispatch never meets a null entry.
    	if (listener == null) {
    		return;
    	}
    	
        listeners.add(listener);
    }

    public final void removeListener(ActivityListener listener) {
        // Removes only the first occurrence of a listener that was added twice.
        listeners.remove(listener);
    }
	
	/**
	 * Runs after super.onCreate but before the action bar is configured and before listeners
	 * receive onCreate.
	 */
	protected void onPreCreate() {
	}

	/**
	 * 绑定视图，在setContentView后自动绑定
	 */
	protected void bindViews() {
		ViewInjector.inject(this, this);
	}

	/**
	 * Null when the theme provides no support action bar, because onCreate then never builds it.
	 */
	public final TopBar getTopBar() {
		return topBar;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dispatchToListeners("onActivityResult", requestCode, resultCode, data);
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		dispatchToListeners("onAttachFragment", fragment);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		dispatchToListeners("onAttachedToWindow");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dispatchToListeners("onConfigurationChanged", newConfig);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		LayoutInflater inflater		= LayoutInflater.from(this);
		
		onPreCreate();
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// TopBar has to be built after this call, since its constructor reads the custom view
			// back from the action bar.
			actionBar.setCustomView(inflater.inflate(Res.ResLayouts.topbar, null));
			
			this.topBar 	= new TopBar(this, actionBar, inflater);
		}

		showOverflowMenu();
		dispatchToListeners("onCreate", savedInstance);
	}
	
	@Override
	protected void onDestroy() {
		dispatchToListeners("onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetachedFromWindow() {
		dispatchToListeners("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dispatchToListeners("onNewIntent", intent);
	}
	
	@Override
	protected void onPause() {
		dispatchToListeners("onPause");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		dispatchToListeners("onRestart");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		dispatchToListeners("onRestoreInstanceState", savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		dispatchToListeners("onResume");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		dispatchToListeners("onSaveInstanceState", outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		dispatchToListeners("onStart");
	}
	
	@Override
	protected void onStop() {
		dispatchToListeners("onStop");
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		dispatchToListeners("onWindowFocusChanged", hasFocus);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}
}
