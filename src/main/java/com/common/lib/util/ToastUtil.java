/*
 * Shows short toasts through one cached Toast, so each new message replaces the text of the same
 * toast instead of creating another.
 */
package com.common.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;

	@SuppressLint("ShowToast")
	private static Toast obtainToast(Context context) {
		if (toast == null) {
			// Built from the application context so the static cache does not retain the caller's
			// context.
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}

		toast.setDuration(Toast.LENGTH_SHORT);

		return toast;
	}

	public static void showToast(Context context, String text) {
		Toast toast = ToastUtil.obtainToast(context);
		toast.setText(text);
		toast.show();
	}
}
