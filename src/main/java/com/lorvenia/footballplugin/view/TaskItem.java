package com.lorvenia.footballplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.footballplugin.R;

/**
 * Root of a task-grid button (task_button_template): the task's icon over its label. The button
 * of the task in training is shown activated and its label holds the time left.
 */
public class TaskItem extends LinearLayout {

    public TaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrainning(boolean trainning) {
        setActivated(trainning);
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.taskButtonItemName)).setText(text);
    }
}
