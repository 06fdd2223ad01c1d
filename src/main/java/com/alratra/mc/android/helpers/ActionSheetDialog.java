/*
 * Builds a bottom-sheet menu from a list of MenuItem entries and sends clicks to one listener.
 * setItems must run before the base dialog asks for content, because createContentView throws on a
 * null or empty list. Each item view carries its list index as its tag and the cancel button
 * carries -1, so onClick tells them apart by the tag alone. Disabled items are shown, but their
 * clicks are ignored, and a listener that also implements MenuCancelListener hears the cancel
 * button.
 */
package com.alratra.mc.android.helpers;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;

import java.util.ArrayList;

/**
 * 底部菜单式对话框
 */
public class ActionSheetDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Filled by setItems and null until then; positions in this list are the positions passed to
     * onItemClick.
     */
    private ArrayList<MenuItem> items;
    private MenuItemClickListener itemListener;
    /**
     * Both default to true: a click on an item dismisses the sheet, and the cancel button is
     * shown.
     */
    private boolean dismissOnClick = true;
    private boolean showCancel = true;

    public ActionSheetDialog(Context context) {
        super(context, true);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        if (items == null || items.size() == 0) {
            throw new RuntimeException("Set menu data first!");
        }
        LinearLayout container = (LinearLayout) View.inflate(getContext(), R.layout.dialog_menu, null);
        // With bottomStyle false, the background resource of the inflated layout is removed.
        if (!bottomStyle) {
            container.setBackgroundResource(0);
        }
        // One shared params object gives every text item a 44dp height and a 1 pixel bottom
        // margin; custom views skip it and keep their own layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 44.0F));
        params.bottomMargin = 1;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            View v = item.createView(getContext());
            v.setTag(i);
            v.setOnClickListener(this);
            if (item.customView == null) {
                // Inserting at index i puts the items, in order, ahead of the children the layout
                // already holds, such as the cancel button.
                container.addView(v, i, params);
            } else {
                container.addView(v, i);
            }
        }
        View cancelBtn = container.findViewById(R.id.menu_cancel_button);
        if (showCancel) {
            // -1 is the tag that onClick reads as cancel.
            cancelBtn.setTag(-1);
            cancelBtn.setOnClickListener(this);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        return container;
    }

    public ActionSheetDialog setItemListener(MenuItemClickListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public ActionSheetDialog setItems(String... items) {
        if (items == null) {
            this.items = null;
        } else {
            this.items = new ArrayList<>();
            for (String item : items) {
                this.items.add(new MenuItem(item));
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Tags are the ints set in createContentView, so the parse gives 0..size-1 for items or -1
        // for cancel.
        int pos = Integer.parseInt(v.getTag().toString());
        if (pos < 0) {
            // cancel() also fires any OnCancelListener set on the dialog, and that happens before
            // the MenuCancelListener hook runs.
            this.cancel();
            if (itemListener != null && itemListener instanceof MenuCancelListener) {
                ((MenuCancelListener) itemListener).onCancel();
            }
        } else if (items.get(pos).enabled) {
            // The sheet is dismissed before onItemClick runs, not after it.
            if (dismissOnClick) {
                this.dismiss();
            }
            if (itemListener != null) {
                itemListener.onItemClick(this, pos);
            }
        }
    }

    public static class MenuItem {
        public String text = "";
        public View customView = null;
        public int textColor = 0;
        public float textSize = 0;
        public int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        public boolean enabled = true;

        public MenuItem() {
        }

        public MenuItem(String text) {
            this.text = text;
        }

        /**
         * A custom view is returned unchanged and the text fields are ignored for it. Otherwise a
         * TextView styled by ButtonMenu is built: textSize 0 and textColor 0 keep the style's
         * values, and textSizeUnit defaults to sp.
         */
        public View createView(Context context) {
            View view;
            if (customView != null) {
                view = customView;
            } else {
                TextView textView = new TextView(new ContextThemeWrapper(context, R.style.ButtonMenu));
                view = textView;
                textView.setText(text);
                if (textSize > 0) {
                    textView.setTextSize(textSizeUnit, textSize);
                }
                if (textColor != 0) {
                    textView.setTextColor(textColor);
                }
                if (!enabled) {
                    textView.setEnabled(false);
                }
            }
            return view;
        }
    }

    public interface MenuItemClickListener {
        /**
         * 点击了某个选项
         *
         * @param dialog 对话框
         * @param pos    索引
         */
        void onItemClick(ActionSheetDialog dialog, int pos);
    }

    public interface MenuCancelListener extends MenuItemClickListener {
        /**
         * 取消事件
         */
        void onCancel();
    }
}
