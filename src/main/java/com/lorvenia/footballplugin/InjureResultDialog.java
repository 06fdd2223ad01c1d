/*
 * Dialog that reports an injury outcome: it shows the score loss in two places along with a
 * supplied text, and closes from its single button.
 */
package com.lorvenia.footballplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InjureResultDialog extends Dialog {
    private float injureValue;
    private String injureText;

    public InjureResultDialog(Context context, float injureValue, String injureText) {
        super(context, R.style.TrainResultDialog);

        this.injureValue = injureValue;
        this.injureText = injureText;

        // Content is set in the constructor, so the views looked up in onCreate already exist when
        // it runs.
        setContentView(R.layout.trainning_injure_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InjureResultDialog.this.dismiss();
            }
        });

        // 降低学分
        TextView textView = (TextView) findViewById(R.id.textView45);
        // The float is appended in its default string form, so a value of 2.5 shows as 2.5 here
        // and as "-2.5" in upgradeProfitUpRate below.
        textView.setText("导致你的学分降低了" + injureValue);

        textView = (TextView) findViewById(R.id.upgradeProfitUpRate);
        textView.setText("-" + Float.toString(injureValue));

        textView = (TextView) findViewById(R.id.textView47);
        textView.setText(injureText);

    }
}
