/*
 * Lets the user claim one profit entry by entering an Alipay account, given as a phone number or
 * an email. The entry arrives as a serializable extra from newIntent, and onCreate finishes if it
 * is missing. The confirm button validates the input and shows a dialog with the account and the
 * amount, and the dialog's positive button submits the claim. On success the form is hidden, a
 * summary is inflated from a view stub, and RESULT_OK is set so the caller reloads. After that the
 * same button just goes back.
 */
package com.alratra.mc.android.page.mine.assets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Profit;
import com.alratra.mc.android.helpers.InputValidator;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;

@PageName
public class ReceiveProfitActivity extends BaseAppBarActivity implements View.OnClickListener, InputValidator.ErrorListener
{

    private MendezApi api;
    @BindView(viewId = R.id.receive_profit_layout)
    private View mReceiveProfitLayout;
    @BindView(viewId = R.id.received_profit_vs)
    private ViewStub mViewStub;
    @BindView(viewId = R.id.receive_profit_amount_tv)
    private TextView mAmountTv;
    @BindView(viewId = R.id.common_confirm_tv, clickListener = true)
    private TextView mConfirmTv;
    @BindView(viewId = R.id.receive_profit_alipay_et)
    private EditText mAlipayEt;

    private Profit.Detail detail;
    private InputValidator validator;
    private LoadingDialog loadingDialog;

    /**
     * The "param_data" key must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, Profit.Detail detail)
    {
        Intent intent = new Intent(context, ReceiveProfitActivity.class);
        intent.putExtra("param_data", detail);
        return intent;
    }

    // Splits desc around highlight and tints each [...] segment with the matching color resource.
    private Spanned buildSpanned(@NonNull Context context, @NonNull String desc, @NonNull String highlight, int descColor, int highlightColor)
    {
        Spanned spanned;
        // String.split treats highlight as a regular expression. Example: desc "get 5元 now" with
        // highlight "5元" gives ["get ", " now"], so three segments are coloured desc, highlight,
        // desc. A highlight at the very end leaves one part, because trailing empty strings are
        // dropped, so two segments are built. A desc that equals the highlight gives no parts and
        // plain HTML.
        String[] parts = desc.split(highlight);
        if (parts.length == 0)
        {
            spanned = Html.fromHtml(desc);
        } else
        {
            StringBuilder builder = new StringBuilder();
            builder.append("[").append(parts[0]).append("]");
            builder.append("[").append(highlight).append("]");
            if (parts.length == 2)
            {
                builder.append("[").append(parts[1]).append("]");
                spanned = TextUtil.fromHtmlWithColorResources(builder.toString(), context, new int[]{descColor, highlightColor, descColor});
            } else
            {
                spanned = TextUtil.fromHtmlWithColorResources(builder.toString(), context, new int[]{descColor, highlightColor});
            }
        }
        return spanned;
    }

    private void initViews()
    {
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
        api = new MendezApi(this);
        validator = new InputValidator();
        validator.setErrorCallback(this);
        // The same amount text goes into the formatted description and serves as the highlight, so
        // the split in buildSpanned can find it.
        final String amount = detail.getAmount() + getString(R.string.rmb);
        mAmountTv.setText(buildSpanned(this, getString(R.string.profit_receive_desc, amount), amount, R.color.textColor_19, R.color.main_red));
        mConfirmTv.setText(R.string.profit_receive_confirm);
    }

    private void showReceived(Profit.Detail receivedDetail)
    {
        // Hiding the form is what onClick checks, so from now on the confirm button acts as a back
        // button.
        mReceiveProfitLayout.setVisibility(View.GONE);
        mConfirmTv.setText(R.string.general_confirm);

        // A ViewStub can be inflated only once; hiding the form keeps the confirm button from
        // reaching the dialog and submitReceive again.
        mViewStub.inflate();
        TextView receivedAlipayValueTv = (TextView) findViewById(R.id.received_profit_alipay_value_tv);
        TextView receivedAmountValueTv = (TextView) findViewById(R.id.received_profit_amount_value_tv);
        TextView receivedTimeTv = (TextView) findViewById(R.id.received_profit_time_value_tv);

        receivedAlipayValueTv.setText(receivedDetail.getAlipay());
        receivedAmountValueTv.setText(receivedDetail.getAmount() + getString(R.string.rmb));
        receivedTimeTv.setText(receivedDetail.getTime());

        // Tells MyProfitActivity to reload its list and totals.
        setResult(Activity.RESULT_OK);
    }

    private void showConfirmDialog(final String account)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认支付宝账号及金额");
        // The account and the amount are shown as list items with no click listener, for display
        // only.
        builder.setItems(new String[]{"账号：" + account, "金额：" + detail.getAmount() + getString(R.string.rmb)}, null);
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.setPositiveButton(R.string.profit_receive_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                submitReceive(account);
            }
        });
        AlertDialog dialog = builder.show();
        // The dialog's buttons exist only after show, so they are recoloured afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main_red));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textColor_66));

    }

    private void submitReceive(final String account)
    {
        loadingDialog.show();
        // The order number identifies the entry; on an error the dialog is dismissed and the form
        // stays visible, so the user can try again.
        api.getRedPacketDetail(detail.getOrderNo(), account, new SimpleCallback<Profit.Detail>()
        {
            @Override
            public void onResult(NetResponse<Profit.Detail> response)
            {
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if (!response.hasError())
                {
                    Profit.Detail receivedDetail = response.getData();
                    showReceived(receivedDetail);
                }
            }
        });

    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar)
    {
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.profit_receive2);
    }

    @Override
    public void onError(String s)
    {
        // The message text from the validator is ignored; a fixed hint is shown instead.
        showToast("请输入正确的支付宝账号(手机/邮箱)");
    }

    @Override
    public void onClick(View v)
    {
        if (v == mConfirmTv)
        {
            if (mReceiveProfitLayout.getVisibility() == View.VISIBLE)
            {
                String alipay = mAlipayEt.getText().toString().trim();
                // Only input that passes as a phone number or an email moves on to the
                // confirmation dialog.
                if (validator.isValidPhone(alipay) || validator.isValidEmail(alipay))
                {
                    showConfirmDialog(alipay);
                }
            } else
            {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing or null extra ends the activity before any layout is set.
        detail = (Profit.Detail) getIntent().getSerializableExtra("param_data");
        if (detail == null)
        {
            finish();
        } else
        {
            setContentView(R.layout.activity_receive_profit);
            initViews();
        }
    }
}
