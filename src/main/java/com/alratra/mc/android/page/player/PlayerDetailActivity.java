/*
 * Shows one player's page: a collapsing header filled from a PlayerDetail fetched by player id,
 * above a four-tab pager of goods purchase, data, scout report and comments. The activity owns the
 * PlayerApi and player id, and its child fragments read them through its getters. onCreate reads
 * the extras, builds the toolbar and pager, then fetches the header. On success it hands the goods
 * list to the goods fragment and, if asked by the intent, preselects a goods item and opens the
 * buy panel. The buy button is visible only while the first tab is selected.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.PlayerDetail;
import com.alratra.mc.android.net.PlayerApi;
import com.alratra.mc.android.page.base.BaseActivity;
import com.alratra.mc.android.receiver.JPushReceiver;
import com.alratra.mc.android.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 球员详情
 */
public class PlayerDetailActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private PlayerApi playerApi;
    private TextView titleView;

    /**
     * Defaults to 0 when the intent has no "param_id" extra.
     */
    private int playerId;
    /**
     * Stays null until the header load succeeds, so getPlayerDetail returns null before that.
     */
    private PlayerDetail playerDetail;
    private InvestInfoFragment goodsFragment;
    private int goodsId;//打开时即购买的商品id
    private boolean showBuyPanel;//打开后是否显示 购买面板

    @BindView(viewId = R.id.player_buy_button)
    private TextView buyButton;

    /**
     * Opens with goods id 0 and showBuyPanel false, which means nothing is preselected and no buy
     * panel is opened.
     */
    public static Intent newIntent(Context context, int playerId) {
        return newIntentWithGoods(context, playerId, 0);
    }

    public static Intent newIntentWithGoods(Context context, int playerId, int goodsId) {
        return newIntentFull(context, playerId, goodsId, false);
    }

    /**
     * The goods id travels under "param_uid" and comes back in onCreate as goodsId; showBuyPanel
     * travels under "param_data". These keys must match onCreate.
     */
    public static Intent newIntentFull(Context context, int playerId, int goodsId, boolean showBuyPanel) {
        Intent intent = new Intent(context, PlayerDetailActivity.class);
        intent.putExtra("param_id", playerId);
        intent.putExtra("param_uid", goodsId);
        intent.putExtra("param_data", showBuyPanel);
        return intent;
    }

    /**
     * Static, so any view holding these six ids can be filled from a PlayerDetail. Each view is
     * found by id inside headerLayout.
     */
    public static void bindHeader(PlayerDetail player, View headerLayout) {
        ImageLoaderHelper.displayWithPlaceholder(player.getLogo(), (ImageView) headerLayout.findViewById(R.id.player_logo_imageview), R.drawable.default_player);
        ((TextView) headerLayout.findViewById(R.id.player_name_textview)).setText(player.getName());
        ImageLoaderHelper.displayWithPlaceholder(player.getTeamLogo(), (ImageView) headerLayout.findViewById(R.id.player_club_imageview), R.drawable.default_club);
        ((TextView) headerLayout.findViewById(R.id.player_team_textview)).setText(player.getTeamName() + "(" + player.getPosition() + ")");
        // For the detail lines, each value is wrapped in [ ] and passed together with this single
        // color. For example, age 25 gives "年龄: [25]", and height 180 gives "身高: [180cm]".
        int color = headerLayout.getResources().getColor(R.color.textColor_66);
        ((TextView) headerLayout.findViewById(R.id.player_country_textview)).setText(TextUtil.fromHtmlWithColors(String.format("国籍: [%1$s]", player.getNationality()), new int[]{color}));
        ((TextView) headerLayout.findViewById(R.id.player_age_textview)).setText(TextUtil.fromHtmlWithColors(String.format("年龄: [%1$s]", player.getAge()), new int[]{color}));
        ((TextView) headerLayout.findViewById(R.id.player_height_textview)).setText(TextUtil.fromHtmlWithColors(String.format("身高: [%1$scm]", player.getHeight()), new int[]{color}));
    }

    private void initToolbar() {
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitleEnabled(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The up arrow goes through onBackPressed, so it also clears notifications.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts as "球员" and is replaced with the player's name once the header loads.
        titleView = new TextView(this);
        titleView.setText("球员");
        titleView.setTextAppearance(this, R.style.AppBarHelper_Text);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toolbar.addView(titleView, layoutParams);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Page order is relied on: index 0 is the goods fragment, and onPageSelected shows the buy
     * button only at position 0. An offscreen limit of 3 with four pages keeps every page alive
     * while switching. A recreated activity gets its pages back from the fragment manager, and the
     * adapter then shows those, so goodsFragment is the restored one (the adapter's tag for page 0).
     */
    private void initViewPager() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PlayerPagerAdapter adapter = new PlayerPagerAdapter(getSupportFragmentManager());
        goodsFragment = (InvestInfoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        // Index 0 must stay the goods page, since goodsFragment is used by loadDetail and the buy
        // button logic.
        adapter.addPage(goodsFragment = goodsFragment != null ? goodsFragment : new InvestInfoFragment(), "产品购买");
        adapter.addPage(new PlayerDataFragment(), "球员数据");
        adapter.addPage(new ReportFragment(), "球探报告");
        adapter.addPage(new CommentFragment(), "热门点评");
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Posted to the buy button, so the visibility and padding change after the current
                // pass. Page 0 gets 50 dp of bottom padding while the buy button is shown.
                buyButton.post(new Runnable() {
                    @Override
                    public void run() {
                        buyButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                        viewPager.setPadding(0, 0, 0, position == 0 ? DensityUtil.dpToPx(50) : 0);
                    }
                });
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from PlayerPagerAdapter.getPageTitle, in the order the pages were added.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadDetail() {
        // Shown here and dismissed on every response, whether or not it has an error.
        loadingDialog.show();
        playerApi.getPlayerHead(playerId, new SimpleCallback<PlayerDetail>() {
            @Override
            public void onResult(NetResponse<PlayerDetail> response) {
                loadingDialog.dismiss();
                if (!response.hasError()) {
                    playerDetail = response.getData();
                    // A null body leaves the header, title and goods page unchanged.
                    if (playerDetail != null) {
                        titleView.setText(playerDetail.getName());
                        bindHeader(playerDetail, findViewById(R.id.player_header_layout));
                        // goodsFragment is always set here, because initViewPager runs before
                        // loadDetail in onCreate.
                        goodsFragment.setGoods(playerDetail.getGoodsList());
                        // Only positive ids preselect; 0 is also the default when no extra was
                        // given. Both actions are posted to the same view, so selectGoods runs
                        // after setGoods and before requestCollapse.
                        if (goodsId > 0) {
                            titleView.post(new Runnable() {
                                @Override
                                public void run() {
                                    goodsFragment.selectGoods(goodsId);
                                }
                            });
                        }
                        // Posted to the same view after the optional selectGoods action, so a
                        // preselection happens before the panel opens.
                        if (showBuyPanel) {
                            titleView.post(new Runnable() {
                                @Override
                                public void run() {
                                    goodsFragment.requestCollapse();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public int getPlayerId() {
        return playerId;
    }

    public PlayerDetail getPlayerDetail() {
        return playerDetail;
    }

    /**
     * CommentFragment uses this client for its comment and like requests. It is created in
     * onCreate before any fragment can ask for it.
     */
    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public TextView getBuyButton() {
        return buyButton;
    }

    @Override
    public void onBackPressed() {
        // Notifications are cleared after the default back handling.
        super.onBackPressed();
        JPushReceiver.clearNotifications(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id of 0 is still used for the header request.
        playerId = getIntent().getIntExtra("param_id", 0);
        goodsId = getIntent().getIntExtra("param_uid", 0);
        showBuyPanel = getIntent().getBooleanExtra("param_data", false);
        // The api client must exist before loadDetail, and before the child fragments start their
        // own loads.
        playerApi = new PlayerApi(this);

        setContentView(R.layout.activity_player_detail);
        initToolbar();
        initViewPager();
        // The dialog is created before loadDetail, which shows it.
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
        loadDetail();

        // On API 21 and later, the top layout grows by the status bar height. This needs its
        // height to be a fixed size in the layout, since adding to WRAP_CONTENT or MATCH_PARENT
        // constants would give a wrong size.
        if (Build.VERSION.SDK_INT >= 21) {//透明状态栏, 填充状态栏大小
            View view = findViewById(R.id.player_top_layout);
            view.getLayoutParams().height += DensityUtil.getStatusBarHeight(this);
            view.requestLayout();
        }
    }

    /**
     * Serves pages in the order addPage was called. getItem returns the stored instance, and
     * FragmentPagerAdapter calls it only when no fragment with that page's tag already exists in
     * the manager.
     */
    public static class PlayerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * fragments and titles are parallel lists that share an index. Pages must be added before
         * the adapter is set on a ViewPager.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
