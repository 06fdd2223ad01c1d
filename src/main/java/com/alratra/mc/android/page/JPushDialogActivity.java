/*
 * Dialog-style screen for a push notification: it shows the title and alert text from the intent
 * extras in a root view sized to 90% of the screen width. Confirm passes the same extras to
 * JPushReceiver.handleNotification and closes; cancel just closes.
 */
package com.alratra.mc.android.page;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.alratra.mc.android.R;
import com.alratra.mc.android.page.base.BaseActivity;
import com.alratra.mc.android.receiver.JPushReceiver;

public class JPushDialogActivity extends BaseActivity {
	@BindView(viewId = R.id.dialog_root_rly)
	private RelativeLayout rootView;
	
	@BindView(viewId = R.id.title_tv)
	private TextView titleTv;
	
	@BindView(viewId = R.id.content_tv)
	private TextView contentTv;
	
	private Bundle extras;
	
	private void loadExtras() {
		extras = getIntent().getExtras();
		
		// Without extras the text views keep their layout defaults, and confirm passes null on.
		if (extras == null) return;
		
		String title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String content = extras.getString(JPushInterface.EXTRA_ALERT);
		
		titleTv.setText(title);
		contentTv.setText(content);
	}
	
	@OnClick(viewIds = R.id.cancel_tv)
	private void clickCancel() {
		finish();
	}
	
	@OnClick(viewIds = R.id.confirm_tv)
	private void clickConfirm() {
		JPushReceiver.handleNotification(this, extras);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jpush_dialog);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen gives a 972 px dialog.
		int width = (int) (metrics.widthPixels * 0.9);
		LayoutParams lp = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(lp);

		// Called after setContentView because it writes into the bound text views.
		loadExtras();
	}
}
