package com.common.lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a page and shows it in one of three states: loading, content, or error with a retry
 * button. A page error stays until the retry button is pressed; other page state changes show
 * the content.
 */
public class StatusLayout extends FrameLayout implements PageStateListener {

	public static interface OnRetryListener {
		public void onRetry();
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public StatusLayout build() {
			return new StatusLayout(context);
		}
	}

	private View contentView;
	private final ProgressBar loadingView;
	private final LinearLayout errorView;
	private final TextView errorText;
	private OnRetryListener onRetryListener;
	private boolean error;

	protected StatusLayout(Context context) {
		super(context);
		loadingView = new ProgressBar(context);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		errorView = new LinearLayout(context);
		errorView.setOrientation(LinearLayout.VERTICAL);
		errorView.setGravity(Gravity.CENTER);
		errorText = new TextView(context);
		errorText.setGravity(Gravity.CENTER);
		errorView.addView(errorText);
		Button retryButton = new Button(context);
		retryButton.setText("重试");
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				error = false;
				show(loadingView);
				if (onRetryListener != null) {
					onRetryListener.onRetry();
				}
			}
		});
		errorView.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		show(null);
	}

	public void setOnRetryListener(OnRetryListener listener) {
		onRetryListener = listener;
	}

	/**
	 * Puts the content into this layout, under the loading and error views, and returns this
	 * layout to be used in the content's place.
	 *
	 * @param showLoading whether the loading view shows until the page first reports its state
	 */
	public View wrap(View content, boolean showLoading) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = content;
		addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		show(showLoading ? loadingView : content);
		return this;
	}

	@Override
	public void onPageStateChanged() {
		if (!error) {
			show(contentView);
		}
	}

	@Override
	public void onPageError(String description) {
		error = true;
		errorText.setText(TextUtils.isEmpty(description) ? "页面加载失败" : "页面加载失败\n" + description);
		show(errorView);
	}

	/** Shows the loading or error view over the content, or the content alone. */
	private void show(View view) {
		loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
		errorView.setVisibility(view == errorView ? VISIBLE : GONE);
		if (contentView != null) {
			contentView.setVisibility(view == errorView ? INVISIBLE : VISIBLE);
		}
	}
}
