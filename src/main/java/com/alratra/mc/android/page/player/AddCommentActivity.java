/*
 * Screen for writing and posting a comment on the item whose id arrives as the "param_id" extra.
 * onCreate rejects a missing or non-positive id; otherwise it sets up the editor, the
 * remaining-characters label, the API client and a loading dialog. The single menu item, coloured
 * through onCreateView, triggers submitComment. That method posts the trimmed text and, on
 * success, returns RESULT_OK and closes.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.net.PlayerApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;

/**
 * 添加点评
 */

public class AddCommentActivity extends BaseAppBarActivity {

    @BindView(viewId = R.id.comment_content_edittext)
    private EditText editView;
    @BindView(viewId = R.id.comment_tip_textview)
    private TextView tipView;

    private LoadingDialog loadingDialog;

    private PlayerApi commentApi;
    private int targetId;

    public static Intent createIntent(Context context, int targetId) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        // Stored under the key that onCreate reads; an absent id reads as 0 there and is rejected.
        intent.putExtra("param_id", targetId);
        return intent;
    }

    private void setupTextWatcher() {
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 500 minus the current length, so 120 typed characters display "380"; only
                // the label changes here.
                tipView.setText(String.valueOf(500 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void submitComment() {
        // Because of the trim, text made only of whitespace counts as empty and sends no request.
        String content = editView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入点评内容");
        } else {
            loadingDialog.show();
            commentApi.postComment(targetId, content, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    // The dialog is dismissed for every response; on an error the screen stays
                    // open and keeps the typed text.
                    loadingDialog.dismiss();
                    if (!response.hasError()) {
                        showToast(response.getData());
                        // Reports success to whichever activity started this one for a result,
                        // before closing.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText("点评");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getIntExtra("param_id", 0);
        // Finishing here skips setContentView and the setup below, so the views, commentApi and
        // loadingDialog are never created for an invalid id.
        if (targetId <= 0) {
            showToast("参数错误");
            finish();
        } else {
            setContentView(R.layout.activity_addcomment);
            setupTextWatcher();
            commentApi = new PlayerApi(this);
            loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The trailing space is part of the title, and the item is always shown as an action in
        // the toolbar.
        menu.add("发布 ").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view;
        // Views whose class name contains "MenuItem" are inflated here so their text takes the
        // theme's main colour. If creating one throws, the normal inflation below is used instead.
        if (name.contains("MenuItem")) {
            try {
                view = LayoutInflater.from(context).createView(name, null, attrs);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeColors.mainColor);
                }
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view = super.onCreateView(name, context, attrs);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Any item with a non-empty title submits, and that includes the one added in
        // onCreateOptionsMenu. Items with an empty title fall through to the base handling.
        if (!TextUtils.isEmpty(item.getTitle())) {
            submitComment();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
