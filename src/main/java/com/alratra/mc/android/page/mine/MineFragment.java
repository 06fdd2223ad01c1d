/*
 * Shows the signed-in user's personal centre: a header with the avatar, a blurred copy of it as
 * the background and the name; score and profit values; and rows that open other screens. On each
 * resume while refreshOnResume is true, loadUser fetches home data from MendezApi, merges it into
 * the application's current LoginUser and calls bindUser to fill the views. Clicks on the rows and
 * the avatar go through handleClick, which sends a logged-out user to login first. The two toolbar
 * items built in setupToolbar are handled in onMenuItemClick.
 */
package com.alratra.mc.android.page.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.helpers.StackBlur;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.base.BaseAppBarFragment;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.mine.account.MyInfoActivity;
import com.alratra.mc.android.page.mine.assets.MyProfitActivity;
import com.alratra.mc.android.page.mine.assets.MyScoreActivity;
import com.alratra.mc.android.page.mine.setting.SettingActivity;

@PageName(name = "我的个人中心")
public class MineFragment extends BaseAppBarFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener
{
    // Vars
    private MendezApi userApi;
    /**
     * The application's current user object; loadUser takes it again and merges server data into
     * it, and bindUser reads every shown value from it.
     */
    private LoginUser loginUser;
	/**
	 * Both items are created in setupToolbar; bindUser changes the message icon's level, so
	 * setupToolbar must have run before any load result arrives.
	 */
	private MenuItem msgMenuItem, settingMenuItem;
    
    // Layout
    @BindView(viewId = R.id.mine_header_bg_iv)
    private ImageView mHeaderBgIv;
    
    /**
     * Views bound with clickListener = true report clicks to onClick, which hands them to
     * handleClick.
     */
    @BindView(viewId = R.id.mine_header_avatar_iv, clickListener = true)
    private ImageView mHeaderAvatarIv;
    
    @BindView(viewId = R.id.mine_header_name_tv)
    private TextView mHeaderNameTv;
    
    @BindView(viewId = R.id.mine_gifts_layout, clickListener = true)
    private View mGiftsLayout;
    
    @BindView(viewId = R.id.mine_gifts_mark_tv)
    private TextView mGiftsTv;
    
    @BindView(viewId = R.id.mine_profit_layout, clickListener = true)
    private View mProfitLayout;
    
    @BindView(viewId = R.id.mine_profit_tv)
    private TextView mProfitTv;
    
    @BindView(viewId = R.id.mine_score_layout, clickListener = true)
    private View mScoreLayout;
    
    @BindView(viewId = R.id.mine_score_tv)
    private TextView mScoreTv;
    
    @BindView(viewId = R.id.mine_shirts_layout, clickListener = true)
    private View mShirtsLayout;
    
    @BindView(viewId = R.id.mine_shirts_mark_tv)
    private TextView mShirtsTv;
    
    @BindView(viewId = R.id.mine_courses_layout, clickListener = true)
    private View mCoursesLayout;
    
    @BindView(viewId = R.id.mine_courses_mark_tv)
    private TextView mCoursesTv;
    
    /**
     * Starts true so the first resume loads the user; a successful load sets it false, so later
     * resumes skip the request until setRefreshOnResume(true) is called.
     */
    private boolean refreshOnResume = true;
    
    // Private
    private void handleClick(View view)
    {
    	// The login check comes first, so any bound click while logged out opens login, whichever
    	// view was tapped.
    	if (!isLoggedIn())
		{
			startActivity(LoginActivity.newIntentNone(activity));
		}
		else if (view == mHeaderAvatarIv)
		{
			startActivity(MyInfoActivity.newIntent(activity));
		}
		else if (view == mScoreLayout)
		{
			startActivity(MyScoreActivity.newIntent(activity));
		}
		else if (view == mProfitLayout)
		{
			startActivity(MyProfitActivity.newIntent(activity));
		}
		else if (view == mCoursesLayout)
		{
			startActivity(MyCoursesActivity.createIntent(activity));
		}
		else if (view == mShirtsLayout)
		{
			startActivity(MyShirtsActivity.newIntent(activity));
		}
		else if (view == mGiftsLayout)
		{
			// Web Activity
            String title = getString(R.string.mine_gifts);
			// Gifts open in the general web view at this path, titled with the gifts string.
			startActivity(GeneralWebViewActivity.createIntent(activity, title, "/mendez_home/gift"));
		}
    }
    
