/*
 * Pays for a course invitation: onCreate reads the subject id into extraData, plus the player
 * detail and amount from the intent. setupToolbar then fills the player header and both amount
 * labels from them.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.PlayerDetail;

/**
 * 邀约训练缴费
 */
public class PayCourseActivity extends PayActivity {
  private PlayerDetail playerDetail;

  public static Intent createIntent(Context context, String subjectId, PlayerDetail detail, int amount) {
    Intent intent = new Intent(context, PayCourseActivity.class);
    intent.putExtra("param_id", subjectId);
    intent.putExtra("param_data", detail);
    // Stored under "param_uid" and read back as payAmount. It defaults to 0 when the extra is
    // missing.
    intent.putExtra("param_uid", amount);
    return intent;
  }

  @Override
  protected void setupToolbar(@NonNull Toolbar toolbar) {
    super.setupToolbar(toolbar);
    appBarHelper.getTitleView().setText("支付");
    PlayerDetailActivity.bindHeader(playerDetail, findViewById(R.id.player_header_layout));
    // The same payAmount fills both the score label and the amount label.
    setTextById(R.id.buy_score_textview, String.valueOf(payAmount));
    setTextById(R.id.buy_amount_textview, String.valueOf(payAmount));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    extraData = getIntent().getStringExtra("param_id");
    playerDetail = (PlayerDetail) getIntent().getSerializableExtra("param_data");
    payAmount = getIntent().getIntExtra("param_uid", 0);
    setContentView(R.layout.activity_pay_course);
  }
}
