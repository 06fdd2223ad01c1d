/*
 * Full-screen dialog shown when a bound request fails for connection, network or server reasons.
 * Tapping it dismisses it and runs an optional click listener, which ApiRequest passes in as its
 * retry listener. bindRequest wraps the request's existing callback, so the caller's callback
 * always runs first and the dialog only adds to failure handling.
 */
package com.alratra.mc.android.net;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.common.lib.callback.NetResponse;
import com.alratra.mc.android.R;

public class NetworkErrorDialog extends Dialog {

    private View.OnClickListener clickListener;

    public NetworkErrorDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content is set, and onCreate sets the content
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NetworkErrorDialog setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public <T> NetworkErrorDialog bindRequest(NetRequest<T> request) {
        // The callback is captured when bindRequest is called, so it must be called after the
        // request's callback is set, as ApiRequest.createRequest does. A null callback is
        // tolerated.
        final Callback<T> callback = request.getCallback();
        request.setCallback(new Callback<T>() {
            @Override
            public void onSuccess(NetResponse<T> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(NetResponse<T> response) {
                if (callback != null) {
                    callback.onFailure(response);
                }

                // Timeouts and parse errors do not show the dialog.
                if (response.isNoConnection() || response.isNetworkError() || response.isServerError()) {
                    NetworkErrorDialog.this.show();
                }
            }
        });
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.bg_network);
        imageView.setBackgroundColor(Color.WHITE);
        // The minimum size comes from the system display metrics, so the white image fills the
        // screen.
        imageView.setMinimumWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
        imageView.setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the listener, if set, then receives the tapped
                // view.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        setContentView(imageView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
