/*
 * Adapts a View to the Finder lookups: its context is used, and ids are searched among its
 * children.
 */
package com.common.lib.bind;

import android.content.Context;
import android.view.View;

class ViewFinder implements Finder {

	private View view;

	public ViewFinder(View v) {
		view = v;
	}

	@Override
	public Context getContext() {
		return view.getContext();
	}

	@Override
	public View findView(int id) {
		return view.findViewById(id);
	}

}
