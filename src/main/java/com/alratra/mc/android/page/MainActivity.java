/*
 * Hosts the app's four tab pages and routes navigation between them. A tab tap goes to onClick,
 * which keeps the mine tab behind login, then to switchTab, which marks the tab view and has
 * showFragment hide the current fragment and show or create the target by its class-name tag.
 * Other screens reach a tab through the static intent builders, which onNewIntent decodes into a
 * tab id and payload; it also handles exit and restart requests. A receiver, registered in
 * onCreate and unregistered in onDestroy, handles login, logout and page-open events.
 */
package com.alratra.mc.android.page;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.lorvenia.footballplugin.FbAccount;
import com.lorvenia.footballplugin.PlayerMainFragment;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.base.BaseActivity;
import com.alratra.mc.android.page.base.BaseFragment;
import com.alratra.mc.android.page.mine.ExchangeActivity;
import com.alratra.mc.android.page.mine.MineFragment;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.news.NewsFragment;
import com.alratra.mc.android.page.square.SquareFragment;

import java.io.Serializable;

public class MainActivity extends BaseActivity
        implements View.OnClickListener, PlayerMainFragment.FragmentInteractionListener {

    @BindView(viewId = R.id.main_tab_square_textview, clickListener = true)
    private TextView mSquareTab;

    @BindView(viewId = R.id.main_tab_game_textview, clickListener = true)
    private TextView mGameTab;

    @BindView(viewId = R.id.main_tab_news_textview, clickListener = true)
    private TextView mNewsTab;

    @BindView(viewId = R.id.main_tab_mine_textview, clickListener = true)
    private TextView mMineTab;

    /**
     * Tab view currently marked selected; null until the first switch, and compared with the
     * clicked view so tapping the active tab again does nothing.
     */
    private View currentTab;

    /**
     * Fragment now in the content container; it is hidden at the start of each showFragment so
     * only one tab page is visible at a time.
     */
    private Fragment currentFragment;

    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press on the square tab always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Asks a running instance to restart: onNewIntent sees "param_restart" and calls
     * restartActivity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Intent getRestartIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("param_restart", true);
        return intent;

    }

    /**
     * Encodes a target tab and optional payload for onNewIntent. A single Bundle is merged into
     * the extras and flagged, so the whole intent is later handed to the fragment. A single
     * Serializable is stored as is, and several values are stored together as one Object array.
     * With no data the varargs array is empty and only the tab id is set, and a single value of
     * neither kind is dropped.
     */
    private static Intent buildIntent(Context context, int fragmentId, Object... data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("param_fragment_id", fragmentId);
        if (data != null) {
            if (data.length == 1 && data[0] instanceof Bundle) {
                intent.putExtras((Bundle) data[0]);
                intent.putExtra("param_fragment_bundle", true);
            } else if (data.length == 1 && data[0] instanceof Serializable) {
                intent.putExtra("param_fragment_serializable", (Serializable) data[0]);
            } else if (data.length > 1) {
                intent.putExtra("param_fragment_serializable", data);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getSquareIntent(Context context, Object... data) {
        return buildIntent(context, R.id.main_tab_square_textview, data);
    }

    public static Intent getGameIntent(Context context, Object... data) {
        return buildIntent(context, R.id.main_tab_game_textview, data);
    }

    public static Intent getMineIntent(Context context, Object... data) {
        return buildIntent(context, R.id.main_tab_mine_textview, data);
    }

    /**
     * Recreates this activity in place on API 11 and later; on older versions it finishes and
     * starts a new instance instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void restartActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Shows the page for tabId and moves the selected state onto the tab view. When tab is null,
     * as with intent navigation, the view is looked up by the same id, because the tab ids are
     * also the view ids.
     */
    private void switchTab(@Nullable View tab, int tabId, @Nullable Object data) {
        switch (tabId) {
            case R.id.main_tab_square_textview:
                showFragment(SquareFragment.class, data);
                break;

            case R.id.main_tab_game_textview:
                // The football plugin needs the current base URL and token before its page is
                // created or shown.
                syncFootballAccount();
                showFragment(PlayerMainFragment.class, data);
                break;
            case R.id.main_tab_news_textview:
                showFragment(NewsFragment.class, data);
                break;

            case R.id.main_tab_mine_textview:
                showFragment(MineFragment.class, data);
                break;
        }

        if (currentTab != null) {
            currentTab.setSelected(false);
        }

        currentTab = tab == null ? findViewById(tabId) : tab;
        currentTab.setSelected(true);
    }

    /**
     * Fragments stay in the manager and are toggled with hide and show rather than replaced, so
     * each tab keeps its state. The class name is both the tag and the name passed to
     * Fragment.instantiate. Showing the current fragment again hides and shows it in one
     * transaction.
     */
    private void showFragment(Class<? extends Fragment> fragmentClass, Object data) {
        String fragmentTag = fragmentClass.getName();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        Fragment fragment = manager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentTag);
            transaction.add(R.id.main_content, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }

        currentFragment = fragment;

        // The payload is set on the fragment object before commit, so it is in place whether the
        // fragment is newly added or only shown again.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setData(data);
        }

        transaction.commit();

    }

    /**
     * Tapping the mine tab while logged out opens the login screen and leaves the current tab
     * selected; any other tab switches unless it is already current.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_tab_mine_textview && !isLoggedIn()) {
            //未登录
            startActivity(LoginActivity.newIntent(this));
        } else if (view != currentTab) {
            switchTab(view, view.getId(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initReceiver();

        // currentTab is still null here, so this always switches to the square tab.
        onClick(mSquareTab);
    }

    /**
     * Does not call super, so no view or fragment state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("param_exit") && intent.getBooleanExtra("param_exit", false)) {
            //退出APP
            intent.removeExtra("param_exit");
            finish();
            // Only an exit request that also carries "param_exit_kill" ends the whole process;
            // otherwise just this activity finishes.
            if (intent.getBooleanExtra("param_exit_kill", false)) {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        } else if (intent.hasExtra("param_restart") && intent.getBooleanExtra("param_restart", false)) {
            //重启app
            restartActivity();
            intent.removeExtra("param_restart");

        } else {
            // Generated resource ids are positive, so a missing id (0) falls back to the square
            // tab. The payload is the intent itself when a Bundle was merged into it, otherwise
            // the stored serializable, or null.
            int fragmentId = intent.getIntExtra("param_fragment_id", 0);
            if (fragmentId > 0) {
                // 参数以 Bundle 形式放在 intent 中时直接传递 intent
                Object data = intent;
                if (!intent.getBooleanExtra("param_fragment_bundle", false)) {
                    if (intent.hasExtra("param_fragment_serializable")) {
                        data = intent.getSerializableExtra("param_fragment_serializable");
                    } else {
                        data = null;
                    }
                }
                switchTab(null, fragmentId, data);
            } else {
                onClick(mSquareTab);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Persists the logged-in user before teardown, but only while the token is still valid.
        if (MCApplication.getInstance().isTokenValid()) {
            AppPrefs.saveLoginUser(this, MCApplication.getInstance().getLoginUser());
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On any other tab, back returns to the square tab. On the square tab, two presses within
        // 2000 ms finish the activity: a press at 10000 ms shows the hint, and a press at 11500 ms
        // (1500 apart) finishes, while one at 12500 ms would show the hint again.
        if (currentTab != null && currentTab.getId() != R.id.main_tab_square_textview) {
            onClick(mSquareTab);
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime - lastBackPressTime > 2000) {
                showToast("再按一次返回键退出应用");
                lastBackPressTime = curTime;
            } else {
                finish();
            }
        }
    }

    /**
     * Created once in initReceiver and registered for the activity's whole lifetime.
     */
    private EventReceiver receiver;

    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "event_post_updated":
                        break;
                    // A login with the default flag opens the mine tab; otherwise a user with a
                    // pending exchange is sent to the exchange screen.
                    case "event_user_login":
                        syncFootballAccount();
                        if (LoginActivity.isDefaultFlag(intent)) {
                            startActivity(MainActivity.getMineIntent(MainActivity.this));
                        } else if (MCApplication.getInstance().getLoginUser().hasExchange()) {
                            startActivity(new Intent(MainActivity.this, ExchangeActivity.class));
                        }
                        // 登录后同样刷新"我的"页面（无 break）

                    case "event_refresh_my_center":
                        // Only a mine page that already exists is told to refresh when it next
                        // resumes; none is created here.
                        MineFragment fragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
                        if (fragment != null) {
                            fragment.setRefreshOnResume(true);
                        }
                        break;
                    case "event_user_logout":
                        // Resyncs the plugin account with the logged-out state and sends the user
                        // back to the square tab.
                        syncFootballAccount();
                        startActivity(MainActivity.getSquareIntent(MainActivity.this));
                        break;
                    case "com.alratra.mc.android.webpage":
                        // The "data" key picks one of three web pages by path; any other key opens
                        // nothing.
                        String key = intent.getStringExtra("data");
                        if ("gift".equals(key)) {
                            startActivity(GeneralWebViewActivity.createIntent(MainActivity.this, "权益中心", "/mendez_home/rights_center"));
                        } else if ("mygift".equals(key)) {
                            String title = getResources().getString(R.string.mine_gifts);
                            startActivity(GeneralWebViewActivity.createIntent(MainActivity.this, title, "/mendez_home/gift"));
                        } else if ("strategy".equals(key)) {
                            startActivity(GeneralWebViewActivity.createIntent(MainActivity.this, "训练攻略", "/mendez_home/about_train"));
                        }
                        break;
                    case "com.alratra.mc.android.login":
                        startActivity(LoginActivity.newIntentNone(context));
                        break;
                }
            }
        }
    }

    /**
     * Null when logged out, and syncFootballAccount passes that on to FbAccount.init.
     */
    private String getLoginToken() {
        return isLoggedIn() ? getApp().getLoginUser().getToken() : null;
    }

    /**
     * 同步账号信息
     */
    private void syncFootballAccount() {
        // Points the plugin's HTTP client at the app's current base domain before its account is
        // initialized with the token.
        com.lorvenia.footballplugin.net.HttpClient.setBaseUrl(com.alratra.mc.android.net.NetConfig.getBaseDomain(this));
        FbAccount.init(getLoginToken());
    }

    private void registerActions(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // One filter covers all the given actions and is registered against the single receiver.
        registerReceiver(receiver, filter);
    }

    private void initReceiver() {
        if (receiver == null) {
            receiver = new EventReceiver();
        }
        // Registers every action that the receiver's switch handles.
        registerActions("event_post_updated",
                "event_user_login",
                "event_refresh_my_center",
                "event_user_logout",
                "com.alratra.mc.android.webpage",
                "com.alratra.mc.android.login"
        );
    }

}
