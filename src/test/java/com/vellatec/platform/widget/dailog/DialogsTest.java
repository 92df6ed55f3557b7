/*
 * Robolectric tests of the static LDialog and LProgressLoadingDialog helpers, run against a real
 * Activity. Each test opens a dialog and finds its views by id through the static alertDialog or
 * progressDialog field. It then clicks buttons and checks texts, visibility and whether the dialog
 * is showing. Because the dialogs are held in static fields, tearDown closes both after every
 * test. Native graphics mode lets the loading test draw the dialog's window into a real bitmap.
 */
package com.vellatec.platform.widget.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biyao.imagecorp.R;
import com.vellatec.platform.spinkit.style.WanderingCubes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Both dialogs live in static fields. Closing them here stops one test's open dialog from
        // carrying into the next test.
        LDialog.closeLDialog();
        LProgressLoadingDialog.closeDialog();
    }

    private static TextView text(int id) {
        // Looks up views in whichever dialog LDialog opened last, so it is only valid after an
        // open call.
        return (TextView) LDialog.alertDialog.findViewById(id);
    }

    @Test
    public void messageDialogShowsGivenTextsOrDefaultsAndClosesOnEitherButton() {
        // The ok text "Go" and the body are expected as given. The empty and null arguments are
        // checked against the default cancel and title strings.
        LDialog.openMessageDialog("Go", "", null, "Body", null, activity);
        assertTrue(LDialog.alertDialog.isShowing());
        assertEquals("Go", text(R.id.okView).getText().toString());
        assertEquals(activity.getString(R.string.dialog_cancel), text(R.id.cancleView).getText().toString());
        assertEquals(activity.getString(R.string.dialog_title), text(R.id.dailog_title).getText().toString());
        assertEquals("Body", text(R.id.dailog_content).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.dailog_content).getVisibility());
        // No listener was passed, so clicking cancel is expected to dismiss the dialog.
        text(R.id.cancleView).performClick();
        assertFalse(LDialog.alertDialog.isShowing());

        // Two shorter overloads: in this one, ok closes the dialog. In the next, which takes only
        // a message, the cancel button is expected to be hidden.
        LDialog.openMessageDialog("Body", true, activity);
        text(R.id.okView).performClick();
        assertFalse(LDialog.alertDialog.isShowing());

        LDialog.openMessageDialog("Body", activity);
        assertEquals(View.GONE, text(R.id.cancleView).getVisibility());
    }

    @Test
    public void callersListenerGetsBothButtonsAndTheDialogStaysOpen() {
        final List<Integer> clicks = new ArrayList<>();
        // When the caller passes a listener, both buttons report to it by view id, in click order.
        // Neither click closes the dialog, so closing is left to closeLDialog.
        LDialog.openMessageDialog("Title", "Body", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v.getId());
            }
        }, activity);
        assertEquals("Title", text(R.id.dailog_title).getText().toString());
        text(R.id.okView).performClick();
        text(R.id.cancleView).performClick();
        assertEquals(Arrays.asList(R.id.okView, R.id.cancleView), clicks);
        assertTrue(LDialog.alertDialog.isShowing());
        LDialog.closeLDialog();
        assertFalse(LDialog.alertDialog.isShowing());
    }

    @Test
    public void inputDialogHandsTypedTextToListenerAndCloses() {
        final List<String> got = new ArrayList<>();
        LDialog.OnInputListener listener = new LDialog.OnInputListener() {
            @Override
            public void setDialogContent(String dailogContent) {
                got.add(dailogContent);
            }
        };
        // The input field is expected to be visible in this mode. Ok passes the typed text to the
        // listener and closes the dialog.
        LDialog.openInPutMessageDialog("Name", listener, activity);
        EditText input = (EditText) LDialog.alertDialog.findViewById(R.id.dailog_input_content);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("hello");
        text(R.id.okView).performClick();
        assertFalse(LDialog.alertDialog.isShowing());

        // The reopened dialog's field is expected to be empty, so the second ok delivers "". That
        // gives the expected list ["hello", ""].
        LDialog.openInPutMessageDialog("Name", listener, activity);
        text(R.id.okView).performClick();
        assertEquals(Arrays.asList("hello", ""), got);
    }

    @Test
    public void imageDialogShowsTheGivenImage() {
        LDialog.openImageDialog("Picture", android.R.drawable.ic_dialog_info, activity);
        ImageView image = (ImageView) LDialog.alertDialog.findViewById(R.id.dailog_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The shadow records which resource id the ImageView's drawable was built from. This check
        // confirms that the id given to openImageDialog is the one shown.
        assertEquals(android.R.drawable.ic_dialog_info, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadingDialogShowsSpinnerKeepsFirstMessageAndIsRebuiltAfterClose() {
        LProgressLoadingDialog.initProgressLoadingDialog(activity, "Loading");
        // Runs any work posted to the main looper before the dialog's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = LProgressLoadingDialog.progressDialog;
        TextView message = (TextView) dialog.findViewById(R.id.message);
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        assertTrue(progress.getIndeterminateDrawable() instanceof WanderingCubes);
        // Robolectric draws no frames: draw one, as the system does once the window shows.
        View decor = dialog.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // isRunning reports the state of the WanderingCubes animator, so this checks that the
        // spinner was started once the window had been drawn.
        assertTrue(((Animatable) progress.getIndeterminateDrawable()).isRunning());
        // A back press is expected to leave the loading dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A second init while the dialog is showing is expected to reuse the same instance and
        // keep the first message, "Loading".
        LProgressLoadingDialog.initProgressLoadingDialog(activity, "Other");
        assertSame(dialog, LProgressLoadingDialog.progressDialog);
        assertEquals("Loading", message.getText().toString());
        LProgressLoadingDialog.setText("Saving");
        // An empty text is expected to be ignored, so "Saving" stays.
        LProgressLoadingDialog.setText("");
        assertEquals("Saving", message.getText().toString());

        LProgressLoadingDialog.closeDialog();
        assertFalse(dialog.isShowing());
        // After closeDialog, init is expected to build a new dialog instead of reusing the closed
        // one.
        LProgressLoadingDialog.initProgressLoadingDialog(activity, "Again");
        assertNotSame(dialog, LProgressLoadingDialog.progressDialog);
    }
}
