/*
 * Wraps a plain view in a StatusLayout built with the Builder's defaults inside a bare activity,
 * then finds the retry button by its visible text to follow it from error to retry.
 */
package com.common.lib.widget;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * A page error shows the error view until its retry button is pressed, which calls the retry
 * listener; the page's later state changes do not hide the error.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusLayoutTest {

    /**
     * Counts onRetry calls; each test instance starts it at zero.
     */
    private int retries;

    @Test
    public void errorShowsRetryThatCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusLayout statusLayout = new StatusLayout.Builder(activity).build();
        statusLayout.setOnRetryListener(new StatusLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                retries++;
            }
        });
        activity.setContentView(statusLayout.wrap(new View(activity), true));
        assertEquals(0, retryButtons(statusLayout).size());

        statusLayout.onPageError("net::ERR_CONNECTION_REFUSED");
        // A state change right after the error must leave the error view up, with exactly one
        // retry button.
        statusLayout.onPageStateChanged();
        ArrayList<View> buttons = retryButtons(statusLayout);
        assertEquals(1, buttons.size());

        buttons.get(0).performClick();
        assertEquals(1, retries);
        // Pressing retry hides the error view, so no retry button remains.
        assertEquals(0, retryButtons(statusLayout).size());
    }

    private static ArrayList<View> retryButtons(View root) {
        ArrayList<View> found = new ArrayList<>();
        // The lookup matches the button's displayed text, so changing that string would make these
        // checks find nothing.
        root.findViewsWithText(found, "重试", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
