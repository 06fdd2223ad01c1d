/*
 * Finds a view's previous sibling and an activity's content frame, sets backgrounds across API
 * levels, and runs a global-layout listener that removes itself once a condition holds. A
 * OnceGlobalLayoutListener works only when attached through attachGlobalLayoutListener, which
 * supplies the view it checks.
 */
package com.common.lib.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewUtil {
	public static View getPreviousSibling(View anchor) {
		View sibling = null;
		ViewGroup parent = (ViewGroup)anchor.getParent();

		if (parent != null) {
			int index = parent.indexOfChild(anchor);
			// A first child gives -1 and null; an anchor its parent does not list gives -1 from
			// indexOfChild, then -2, also null.
			--index;

			if (index >= 0) {
				sibling = parent.getChildAt(index);
			}
		}

		return sibling;
	}

	public static ViewGroup getContentView(Activity a) {
		return (ViewGroup) a.getWindow().findViewById(android.R.id.content);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundCompat(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static abstract class OnceGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private View target;

		@SuppressLint("WrongCall")
		@Override
		public final void onGlobalLayout() {
			// Without a target, because it was attached another way or has already finished, every
			// layout pass returns here.
			if (target == null || target.getViewTreeObserver() == null) {
				return;
			}

			// Stays registered across layout passes until checkLayout returns true;
			// removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
			if (checkLayout(target)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				// Cleared so the view reference is dropped and any later pass hits the early
				// return.
				target = null;
			}
		}

		abstract public boolean checkLayout(View target);
	}

	public static void attachGlobalLayoutListener(View target, OnceGlobalLayoutListener listener) {
		listener.target = target;
		target.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
}
