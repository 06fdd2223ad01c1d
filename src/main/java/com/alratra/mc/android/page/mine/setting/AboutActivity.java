/*
 * Shows the about screen with two tappable rows. One opens a web page with the service title and a
 * fixed path. The other sends the user to an app market page for this package. Both rows are
 * handled in onClick by comparing the clicked view against the bound fields.
 */
package com.alratra.mc.android.page.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.common.lib.bind.BindView;
import com.common.lib.util.MarketUtils;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.base.BaseAppBarActivity;

/** 关于 */
@PageName
public class AboutActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.setting_about_service_layout, clickListener = true)
    private View mServiceLayout;
    @BindView(viewId = R.id.setting_about_mark_layout, clickListener = true)
    private View mMarkLayout;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.setting_about);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so each row must be the same instance the BindView field
        // holds; a click on any other view does nothing.
        if (view == mServiceLayout) {
            startActivity(GeneralWebViewActivity.createIntent(this, getString(R.string.setting_about_service),
                    "/mendez_home/about_service"));
        } else if (view == mMarkLayout) {
            // The market intent targets this app's own package name. resolveActivity below returns
            // null when no installed app can handle it, and startActivity would then throw
            // ActivityNotFoundException, so a toast is shown instead.
            Intent intent = MarketUtils.getMarketIntent(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showToast(R.string.setting_no_market);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
