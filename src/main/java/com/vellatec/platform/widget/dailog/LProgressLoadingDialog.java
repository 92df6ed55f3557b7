/*
 * Keeps a single loading dialog in static fields. initProgressLoadingDialog creates and shows it
 * only when none exists, setText changes its message while it is open, and closeDialog dismisses
 * it and clears all three fields so the next init builds a fresh one.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biyao.imagecorp.R;
import com.vellatec.platform.spinkit.style.WanderingCubes;

public class LProgressLoadingDialog {

    public static ProgressDialog progressDialog;
    private static ProgressBar progress;
    private static TextView message;

    public static void initProgressLoadingDialog(Activity mActivity, String text) {
        // A call while a dialog is open is ignored, including its text, so setText must be used to
        // change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.show();// 显示该progressDialog，因为该regressDailog生成后，该提示对话框默认是不显示的
            // The layout replaces the default content after show, and the progress and message
            // views are looked up from it.
            progressDialog.setContentView(R.layout.platform_base_progress_loading_view);
            progress = progressDialog.findViewById(R.id.progress);
            message = progressDialog.findViewById(R.id.message);

            // Back presses cannot close it, so only closeDialog does.
            progressDialog.setCancelable(false);
            progress.setIndeterminateDrawable(new WanderingCubes());
            message.setText(text);
        }
    }

    public static void setText(String text) {
        // Null or empty text is ignored, and nothing happens when no dialog is open.
        if (message != null && !TextUtils.isEmpty(text)) {
            message.setText(text);
        }
    }

    public static void closeDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            progress = null;
            message = null;
        }
    }


}
