/*
 * Shows a goods item that is not a course. Once the base class has loaded the detail, it fills the
 * header with the picture, name, quantity, price and a countdown, then lays out the picture
 * gallery, the buyer rows and the buy button. When the countdown ends it re-runs the binding:
 * before the sale starts it rebinds the whole page, and during the sale it re-evaluates only the
 * buy button. The gallery loads only its first picture until the user expands it, and
 * PicLoadListener resizes each picture to its aspect ratio once it has loaded.
 */
package com.alratra.mc.android.page.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;

import java.util.ArrayList;

public class GoodsDetailFragment extends BaseGoodsFragment {

    @BindView(viewId = R.id.player_timeleft_textview)
    private CountdownView countdownView;
    @BindView(viewId = R.id.goods_detail_pics_layout)
    private LinearLayout picLayout;

    /**
     * Arguments go through createArgs so BaseGoodsFragment can read the ids back in
     * onActivityCreated.
     */
    public static GoodsDetailFragment newInstance(int playerId, int goodsId) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        fragment.setArguments(createArgs(playerId, goodsId));
        return fragment;
    }

    /**
     * The layout's selected state records whether the gallery is expanded, and the click handler
     * in bindPictures reads it back; the layout's first child must be the label TextView.
     */
    private void setMoreState(View layout, boolean expand) {
        layout.setSelected(expand);

        ViewGroup tvLayout = (ViewGroup) layout;
        TextView tv = (TextView) tvLayout.getChildAt(0);
        tv.setText(expand ? "收起图片" : "查看全部");
    }

    /**
     * Needs goods to be non-null; it is called only from onDataLoaded, after that check.
     */
    private void bindHeader() {
        loadImage(R.id.goods_mainpic_imageview, goods.getPic());
        setTextById(R.id.goods_name_textview, goods.getSubName());
        setTextById(R.id.goods_quantity_textview, String.valueOf(goods.getQuantityLeft()));
        setTextById(R.id.goods_price_textview, String.valueOf(goods.getPrice()));
        setTextById(R.id.goods_increment_textview, goods.getIncrement());

        String label;
        // Before the sale starts, the countdown targets the start time, and when it ends it reruns
        // onDataLoaded so the header moves to the end-time countdown and the button is rechecked.
        if (!goods.isStarted()) {
            label = "距离开始发售还有:";
            countdownView.setEndTime(goods.getStartTime());
            countdownView.setEndRunnable(new Runnable() {
                @Override
                public void run() {
                    onDataLoaded();
                }
            });
        } else {
            // During the sale the countdown targets the end time, and when it ends it only rebinds
            // the buy button, whose state is then rechecked through updateBuyButton.
            label = "距离停止认购还有:";
            countdownView.setEndTime(goods.getEndTime());
            countdownView.setEndRunnable(new Runnable() {
                @Override
                public void run() {
                    bindBuyAction();
                }
            });
        }
        setTextById(R.id.player_timeleft_label_textview, label);
    }

    /**
     * Resets the gallery to collapsed and empty on each bind so a refresh never stacks pictures.
     */
    private void bindPictures() {
        ArrayList<String> pics = goods.getPicList();
        View panel = getView().findViewById(R.id.goods_detail_layout);
        View moreLayout = panel.findViewById(R.id.goods_detail_more_layout);
        setMoreState(moreLayout, false);
        picLayout.removeAllViews();

        // With no pictures the whole panel is hidden; the more toggle has already been reset
        // above.
        if (pics == null || pics.isEmpty()) {
            panel.setVisibility(View.GONE);
            return;
        }

        panel.setVisibility(View.VISIBLE);

        // Each URL gets an ImageView tagged with it, but only the first is loaded now; the rest
        // stay hidden and unloaded until the gallery is expanded.
        for (int i = 0; i < pics.size(); ++i) {
            ImageView iv = new ImageView(getActivity());
            iv.setTag(pics.get(i));

            if (i == 0) {
                ImageLoaderHelper.displayWithListener(pics.get(i), iv, new PicLoadListener());
            } else {
                iv.setVisibility(View.GONE);
            }
            // The height starts at the screen width minus 24dp, for example 1080 - 72 = 1008 px at
            // density 3, until PicLoadListener replaces it with the height from the picture's
            // aspect ratio.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(24.0F)
            );
            params.bottomMargin = DensityUtil.dpToPx(12.0F);
            picLayout.addView(iv, params);
        }

        // A single picture leaves nothing to expand, so the toggle is hidden.
        if (pics.size() == 1) {
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected means currently expanded. A click on an expanded gallery hides
                    // pictures 1 and up, and a click on a collapsed one shows them and loads each
                    // from its tag; picture 0 is never touched.
                    final boolean hidePictures = v.isSelected();

                    for (int i = 1; i < picLayout.getChildCount(); ++i) {
                        ImageView iv = (ImageView) picLayout.getChildAt(i);
                        iv.setVisibility(hidePictures ? View.GONE : View.VISIBLE);

                        if (!hidePictures) {
                            ImageLoaderHelper.displayWithListener(iv.getTag().toString(), iv, new PicLoadListener());
                        }
                    }

                    setMoreState(v, !hidePictures);
                }
            });
        }
    }

    @Override
    protected void onDataLoaded() {
        // When the detail has no goods info, nothing is bound and goods stays null, which
        // requestCollapse treats as not yet loaded.
        goods = mData.getGoodsInfo();

        if (goods != null) {
            bindHeader();
            bindPictures();
            // bindBuyers and bindBuyAction run after goods is set, because bindBuyAction returns
            // early without it.
            bindBuyers();
            bindBuyAction();
        }
    }

    @Override
    protected void startPurchase(PlayerDetailActivity activity) {
        startActivity(BuyGoodsActivity.createIntent(activity, goods));
    }

    @Override
    protected boolean updateBuyButton(TextView buyBtn) {
        String message = null;
        boolean enabled;

        // Checked in the order not started, ended, sold out, so an item that has both ended and
        // sold out shows the ended text.
        if (!goods.isStarted()) {
            message = "即将发售";
        } else if (goods.isEnded()) {
            message = "认购已截止";
        } else if (goods.isSoldOut()) {
            message = "已售罄";
        }

        // Any message gives a gray button, and returning false tells bindBuyAction to leave it
        // without a listener.
        if (message != null) {
            buyBtn.setText(message);
            buyBtn.setBackgroundColor(getResources().getColor(R.color.main_gray));
            enabled = false;
        } else {
            buyBtn.setText("立即认购");
            buyBtn.setBackgroundColor(ThemeColors.mainColor);
            enabled = true;
        }

        return enabled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout goes inside the refresh view's scroll view, and that wrapper becomes
        // refreshLayout, which BaseGoodsFragment uses for refreshing and scrolling.
        PullToRefreshNestedScrollView refreshScrollView = new PullToRefreshNestedScrollView(inflater.getContext());
        inflater.inflate(R.layout.fragment_goods, refreshScrollView.getRefreshableView(), true);
        refreshLayout = refreshScrollView;
        return refreshLayout;
    }

    public static class PicLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // CENTER_INSIDE while loading; it is switched to CENTER_CROP once the height matches
            // the picture.
            ImageView iv = (ImageView) view;
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            // Zero-sized bitmaps are skipped, which keeps the division below from dividing by
            // zero.
            if (loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                final ImageView iv = (ImageView) view;
                // Resize once laid out so the picture keeps its aspect ratio
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        // The height follows the bitmap's aspect ratio at the view's laid-out
                        // width. For example, a width of 1008 and an 800 x 600 bitmap give 1008 *
                        // 600 / 800 = 756; integer division rounds down.
                        iv.getLayoutParams().height = iv.getWidth() * loadedImage.getHeight() / loadedImage.getWidth();
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
            }
        }
    }
}
