/*
 * BoundActivity builds its layout in code, three buttons and a text view with framework ids, so
 * the binder must find each annotated view after setContentView. The single test reads the bound
 * colour, then clicks each button to reach the plain listener, a working @OnClick method and a
 * throwing one. Finally it taps the first child of the action bar's left area.
 */
package com.common.lib.bind;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratra.mc.android.R;
import com.common.lib.ui.BindingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * BindingActivity binds views, listeners, @OnClick handlers (a failing one fails the click) and
 * resources after setContentView, and its top bar (from the library's layouts) goes back on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    /**
     * With clickListener = true, the button's clicks reach this activity's onClick, which records
     * the clicked view for the test.
     */
    public static class BoundActivity extends BindingActivity implements View.OnClickListener {
        @BindView(viewId = android.R.id.button1, clickListener = true)
        Button button;
        @BindView(viewId = android.R.id.text1)
        TextView text;
        @BindResource(id = R.color.black, type = ResourceType.Color)
        int black;
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is in force while the activity and
            // its support action bar are set up.
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3, android.R.id.text1};
            for (int id : ids) {
                // text1 becomes a TextView and the other ids become Buttons, matching the types of
                // the annotated fields.
                View view = id == android.R.id.text1 ? new TextView(this) : new Button(this);
                view.setId(id);
                root.addView(view);
            }
            setContentView(root);
        }

        @Override
        public void onClick(View v) {
            clicked = v;
        }

        @OnClick(viewIds = android.R.id.button2)
        void onSecond(View v) {
            text.setText("second");
        }

        @OnClick(viewIds = android.R.id.button3)
        void onThird() {
            // Throws so the test can see whether the binder passes a handler's failure on to the
            // click.
            throw new IllegalStateException("third");
        }
    }

    @Test
    public void bindsViewsListenersAndResources() {
        BoundActivity activity = Robolectric.buildActivity(BoundActivity.class).setup().get();
        // 0xFF000000 is opaque black, the value the black colour resource holds here.
        assertEquals(0xFF000000, activity.black);

        activity.button.performClick();
        assertSame(activity.button, activity.clicked);

        activity.findViewById(android.R.id.button2).performClick();
        assertEquals("second", activity.text.getText().toString());
        try {
            activity.findViewById(android.R.id.button3).performClick();
            fail("a failing handler is not hidden");
        } catch (RuntimeException e) {
            // Two layers of wrapping sit between the caught RuntimeException and the handler's own
            // exception.
            assertEquals("third", e.getCause().getCause().getMessage());
        }

        // The back control is the first child of the topbar_left group inside the custom action
        // bar view.
        ViewGroup left = activity.getSupportActionBar().getCustomView().findViewById(R.id.topbar_left);
        left.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
