/*
 * Exercises UserCenterActivity against a StubServer made per test instance and stopped after each
 * test. open() builds the activity from the intent that its newIntent factory makes for a user id,
 * and courses() counts adapter items minus header rows. The first test loads user 1's profile and
 * courses, pages once to the end and opens a course. The second checks that a launch with no uid
 * finishes at once, and that the toolbar title shows only after the app bar collapses.
 */
package com.alratra.mc.android.page.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshGridRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private final StubServer server = StandIn.start();

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserCenterActivity open(int uid) {
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(UserCenterActivity.class,
                UserCenterActivity.newIntent(RuntimeEnvironment.getApplication(), uid)).setup().get();
    }

    private static int courses(HeaderRecyclerView list) {
        // Header rows share the adapter with the courses, so they are subtracted.
        return list.getAdapter().getItemCount() - list.getHeaderCount();
    }

    private static String text(UserCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserPagesHisCoursesAndOpensOne() throws Exception {
        UserCenterActivity activity = open(1);
        PullToRefreshGridRecyclerView refresh = activity.findViewById(R.id.pulltorefresh_grid_recyclerview);
        HeaderRecyclerView list = refresh.getRefreshableView();
        // The profile assertions come after this wait, so they rely on the profile having bound by
        // the time ten courses are shown.
        StandIn.idleUntil(() -> courses(list) == 10);
        assertEquals("球迷小王", text(activity, R.id.user_name_tv));
        assertEquals("1200", text(activity, R.id.user_score_tv));
        // Profit is shown with two decimals.
        assertEquals("360.00", text(activity, R.id.user_profit_tv));
        Pull.settle();

        Pull.drag(refresh, true);
        StandIn.idleUntil(() -> courses(list) == 11);
        Pull.settle();
        // Eleven courses is the end for this user, so a further load-more only shows the no-more
        // toast.
        Pull.drag(refresh, true);
        assertEquals(activity.getString(R.string.general_nomore), ShadowToast.getTextOfLatestToast());

        list.scrollToPosition(0);
        Pull.settle();
        // The first course sits at the layout position right after the headers, so
        // getHeaderCount() is its index; its click must start a page for id 111.
        list.findViewHolderForLayoutPosition(list.getHeaderCount()).itemView.findViewById(R.id.course_root_layout).performClick();
        assertEquals(111, shadowOf(activity).getNextStartedActivity().getIntExtra("param_id", 0));
    }

    @Test
    public void refusesABadUidAndShowsTheTitleOnlyWhenCollapsed() {
        // Built with no intent extras, create() alone must already finish the activity and show
        // the parameter error toast.
        assertTrue(Robolectric.buildActivity(UserCenterActivity.class).create().get().isFinishing());
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());

        // While the app bar is expanded, the toolbar title stays hidden.
        UserCenterActivity activity = open(2);
        Pull.settle();
        View title = activity.findViewById(R.id.user_toolbar_title_tv);
        assertEquals(View.GONE, title.getVisibility());
        ((AppBarLayout) activity.findViewById(R.id.common_appbar_layout)).setExpanded(false, false);
        // setExpanded(false, false) collapses the bar without animation; settling lets the change
        // reach the title before its visibility is checked.
        Pull.settle();
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
