/*
 * Runs a message thread: it loads messages in pages of 20, shows them in a list and sends text
 * typed into the input. Every load goes through requestMessages, whose loading flag allows one
 * request at a time, and comes back to onMessagesLoaded, which adds newer messages at the bottom
 * and older ones at the top. Scrolling near the end fetches newer messages, and scrolling until
 * adapter position 1 is the first visible row fetches older ones while hasMore is true. onCreate
 * builds the list once, and each onResume fetches the newest page if nothing is loaded yet.
 * sendMessage's callback adds or updates the sent message in place.
 */
package com.alratra.mc.android.page.mine.qa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.bean.PrivateMessage;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.user.UserCenterActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@PageName
public class PrivateMsgActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    protected PullToRefreshLinearRecyclerView mRefreshLayout;
    @BindView(viewId = R.id.private_msg_input_et, clickListener = true)
    protected EditText mInputEt;
    @BindView(viewId = R.id.private_msg_bottom_send_btn, clickListener = true)
    protected Button mSendBtn;

    protected HeaderRecyclerView recyclerView;
    protected PrivateMessageAdapter adapter;

    /**
     * Backs the adapter; index 0 holds the oldest loaded message and the end holds the newest,
     * since older pages go in front.
     */
    protected List<PrivateMessage> messages = new ArrayList<>();
    protected MendezApi messageApi;
    /**
     * Cleared when an older page comes back empty or with fewer than 20 messages; fetches of newer
     * messages do not check it.
     */
    protected boolean hasMore = true;
    /**
     * Set by requestMessages and cleared in onMessagesLoaded, even when the page is null.
     */
    protected boolean loading = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, PrivateMsgActivity.class);
    }

    private void setupList() {
        // Pull gestures are off, so only the scroll listener drives loading.
        mRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView = mRefreshLayout.getRefreshableView();
        adapter = new PrivateMessageAdapter(this);
        adapter.setItems(messages);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... datas) {
                hideKeyboard();
                // Adapter positions count the headers first: with one header, position 3 maps to
                // messages index 2.
                int pos = position - recyclerView.getHeaderCount();
                if (view.getId() == R.id.item_message_avatar_iv) {
                    startActivity(UserCenterActivity.newIntent(PrivateMsgActivity.this,
                            messages.get(pos).getUid()));
                } else if (view.getId() == R.id.item_message_resend_iv) {
                    // The resend icon sends the same message object again, so a success can update
                    // its row in place.
                    sendMessage(messages.get(pos));
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                // Near the bottom, messages newer than the last one are fetched. hasMore is only
                // about older pages, so it does not stop this.
                requestMessages(true);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                int first  = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // When adapter position 1 becomes the first visible row and older pages remain,
                // the page before the oldest id is requested; the loading flag stops repeats while
                // the list keeps scrolling.
                if (hasMore && first == 1) {
                    requestMessages(false);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                return false;
            }
        });

        ImageLoaderHelper.attachScrollListener(recyclerView);

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the input has text.
                mSendBtn.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * On success, a message marked arrived comes back from the server, under the server's id, with
     * the newer messages. One not marked arrived is flipped to arrived and updated in place. On
     * failure, a message marked arrived is appended as not arrived, and one already not arrived
     * stays as it is.
     */
    private void sendMessage(@NonNull final PrivateMessage message) {
        // The callback works on the same message object, so it changes that object's arrived flag
        // and list entry directly.
        messageApi.sendPrivateMessage(0, message.getContent(),
                new SimpleCallback<String>() {
                    @Override
                    public void onResult(NetResponse<String> response) {
                        if (response.hasError()) {
                            if (message.isArrived()) {
                                message.setArrived(false);
                                messages.add(message);
                                // The failed message goes to the end of the list as the newest
                                // row, and the list then scrolls to it.
                                adapter.notifyItemInserted(messages.size() - 1 + recyclerView.getHeaderCount());
                                recyclerView.scrollToPosition(messages.size() - 1 + recyclerView.getHeaderCount());
                            }
                        } else {
                            if (message.isArrived()) {
                                // Newer messages after the last loaded id are fetched instead of
                                // adding the sent message locally.
                                requestMessages(true);
                            } else {
                                message.setArrived(true);
                                // If indexOf finds no match, nothing is redrawn.
                                int index = messages.indexOf(message);
                                if (index >= 0) {
                                    messages.set(index, message);
                                    adapter.notifyItemChanged(index + recyclerView.getHeaderCount());
                                }
                            }
                        }
                    }
                });
    }

    private void prepareData() {
        if (messageApi == null) {
            messageApi = new MendezApi(this);
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        adapter.setItems(messages);
        // Only an empty list starts a fetch, so coming back to the screen with messages loaded
        // does not fetch again.
        if (messages.isEmpty()) {
            requestMessages(true);
        }
    }

    private void requestMessages(final boolean newer) {
        if (!loading) {
            loading = true;
            loadMessages(newer);
        }
    }

    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            DensityUtil.hideKeyboard(this);
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.mendez_customer_service);
    }

    @UiThread
    protected void onMessagesLoaded(List<PrivateMessage> data, boolean newer) {
        loading = false;
        mRefreshLayout.onRefreshComplete();
        if (data == null) {
            return;
        }

        if (!data.isEmpty()) {
            if (newer) {
                // The first load sets hasMore: a full page of 20 means older messages may exist,
                // while fewer means none remain.
                if (messages.isEmpty()) {
                    hasMore = data.size() < 20 ?  false : true;
                    messages.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    // Newer messages go after the current last row, and the list scrolls to the
                    // newest one.
                    int size = messages.size();
                    messages.addAll(data);
                    adapter.notifyItemRangeInserted(size + recyclerView.getHeaderCount(), data.size());
                    recyclerView.scrollToPosition(messages.size() - 1 + recyclerView.getHeaderCount());
                }
            } else {
                // Older messages go before the current first row; fewer than 20 means the start of
                // the thread was reached.
                hasMore = data.size() < 20 ?  false : true;
                messages.addAll(0, data);
                adapter.notifyItemRangeInserted(recyclerView.getHeaderCount(), data.size());
            }
        } else if (!newer) {
            hasMore = false;
        }
    }

    protected void loadMessages(final boolean newer) {
        int id;
        // Cursor: 0 when nothing is loaded, otherwise the newest id for newer fetches and the
        // oldest id for older ones; with ids 100 to 120, newer sends 120 and older sends 100.
        if (messages.isEmpty()) {
            id = 0;
        } else {
            id = newer ? messages.get(messages.size() - 1).getId() : messages.get(0).getId();
        }
        messageApi.getPrivateMessages(id, 20, newer, new SimpleCallback<List<PrivateMessage>>() {
            @Override
            public void onResult(NetResponse<List<PrivateMessage>> response) {
                // The data is passed on even after an error; if it is null, onMessagesLoaded only
                // resets the loading state.
                List<PrivateMessage> data = response.getData();
                onMessagesLoaded(data, newer);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mSendBtn) {
            // Sending needs a valid login token; without one the user is told and taken to the
            // login screen.
            if (MCApplication.getInstance().isTokenValid()) {
                String input = mInputEt.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    PrivateMessage message = new PrivateMessage();
                    // The time is shown as month-day hour:minute, and the timestamp is whole
                    // seconds since the epoch, as a string.
                    message.setTime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
                    message.setTimestamp("" + System.currentTimeMillis() / 1000);
                    message.setContent(input);
                    // Provisional id: the last loaded id, e.g. 120 when the last is 120. Only the
                    // server knows the real one, so a message left here unsent moves no cursor:
                    // the next fetch of newer messages still starts after 120.
                    message.setId(messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getId());
                    LoginUser user = MCApplication.getInstance().getLoginUser();
                    message.setUid(user.getUid());
                    message.setLogo(user.getLogo());
                    message.setUsername(user.getUsername());
                    message.setFrom(true);

                    sendMessage(message);
                    // The input is cleared at once, before the server answers, which also disables
                    // the send button through the text watcher.
                    mInputEt.setText(null);
                }
            } else {
                showToast(R.string.general_notlogin);
                startActivity(LoginActivity.newIntentNone(this));
            }
        } else if (v == mInputEt) {
            // Tapping the input scrolls to the last row after 200 ms, but only when the adapter
            // has more than one item.
            if (adapter.getItemCount() > 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1 + recyclerView.getHeaderCount());
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg);
        // setupList needs the content view set first, since it works on the list and the input
        // from this layout.
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, after onCreate has created the adapter that prepareData points at
        // messages.
        prepareData();
    }
}
