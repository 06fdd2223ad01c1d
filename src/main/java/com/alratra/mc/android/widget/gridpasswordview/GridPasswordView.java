/*
 * A numeric password field limited to six digits. After every text change it reports the full text
 * to the listener. When the length reaches six, it also reports that input is finished. Nothing is
 * reported until a listener is set.
 */
package com.alratra.mc.android.widget.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 数字密码输入框：6 位，输满回调 onInputFinish
 */
public class GridPasswordView extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter rejects characters beyond six, so the text never grows longer.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setGravity(Gravity.CENTER);
        // Registered in the constructor, so changes from setText and clearPassword go through it
        // too.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    String psw = s.toString();
                    listener.onTextChanged(psw);
                    // Fires on any change that leaves exactly six characters, including a
                    // six-digit setText. onTextChanged is always called first.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void clearPassword() {
        // If a listener is set, it receives onTextChanged with an empty string.
        setText("");
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }
}
