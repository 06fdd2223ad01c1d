/*
 * Drives an action bar whose custom view holds left, center and right containers, which by default
 * contain a back button and a title. init fills the containers and makes the bar's own background
 * transparent. After the first layout it stretches the custom view and pads the center so the
 * title stays centered. setOverlay and setActionBarVisible decide whether content sits below the
 * bar or under it, and whether the bar shows.
 */
package com.common.lib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.Res;
import com.common.lib.util.DensityUtil;
import com.common.lib.util.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TopBar {
	private Activity activity;
	private ActionBar actionBar;
	private LayoutInflater inflater;
	private ImageView backButton;
	private TextView titleView;
	private ViewGroup customView;
	private Drawable background;
	
	private FrameLayout leftContainer;
	private FrameLayout centerContainer;
	private FrameLayout rightContainer;
	
	private boolean visible;
	private boolean overlay;
	
	/**
	 * The custom view must already be set and must contain the three topbar FrameLayouts. Its
	 * original background is kept so that init can reapply it.
	 */
	public TopBar(Activity activity, ActionBar actionBar, LayoutInflater inflater) {
		this.activity 					= activity;
		this.actionBar 					= actionBar;
		this.inflater 					= inflater;
		this.customView					= (ViewGroup) actionBar.getCustomView();
		this.background					= customView.getBackground();
		this.leftContainer 				= (FrameLayout) customView.findViewById(Res.ResIds.topbar_left);
		this.centerContainer 			= (FrameLayout) customView.findViewById(Res.ResIds.topbar_center);
		this.rightContainer 			= (FrameLayout) customView.findViewById(Res.ResIds.topbar_right);
		
		init();
	}
	
	/**
	 * Waits for a layout in which the custom view has width, then makes it fill the bar and pads
	 * both sides of the center by the wider side container. For example, a 48 px left and 120 px
	 * right give 120 px on each side. Padding is only computed from init.
	 */
	private void adjustCustomView() {
		ViewUtil.OnceGlobalLayoutListener globalLayoutListener	= new ViewUtil.OnceGlobalLayoutListener() {
			@Override
			public boolean checkLayout(View v) {
				if (customView.getWidth() > 0) {
					ViewGroup.LayoutParams 	params 	= customView.getLayoutParams();
					params.width				= ViewGroup.LayoutParams.MATCH_PARENT;
					params.height				= ViewGroup.LayoutParams.MATCH_PARENT;
					customView.setLayoutParams(params);
					
					int padding				= Math.max(leftContainer.getWidth(), rightContainer.getWidth());
					centerContainer.setPadding(padding, 0, padding, 0);
					return true;
				}
				return false;
			}
		};
		
		ViewUtil.attachGlobalLayoutListener(customView, globalLayoutListener);
	}
	
	@SuppressLint("InflateParams")
	public final void init() {
		adjustCustomView();
		setBackground(background);
		
		backButton = (ImageView) inflater.inflate(Res.ResLayouts.topbar_default_left, null);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DensityUtil.hideKeyboard(activity);
				activity.onBackPressed();
			}
		});
		
		titleView	= (TextView) inflater.inflate(Res.ResLayouts.topbar_default_center, null);
		
		leftContainer.removeAllViews();
		leftContainer.addView(backButton);
		setLeftVisible(true);
		
		centerContainer.removeAllViews();
		centerContainer.addView(titleView);
		
		rightContainer.removeAllViews();
		
		setOverlay(false);
		setActionBarVisible(true);
	}
	
	public void setBackground(Drawable d) {
		ViewUtil.setBackgroundCompat(this.customView, d);
		
		// A transparent bar background leaves only the custom view's drawable painted.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * In overlay mode the content gets no top padding and lies under the bar. Otherwise the top
	 * padding is actionBarSize in pixels, for example 56dp at density 3 gives 168 px, or 0 if the
	 * attribute does not resolve.
	 */
	public void setOverlay(boolean overlay) {
		if (this.overlay != overlay) {
			this.overlay = overlay;
		}
		
		if (overlay) {
			ViewUtil.getContentView(activity).setPadding(0, 0, 0, 0);
		} else {
			int padding = 0;
			TypedValue 	typedValue 	= new TypedValue();
			if (activity.getTheme().resolveAttribute(Res.ResAttrs.actionBarSize, typedValue, true)) {
				padding = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
			}
			ViewUtil.getContentView(activity).setPadding(0, padding, 0, 0);
		}
	}
	
	
	/**
	 * Hiding first switches to overlay so content fills the freed space. Showing does not undo
	 * this, so setOverlay(false) is needed to pad the content again.
	 */
	public void setActionBarVisible(boolean visible) {
		if (!visible) {
			setOverlay(true);
		}
		
		View decor					= activity.getWindow().getDecorView();
		// The container id is looked up in the app package first and then among the framework's
		// resources.
		int id						= activity.getResources().getIdentifier("action_bar_container", "id", activity.getPackageName());
		
		View actionbarContainer		= null;
		
		if (id > 0) {
			actionbarContainer		= decor.findViewById(id);
		}
		
		if (actionbarContainer  == null) {
			id						= Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
			if (id > 0) {
				actionbarContainer	= decor.findViewById(id);
			}
		}
		
		// When found, the container and all its siblings except the content view are shown or
		// hidden directly.
		if (actionbarContainer != null) {
			actionbarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			try {
				ViewGroup viewGroup	= (ViewGroup) actionbarContainer.getParent();
				for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
					View child	= viewGroup.getChildAt(i);
					if (child.getId() != android.R.id.content) {
						child.setVisibility(visible ? View.VISIBLE : View.GONE);
					}
				}
			} catch (Exception e) {
				this.visible		= false;
			}
		} else {
			// Otherwise the show/hide animation is disabled by reflection, first through a
			// declared method and then through fields of the object in mActionBar, before show or
			// hide is called.
			try {
				Method method	= ActionBar.class.getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
				method.invoke(actionBar, false);
			} catch (Exception e) {
				try {
					Field actionBarField		= ActionBar.class.getSuperclass().getDeclaredField("mActionBar");
					actionBarField.setAccessible(true);
					
					Object actionBarObject		= actionBarField.get(actionBar);
					Field enabledField	        = actionBarObject.getClass().getDeclaredField("mShowHideAnimationEnabled");
					enabledField.setAccessible(true);
					enabledField.set(actionBarObject, false);
					
					Field animField				= actionBarObject.getClass().getDeclaredField("mCurrentShowAnim");
					animField.setAccessible(true);
					animField.set(actionBarObject, null);
				} catch (Exception e1) {
					this.visible				= false;
				}
			}
			if (visible) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
		
		this.visible	= visible;
	}

	public void setLeftVisible(boolean visible) {
		// GONE removes the left container from the layout instead of leaving a gap.
		leftContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
