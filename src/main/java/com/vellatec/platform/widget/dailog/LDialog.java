/*
 * Builds and shows a one-off message, text-input or image dialog from a single layout, and every
 * shorter overload forwards to the nine-argument openMessageDialog with nulls, zero or a fixed
 * cancel flag. The last dialog opened is kept in the static alertDialog, which closeLDialog
 * dismisses, and opening another replaces that reference without closing the earlier dialog. Input
 * mode is chosen by passing a non-null inputListener. A caller-supplied OnClickListener replaces
 * the built-in button handling for both buttons, and nothing here dismisses the dialog in that
 * case.
 */
package com.vellatec.platform.widget.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biyao.imagecorp.R;

public class LDialog {

    /**
     * Holds only the most recently opened dialog, and each openMessageDialog call overwrites it.
     */
    public static Dialog alertDialog = null;

    /**
     * Null or empty okName, cancleName or title keep the layout's own text, an imageId of zero or
     * less hides the image, and isHasCancel false hides the cancel button.
     */
    public static void openMessageDialog(String okName,
                                         String cancleName,
                                         String title,
                                         String content,
                                         final OnClickListener onKeyListener,
                                         boolean isHasCancel, final OnInputListener inputListener, int imageId, Activity mActivity) {

        View mainView = View.inflate(mActivity, R.layout.platform_base_dialog_layout, null);
        alertDialog = new Dialog(mActivity, R.style.common_dialog);
        alertDialog.setCancelable(true);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 无状态栏
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setContentView(mainView);
        // The dialog spans the full width and is as tall as its content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // These lookups succeed only because the content view was set on the window above.
        final TextView okView = alertDialog.findViewById(R.id.okView);
        TextView cancleView = alertDialog.findViewById(R.id.cancleView);
        TextView dailog_title = alertDialog.findViewById(R.id.dailog_title);
        TextView dailog_content = alertDialog.findViewById(R.id.dailog_content);
        final EditText dailog_input_content = alertDialog.findViewById(R.id.dailog_input_content);
        ImageView dailog_image_view = alertDialog.findViewById(R.id.dailog_image_view);

        // Default handling when no onKeyListener is given. OK passes the typed text to
        // inputListener and both buttons close this dialog, even after another one opened.
        final Dialog dialog = alertDialog;
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.okView:
                        String inputContent = dailog_input_content.getText().toString();
                        if (inputListener != null) {
                            inputListener.setDialogContent(inputContent);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.cancleView:
                        dialog.dismiss();
                        break;
                }
            }
        };

        // A custom listener receives clicks from both buttons and has to tell them apart by the
        // view id.
        if (onKeyListener != null) {
            okView.setOnClickListener(onKeyListener);
        } else {
            okView.setOnClickListener(onClickListener);
        }
        if (inputListener != null) {
            dailog_content.setVisibility(View.GONE);
            dailog_input_content.setVisibility(View.VISIBLE);
        } else {
            dailog_content.setVisibility(View.VISIBLE);
            dailog_input_content.setVisibility(View.GONE);
        }
        // Lets a long message scroll inside its text view instead of stretching the dialog.
        dailog_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (okName != null && !okName.equals("")) {
            okView.setText(okName);
        }
        if (cancleName != null && !cancleName.equals("")) {
            cancleView.setText(cancleName);
        }
        if (title != null && !title.equals("")) {
            dailog_title.setText(title);
        }

        // This overrides the visibility chosen above, so passing both an inputListener and
        // non-empty content shows the message and the input field together, while empty content
        // hides the message in every mode.
        if (content != null && !content.equals("")) {
            dailog_content.setVisibility(View.VISIBLE);
            dailog_content.setText(content);
        } else {
            dailog_content.setVisibility(View.GONE);
        }

        if (imageId > 0) {
            dailog_image_view.setVisibility(View.VISIBLE);
            dailog_image_view.setImageResource(imageId);
        } else {
            dailog_image_view.setVisibility(View.GONE);
        }
        // The cancel button only gets a listener when it is shown, using the same
        // custom-or-default choice as OK.
        if (isHasCancel) {
            cancleView.setVisibility(View.VISIBLE);
            if (onKeyListener != null) {
                cancleView.setOnClickListener(onKeyListener);
            } else {
                cancleView.setOnClickListener(onClickListener);
            }
        } else {
            cancleView.setVisibility(View.GONE);
        }
        alertDialog.show();
    }

    /**
     * Dismisses only the dialog in alertDialog, and the reference is kept afterwards.
     */
    public static void closeLDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

    }

    /**
     * Message with default buttons, where isHasCancel decides whether the cancel button appears.
     */
    public static void openMessageDialog(String content, boolean isHasCancel, Activity mActivity) {
        openMessageDialog(null, null, null, content, null, isHasCancel, null, 0, mActivity);

    }

    /**
     * Message with the cancel button shown and both buttons routed to onKeyListener.
     */
    public static void openMessageDialog(String content, OnClickListener onKeyListener, Activity mActivity) {
        openMessageDialog(null, null, null, content, onKeyListener, true, null, 0, mActivity);
    }

    /**
     * Message with only the OK button, which just closes the dialog.
     */
    public static void openMessageDialog(String content, Activity mActivity) {
        openMessageDialog(null, null, null, content, null, false, null, 0, mActivity);
    }

    public static void openMessageDialog(String title,
                                         String content,
                                         final OnClickListener onKeyListener, Activity mActivity) {
        openMessageDialog(null, null, title, content, onKeyListener, true, null, 0, mActivity);
    }

    public static void openMessageDialog(String okName,
                                         String cancleName,
                                         String title,
                                         String content,
                                         final OnClickListener onKeyListener, Activity mActivity) {
        openMessageDialog(okName, cancleName, title, content, onKeyListener, true, null, 0, mActivity);
    }

    /**
     * Input dialog where the title is the prompt, the message is hidden because content is null,
     * and only OK is shown.
     */
    public static void openInPutMessageDialog(String inputTitle, OnInputListener inputListener, Activity mActivity) {
        openMessageDialog(null, null, inputTitle, null, null, false, inputListener, 0, mActivity);
    }

    /**
     * Image dialog with a title, no message and only OK.
     */
    public static void openImageDialog(String inputTitle, int imageId, Activity mActivity) {
        openMessageDialog(null, null, inputTitle, null, null, false, null, imageId, mActivity);
    }

    /**
     * 输入dialog的获取输入的内容回调接口
     */
    public interface OnInputListener {
        /**
         * Called with the typed text when OK is pressed, and only under the default button
         * handling.
         */
        public void setDialogContent(String dailogContent);
    }


}
