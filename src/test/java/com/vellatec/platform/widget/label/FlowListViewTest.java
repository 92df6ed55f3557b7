/*
 * Robolectric tests of FlowListView, which builds text labels from a LabelInfoBean list and flows
 * them into rows inside a 300-pixel-wide Activity. The tests check several things: labels with
 * empty names are dropped, names are cut to the label size, rows wrap with fixed margins and
 * padding, and single-line mode keeps one row of small labels. They also check that a sign word
 * colours label text and changes backgrounds, and that clicks report the index in the data list.
 * labels is shared with FlowDragListViewTest.
 */
package com.vellatec.platform.widget.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biyao.imagecorp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowListViewTest {
    /**
     * This is a colour resource id. colouredRanges compares each span against the colour it
     * resolves to.
     */
    private static final int SIGN_COLOR = android.R.color.holo_red_dark;
    private Activity activity;
    private FlowListView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FlowListView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds beans with only LabelName set. It is static and package-private so
     * FlowDragListViewTest can import it.
     */
    static List<LabelInfoBean> labels(String... names) {
        List<LabelInfoBean> list = new ArrayList<>();
        for (String name : names) {
            LabelInfoBean bean = new LabelInfoBean();
            bean.LabelName = name;
            list.add(bean);
        }
        return list;
    }

    private TextView label(int index) {
        return (TextView) view.getChildAt(index);
    }

    /**
     * Layout passes run when the main looper idles, so call this before reading any positions or
     * sizes.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The coloured ranges of a label, as "start-end" pairs. */
    private String colouredRanges(int index) {
        CharSequence text = label(index).getText();
        StringBuilder ranges = new StringBuilder();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Every coloured span must use SIGN_COLOR. Ranges are listed in span order, for
            // example "1-2 3-4" for two single characters.
            for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                assertEquals(activity.getColor(SIGN_COLOR), span.getForegroundColor());
                ranges.append(spanned.getSpanStart(span)).append('-').append(spanned.getSpanEnd(span)).append(' ');
            }
        }
        return ranges.toString().trim();
    }

    private int backgroundColor(int index) {
        return ((ColorDrawable) label(index).getBackground()).getColor();
    }

    @Test
    public void labelsFlowInOrderIntoRowsCutToLabelSize() {
        view.setPadding(10, 10, 10, 10);
        // There are twelve names, one of them empty, so eleven children are expected.
        view.setLabelData(labels("alpha", "", "betagamma", "delta", "epsilon", "zeta", "eta", "theta", "iota",
                "kappa", "lambda", "mu"));
        layout();
        assertEquals(11, view.getChildCount());
        assertEquals("alpha", label(0).getText().toString());
        assertEquals("betag", label(1).getText().toString());
        // px30 is the expected gap between rows, and px20 the gap after each label in a row.
        int marginTop = activity.getResources().getDimensionPixelOffset(R.dimen.px30);
        int marginRight = activity.getResources().getDimensionPixelOffset(R.dimen.px20);
        int rows = 1;
        for (int i = 1; i < view.getChildCount(); i++) {
            View previous = view.getChildAt(i - 1);
            View child = view.getChildAt(i);
            // A shared top means the two labels are in the same row, and the next label starts
            // px20 after the previous one. Otherwise a new row starts at the left padding, px30
            // lower.
            if (child.getTop() == previous.getTop()) {
                assertEquals(previous.getRight() + marginRight, child.getLeft());
            } else {
                rows++;
                assertEquals(previous.getBottom() + marginTop, child.getTop());
                assertEquals(10, child.getLeft());
                // A wrap is only allowed when the label would cross 290, the inner right edge, if
                // kept in the previous row. An unneeded wrap fails here.
                assertTrue(previous.getRight() + marginRight + child.getWidth() + marginRight > 300 - 10);
            }
            assertTrue(child.getRight() <= 300 - 10);
        }
        assertTrue(rows > 1);
        // The wrap-content height is expected to end 10 pixels of bottom padding below the last
        // label, so every row is shown.
        assertEquals(view.getChildAt(10).getBottom() + 10, view.getHeight());

        // The new size applies to data set afterwards: "betagamma" becomes "bet".
        view.setLabelSize(3);
        view.setLabelData(labels("betagamma"));
        assertEquals("bet", label(0).getText().toString());
    }

    @Test
    public void singleLineKeepsOneRowOfSmallLabelsWithTheirPadding() {
        List<LabelInfoBean> list = labels("alpha", "betag", "gamma", "delta", "epsil", "zetas", "etaxx", "theta",
                "iotas", "kappa", "lambd", "muxxx");
        // true selects single-line mode. Twelve five-letter labels do not fit in 300 pixels, so
        // only some are shown.
        view.setLabelData(list, true);
        layout();
        TextView small = (TextView) View.inflate(activity, R.layout.platform_base_layout_label_small_textview, null);
        int shown = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            // Labels that did not fit have zero width. Every label that is shown must share the
            // first label's top.
            if (label(i).getWidth() > 0) {
                shown++;
                assertEquals(label(0).getTop(), label(i).getTop());
            }
            // Padding and background are compared with the small label layout, so single-line mode
            // is expected to use small labels.
            assertEquals(small.getPaddingLeft(), label(i).getPaddingLeft());
            assertEquals(small.getPaddingTop(), label(i).getPaddingTop());
            assertEquals(R.drawable.btn_bule_white_bg_selector,
                    shadowOf(label(i).getBackground()).getCreatedFromResId());
        }
        assertTrue(shown > 0 && shown < list.size());
        // The view is expected to be exactly one label tall.
        assertEquals(label(0).getHeight(), view.getHeight());

        // Signing "alpha" is expected to switch its background to the blue selector. Signing after
        // setLabelData with two true flags is expected to keep the white one.
        view.setLabelDataSign(list, true, false, "alpha", SIGN_COLOR);
        assertEquals(R.drawable.btn_blue_blue_bg_selector, shadowOf(label(0).getBackground()).getCreatedFromResId());
        view.setLabelData(list, true, true);
        view.setLabelSign("alpha", SIGN_COLOR);
        assertEquals(R.drawable.btn_bule_white_bg_selector, shadowOf(label(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void signWordIsColouredWholeOrByCharacterAndRecommendedLabelsWhole() {
        List<LabelInfoBean> list = labels("apple", "banana", "kiwi");
        view.setLabelDataSign(list, "app", SIGN_COLOR);
        assertEquals("apple", label(0).getText().toString());
        // "apple" contains "app" whole, so its first three characters form one range. "banana" is
        // expected to get two single-character ranges, and "kiwi" none.
        assertEquals("0-3", colouredRanges(0));
        assertEquals("1-2 3-4", colouredRanges(1));
        assertEquals("", colouredRanges(2));
        // Labels with coloured text share one background colour, which differs from that of
        // unmarked labels.
        int marked = backgroundColor(0);
        int plain = backgroundColor(2);
        assertTrue(marked != plain);
        assertEquals(marked, backgroundColor(1));

        // setLabelSign recolours the current labels without new data. Every character of "kiwi" is
        // in "wik", so all four are coloured one by one, while "apple" loses both its colour and
        // its background.
        view.setLabelSign("wik", SIGN_COLOR);
        assertEquals("", colouredRanges(0));
        assertEquals("0-1 1-2 2-3 3-4", colouredRanges(2));
        assertEquals(plain, backgroundColor(0));

        // A recommended label is expected to be coloured whole (0-5 of "banana") and marked, even
        // though the sign word is null.
        list.get(1).IsRecommend = true;
        view.setLabelDataSign(list, false, true, null, SIGN_COLOR);
        assertEquals("0-5", colouredRanges(1));
        assertEquals(marked, backgroundColor(1));
        assertEquals("", colouredRanges(0));
    }

    @Test
    public void clickGivesTheLabelsIndexInTheDataList() {
        final List<Integer> clicked = new ArrayList<>();
        view.setLabelData(labels("a", "", "c"));
        view.setFlowOnItemClickListener(new FlowListView.FlowOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add(position);
            }
        });
        // The empty label is dropped, so the second child shows "c", whose index in the data list
        // is 2.
        label(1).performClick();
        assertEquals(List.of(2), clicked);
    }
}
