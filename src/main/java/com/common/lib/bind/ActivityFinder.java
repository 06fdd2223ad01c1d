/*
 * Adapts an Activity to the Finder lookups: the Activity is the context, and view lookups go to
 * its findViewById.
 */
package com.common.lib.bind;

import android.app.Activity;
import android.content.Context;
import android.view.View;

class ActivityFinder implements Finder {

	private Activity activity;

	public ActivityFinder(Activity a) {
		activity = a;
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public View findView(int id) {
		return activity.findViewById(id);
	}

}
