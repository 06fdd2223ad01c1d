/*
 * Dialog announcing a weekly prize: it loads the prize picture from prize.pic and shows the rank,
 * name and count. Its button broadcasts a "webpage" event with data "mygift" through
 * FootballUtil.sendEventBroadcast and then closes the dialog.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.footballplugin.image.ImageLoadTask;

public class PrizeDialog extends Dialog
{
    FbAccount.PrizeModel prize;

    public PrizeDialog(Context context, FbAccount.PrizeModel prize)
    {
        super(context, R.style.TrainDialog);

        this.prize = prize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_prize);

        View button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without an owner activity no broadcast is sent and the dialog also stays open,
                // so the owner activity must be set for the button to do anything.
                Activity activity = getOwnerActivity();
                if (activity != null){
                    FootballUtil.sendEventBroadcast(activity, "webpage", "mygift");
                    PrizeDialog.this.dismiss();
                }
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.imageView36);
        new ImageLoadTask(imageView).execute(prize.pic);

        TextView textView = (TextView) findViewById(R.id.textView50);
        textView.setText("你的球员本周经历了出色训练,在所有用户中排名第" + prize.rank + ",获得以下奖励:");

        textView = (TextView) findViewById(R.id.textView51);
        textView.setText(prize.name);

        textView = (TextView) findViewById(R.id.textView52);
        // The count is prefixed with "x ", so num 3 reads "x 3".
        textView.setText("x " + prize.num);
    }
}