    /**
     * Fills the header, the toolbar message icon and the asset values from loginUser; it uses
     * msgMenuItem, so it needs setupToolbar to have run. The avatar shows a default placeholder,
     * and only a completed image load starts the blur.
     */
    private void bindUser()
    {
		// Header
		ImageLoaderHelper.displayWithPlaceholderListener(loginUser.getLogo(), mHeaderAvatarIv, R.drawable.default_avatar, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				// Blur the loaded avatar off the UI thread and use it as the header background
				AsyncTask<Bitmap, Integer, Bitmap> asyncTask = new AsyncTask<Bitmap, Integer, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Bitmap... params) {
						return StackBlur.stackBlur(params[0], 10, false);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						showBlurred(result);
					}

					private void showBlurred(Bitmap result) {
						// A null blur result falls back to a plain colour drawable instead of
						// leaving the background unset.
						if (result == null) {
							mHeaderBgIv.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.textColor_a0)));
						} else {
							mHeaderBgIv.setImageBitmap(result);
						}
					}
				};

				asyncTask.execute(loadedImage);
			}
		});
		
		mHeaderNameTv.setText(loginUser.getUsername());
        // Sets the message icon's drawable level to 1 when the user has messages and 0 otherwise,
        // which picks the icon state shown.
        msgMenuItem.getIcon().setLevel(loginUser.hasMsg() ? 1 : 0);
		// Concatenating with an empty string turns the score into text, so a number never reaches
		// setText(int), which would read it as a string resource id.
		mScoreTv.setText("" + loginUser.getScore());
		mProfitTv.setText(loginUser.getProfit());
    }
    
    /**
     * The user object is taken afresh from the application before each request, because the
     * callback updates that object in place.
     */
    private void loadUser()
    {
    	loginUser = MCApplication.getInstance().getLoginUser();
    	userApi.getHome(new SimpleCallback<LoginUser>() {
            @Override
            public void onResult(NetResponse<LoginUser> response)
			{
				// On error nothing is bound and refreshOnResume stays true, so the next resume
				// tries again.
				if (!response.hasError())
				{
                    setRefreshOnResume(false);
                    LoginUser newUser = response.getData();
					// Updates the current user taken above instead of reassigning the field.
					loginUser.update(newUser);
					bindUser();
                    // The exchange screen opens after the views are filled, on each successful
                    // load whose merged user reports an exchange.
                    if (loginUser.hasExchange()) {startActivity(new Intent(activity, ExchangeActivity.class));}
				}
            }
        });
    }
    
    
    // Protected
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_mine;
    }
    
    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar)
    {
        super.setupToolbar(toolbar);
        // Clears the navigation icon; the toolbar then holds only the two action items added
        // below.
        toolbar.setNavigationIcon(null);
        // Toolbar menu
		Menu menu = toolbar.getMenu();
		
		msgMenuItem = menu.add(R.string.my_msg);
		msgMenuItem.setIcon(R.drawable.level_icon_message);
		msgMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		settingMenuItem = menu.add(R.string.setting);
		settingMenuItem.setIcon(R.drawable.icon_setting);
		settingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// Menu taps arrive in onMenuItemClick, which compares them with the two stored items.
		toolbar.setOnMenuItemClickListener(this);
    }
    
    
    // Public
    public void setRefreshOnResume(boolean refreshOnResume)
    {
        this.refreshOnResume = refreshOnResume;
    }
    
    @Override
    public void onClick(View view)
    {
    	handleClick(view);
    }
    
    
    // Override
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // loginUser is set here only when logged in at creation; loadUser takes it again on each
        // load. userApi is always set: a first resume while logged out asks the server, whose answer
        // opens login.
        if (isLoggedIn())
        {
			loginUser = MCApplication.getInstance().getLoginUser();
        }
        userApi = new MendezApi(activity);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		// Returns true for the two items added in setupToolbar and false for any other, leaving
		// those to other handlers.
		boolean handled = true;
		if (menuItem == msgMenuItem)
		{
			// Messages need a logged-in user; settings open either way.
			if (!isLoggedIn())
				startActivity(LoginActivity.newIntentNone(activity));
			else
				startActivity(MyMsgActivity.createIntent(activity));
		}
		else if (menuItem == settingMenuItem)
		{
			startActivity(SettingActivity.createIntent(activity));
		}
		else handled = false;

		return handled;
	}
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (refreshOnResume)
        {
            loadUser();
        }
    }
}
