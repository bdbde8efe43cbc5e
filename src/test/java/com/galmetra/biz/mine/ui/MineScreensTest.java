/*
 * Robolectric tests of the mine module's collections screen and its release-and-reply screen
 * against the test BackendServer, which BackendTest resets before each test. Each test opens its
 * screen as the app does, through a biz_mine CC call made from a plain caller activity, and then
 * builds the activity from the intent that call started. The assertions read the texts of the
 * laid-out rows, so waits on the main looper come first, because the backend's answers arrive from
 * other threads. The collection pages are told apart by fragment class name, in the tab order
 * Course, Km, Qa, Topic, Sv.
 */
package com.galmetra.biz.mine.ui;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.billy.cc.core.component.CC;
import com.galmetra.biz.mine.R;
import com.galmetra.testing.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends BackendTest {
    /**
     * Plain activity that every CC call runs from; it is rebuilt before each test, so its shadow's
     * started-intent queue holds only that test's starts.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens a screen through its biz_mine action, as the app does. */
    private <T extends Activity> T open(String action, Class<T> screen) throws InterruptedException {
        // call() blocks until the component sends its result or the CC timeout passes, so the
        // activity the action started on caller is already recorded when the next line reads it.
        CC.obtainBuilder("biz_mine").setActionName(action).setContext(caller).build().call();
        // getNextStartedActivity consumes the intent, so a second open reads the next start rather
        // than this one again.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // setup() runs the whole create-to-resume sequence, so the screen's views exist and are
        // attached when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the view with the given id in each child row that is laid out now, not in every
     * adapter item, so rows scrolled out of the list are not counted.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i).findViewById(id);
            // Hidden views are left out: for the remove button, an empty list means manage mode is
            // off, and the list's size counts the rows that show the button.
            if (child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the first four pages (the current one and the three kept beside it) have loaded. */
    private static void waitForPages(MineCollectionsIndexActivity activity) throws InterruptedException {
        // Counts collection fragments that have a view and at least one laid-out row, and requires
        // exactly four, the current page plus the three kept beside it. If this never holds,
        // waitFor gives up silently after 5 s, and the test then fails at its own asserts.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineCollectedFragment && f.getView() != null)
                .filter(f -> ((RecyclerView) f.requireView().findViewById(R.id.rvMineCollected)).getChildCount() > 0).count() == 4);
    }

    /**
     * Returns the list of the page at index. The fragment's view must sit directly in the pager,
     * and its class must map to that index; with no such fragment the AssertionError fails the
     * test.
     */
    private static RecyclerView page(MineCollectionsIndexActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vpMineCollectionResults);
        MineCollectedFragment fragment = (MineCollectedFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().getParent() == pager && pagerIndexOf(activity, f) == index)
                .findFirst().orElseThrow(AssertionError::new);
        return fragment.requireView().findViewById(R.id.rvMineCollected);
    }

    /**
     * Maps a fragment to its pager position by its simple class name; for example,
     * MineCollectedQaFragment gives 2. Any other class gives -1, which matches no page. The array
     * order must match the pager's page order, or page() returns the wrong list.
     */
    private static int pagerIndexOf(MineCollectionsIndexActivity activity, androidx.fragment.app.Fragment fragment) {
        String[] kinds = {"Course", "Km", "Qa", "Topic", "Sv"};
        for (int i = 0; i < kinds.length; i++) {
            if (fragment.getClass().getSimpleName().equals("MineCollected" + kinds[i] + "Fragment")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The tests compare this text colour with blue_remind to see which tab is marked selected;
     * position counts laid-out tab rows.
     */
    private int tabColor(MineCollectionsIndexActivity activity, int position) {
        RecyclerView tabs = activity.findViewById(R.id.rvMineCollectionTabList);
        return ((TextView) tabs.getChildAt(position).findViewById(R.id.tvMineCollectionTab)).getCurrentTextColor();
    }

    @Test
    public void collectionsTabsFollowThePagerAndListEachKind() throws Exception {
        MineCollectionsIndexActivity activity = open("action_mine_intent_mine_collections_activity", MineCollectionsIndexActivity.class);
        waitForPages(activity);
        RecyclerView tabs = activity.findViewById(R.id.rvMineCollectionTabList);
        ViewPager pager = activity.findViewById(R.id.vpMineCollectionResults);
        int blue = ContextCompat.getColor(activity, R.color.blue_remind);
        // getChildCount counts only attached rows, so this also shows that all five tabs are laid
        // out at once.
        assertEquals(5, tabs.getChildCount());
        assertEquals(blue, tabColor(activity, 0));
        // Clicking a tab must move the pager; idle runs what the click queued before the pager is
        // checked.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(blue, tabColor(activity, 2));
        // The other direction: moving the pager directly must recolour the tabs, and tab 0 must
        // lose its selected colour.
        pager.setCurrentItem(3);
        idle();
        assertEquals(blue, tabColor(activity, 3));
        assertFalse(blue == tabColor(activity, 0));
        // Each page lists only its own kind's titles, and the comparison is in order, so row order
        // matters too.
        assertEquals(List.of("Java 入门", "沟通技巧"), texts(page(activity, 0), R.id.tvMineCollectedItemTitle));
        assertEquals(List.of("如何申请年假？"), texts(page(activity, 2), R.id.tvMineCollectedItemTitle));
        assertEquals(List.of("#读书打卡#"), texts(page(activity, 3), R.id.tvMineCollectedItemTitle));
    }

    @Test
    public void manageModeRemovesARowHereAndOnTheServer() throws Exception {
        MineCollectionsIndexActivity activity = open("action_mine_intent_mine_collections_activity", MineCollectionsIndexActivity.class);
        waitForPages(activity);
        TextView manage = activity.findViewById(R.id.tvMineCollectionManage);
        RecyclerView courses = page(activity, 0);
        // Outside manage mode, every row's remove button is hidden.
        assertTrue(texts(courses, R.id.tvMineCollectedItemRemove).isEmpty());
        // One click switches all pages at once: the label becomes cancel, both course rows show
        // remove, and so does the single row on page 1.
        manage.performClick();
        idle();
        assertEquals(activity.getString(R.string.cancel), manage.getText().toString());
        assertEquals(2, texts(courses, R.id.tvMineCollectedItemRemove).size());
        assertEquals(1, texts(page(activity, 1), R.id.tvMineCollectedItemRemove).size());
        // The removal goes to the backend and answers from another thread, so the wait is for the
        // adapter to shrink from 2 to 1; then idle lets the layout catch up before rows are read.
        courses.getChildAt(0).findViewById(R.id.tvMineCollectedItemRemove).performClick();
        waitFor(() -> courses.getAdapter().getItemCount() == 1);
        idle();
        assertEquals(List.of("沟通技巧"), texts(courses, R.id.tvMineCollectedItemTitle));
        // The removal must also reach the server: the backend's stored collections must no longer
        // mention the id c1.
        assertFalse(backend.data().getAsJsonArray("collections").toString().contains("\"c1\""));
        // A second click leaves manage mode: the label returns to the manage string and every
        // remove button hides again.
        manage.performClick();
        idle();
        assertEquals(activity.getString(R.string.biz_mine_app_manage), manage.getText().toString());
        assertTrue(texts(courses, R.id.tvMineCollectedItemRemove).isEmpty());
    }

    @Test
    public void releaseAndReplyListsMyPostsAndMyReplies() throws Exception {
        MineReleaseAndReplyActivity activity = open("action_mine_intent_mine_release_and_reply_activity", MineReleaseAndReplyActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvMineRelease);
        // The list fills only after the backend answers, so the first row is awaited before it is
        // read.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(List.of("今天学完了 Java 入门"), texts(list, R.id.tvMineReleaseItemContent));
        activity.findViewById(R.id.tvMineReleaseTabReplies).performClick();
        // The replies tab reuses the same list, which already has rows from the posts, so the wait
        // is on the reply text itself, not on the row count.
        waitFor(() -> texts(list, R.id.tvMineReleaseItemContent).contains("收藏了"));
        assertEquals(List.of("收藏了"), texts(list, R.id.tvMineReleaseItemContent));
    }
}
