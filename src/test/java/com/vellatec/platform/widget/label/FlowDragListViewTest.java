/*
 * Robolectric tests of FlowDragListView, an editable flow of label chips placed in a
 * 300-pixel-wide Activity. setUp records the remove and change callbacks in one ordered list. The
 * tests cover delete icons in and out of edit mode, deletion through the icon, and dragging. For
 * dragging, touch sends real MotionEvents through the window's decor view, and a mirror ImageView
 * is expected to be added to and then removed from the window manager. labels is imported from
 * FlowListViewTest.
 */
package com.vellatec.platform.widget.label;

import static com.vellatec.platform.widget.label.FlowListViewTest.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biyao.imagecorp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowDragListViewTest {
    private Activity activity;
    private FlowDragListView view;
    /**
     * Both listeners write into this one log, so the tests can assert the order in which remove
     * and change arrive.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FlowDragListView(activity, null);
        // A fixed width of 300 gives the flow layout a known row width. The height wraps its
        // content.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnDataRemoveListener(new FlowDragListView.OnDataRemoveListener() {
            @Override
            public void OnDataRemove(LabelInfoBean bean) {
                events.add("remove " + bean.LabelName);
            }
        });
        view.setOnDataChangeListener(new FlowDragListView.OnDataChangeListener() {
            @Override
            public void OnDataChange() {
                events.add("change");
            }
        });
    }

    private static String names(List<LabelInfoBean> list) {
        StringBuilder names = new StringBuilder();
        for (LabelInfoBean bean : list) {
            names.append(bean.LabelName);
        }
        return names.toString();
    }

    private View deleteIcon(int index) {
        return view.getChildAt(index).findViewById(R.id.delete_img);
    }

    /** Touches the window a little inside the left edge of a chip, away from its delete icon. */
    private void touch(int action, View chip) {
        int[] location = new int[2];
        chip.getLocationInWindow(location);
        MotionEvent event = MotionEvent.obtain(0, 0, action, location[0] + 3, location[1] + chip.getHeight() / 2, 0);
        // The event goes to the decor view rather than to the chip, so the view hierarchy routes
        // it by position as it would a real touch.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Idling runs work posted while the event was handled, so the window manager is up to date
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chipsShowDeleteIconsOnlyInEditMode() {
        List<LabelInfoBean> list = labels("Alpha", "Betagamma");
        view.setLabelData(list);
        assertEquals(2, view.getChildCount());
        // Names are expected to be cut to five characters: "Betagamma" shows as "Betag".
        assertEquals("Betag", ((TextView) view.getChildAt(1).findViewById(R.id.title_tv)).getText().toString());
        // A new view starts in edit mode, so the icon is visible before endEditMode is called.
        assertEquals(View.VISIBLE, deleteIcon(0).getVisibility());
        view.endEditMode();
        // The data is set again after endEditMode, and the rebuilt chips are expected to hide both
        // icons.
        view.setLabelData(list);
        assertEquals(View.GONE, deleteIcon(0).getVisibility());
        assertEquals(View.GONE, deleteIcon(1).getVisibility());
    }

    @Test
    public void deleteIconRemovesTheItemAndNotifies() {
        List<LabelInfoBean> list = labels("A", "B", "C");
        view.setLabelData(list);
        // Deleting the middle chip changes the caller's list in place, so the same list reads
        // "AC". remove is reported before change.
        deleteIcon(1).performClick();
        assertEquals("AC", names(list));
        assertEquals(2, view.getChildCount());
        assertEquals(List.of("remove B", "change"), events);
    }

    @Test
    public void dragMovesTheItemWithAMirrorInTheWindowManager() {
        List<LabelInfoBean> list = labels("A", "B", "C", "D");
        view.setLabelData(list);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
        // Records the number of windows before the drag, so the mirror can be checked as exactly
        // one extra view.
        int windows = windowManager.getViews().size();

        touch(MotionEvent.ACTION_DOWN, view.getChildAt(0));
        assertEquals(windows + 1, windowManager.getViews().size());
        assertTrue(windowManager.getViews().get(windows) instanceof ImageView);
        // Moving from chip A onto C's place and releasing there moves A to index 2 of the caller's
        // list. ABCD becomes BCAD, with one change event and no remove.
        touch(MotionEvent.ACTION_MOVE, view.getChildAt(2));
        touch(MotionEvent.ACTION_UP, view.getChildAt(2));

        assertEquals("BCAD", names(list));
        assertEquals(List.of("change"), events);
        // Dropping the chip removes the mirror window again.
        assertEquals(windows, windowManager.getViews().size());
    }

    @Test
    public void cancelledDragRemovesTheMirrorAndShowsTheChip() {
        view.setLabelData(labels("A", "B"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
        int windows = windowManager.getViews().size();

        touch(MotionEvent.ACTION_DOWN, view.getChildAt(0));
        // Cancelling is expected to clean up just as releasing does: the mirror is gone and the
        // chip is visible.
        touch(MotionEvent.ACTION_CANCEL, view.getChildAt(0));

        assertEquals(windows, windowManager.getViews().size());
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
    }
}
