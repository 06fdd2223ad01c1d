/*
 * Collects free-text feedback, caps it at mMaxCount characters with a live remaining-count label,
 * and sends it when the toolbar's submit item is tapped. initViews attaches the length watcher
 * after the layout is set. onCreateOptionsMenu creates the submit item, whose identity
 * onMenuItemClick checks, and setupToolbar routes toolbar menu clicks to this activity. A
 * successful send shows the server's message and clears the input.
 */
package com.alratra.mc.android.page.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;

/** 意见反馈 */
@PageName
public class FeedbackActivity extends BaseAppBarActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    @BindView(viewId = R.id.feedback_content_et)
    private EditText mContentEt;
    @BindView(viewId = R.id.feedback_text_count_tv)
    private TextView mCountTv;
    @BindView(viewId = R.id.feedback_add_img_iv, clickListener = true)
    private ImageView mAddImgIv;

    /**
     * Limit for the feedback text; the counter shows this value minus the current length, clamped
     * at 0.
     */
    private int mMaxCount = 500;
    private MenuItem mSubmitItem;
    private MendezApi mFeedbackApi;

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    private void initViews() {
        mFeedbackApi = new MendezApi(this);

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The selection is read before any edit. The deletion below then removes from one
                // character before the selection start up to the selection end, which is normally
                // the character just typed.
                int selectionStart = mContentEt.getSelectionStart();
                int selectionEnd = mContentEt.getSelectionEnd();

                int count = mMaxCount - editable.length();
                // Example: with a limit of 500, typing the 501st character gives count -1, which
                // is clamped to 0, and that character is removed.
                if (count < 0) {
                    count = 0;
                    // 删除选择的文字
                    editable.delete(selectionStart - 1, selectionEnd);
                    // Setting the text again fires this watcher once more. The length is then
                    // within the limit, so the second pass only refreshes the counter, and
                    // setSelection puts the cursor at the end.
                    mContentEt.setText(editable);
                    // 设置光标位置
                    mContentEt.setSelection(editable.length());
                }
                mCountTv.setText(count + "");
                // 字数标记变色
                mCountTv.setTextColor(getResources().getColor(count == 0 ? R.color.main_red: R.color.textColor_99));
            }
        });

        DensityUtil.showKeyboard(mContentEt);
    }

    /** 提交反馈 */
    private void submitFeedback() {
        // The content is trimmed, so whitespace-only input counts as empty and is not sent.
        final String content = mContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.general_content_empty);
        } else {
            mFeedbackApi.sendFeedback(content, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    // On error the text is kept so the user can retry; on success the returned
                    // string is used as the toast text.
                    if (!response.hasError()) {
                        showToast(response.getData());
                        mContentEt.setText("");
                    }
                }
            });
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.setting_about_feedback);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mAddImgIv) {
            showToast("上传图片");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is kept because onMenuItemClick recognises submit by comparing against this
        // reference.
        mSubmitItem = menu.add(R.string.general_submit);
        mSubmitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        if (item == mSubmitItem) {
            submitFeedback();
            result = true;
        }

        return result;
    }
}
