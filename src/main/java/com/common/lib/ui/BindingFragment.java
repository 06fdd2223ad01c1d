/*
 * Fragment base that runs ViewInjector on itself against its root view once onViewCreated provides
 * that view.
 */
package com.common.lib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.common.lib.bind.ViewInjector;

public abstract class BindingFragment extends Fragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		ViewInjector.inject(this, view, this);
	}
}
