/*
 * Builds an untitled dialog from a given layout, fills its heading and content text in the app
 * font, and sends the OK button's clicks to the listener given at construction. The caller gets
 * the dialog back unshown and decides when to show or dismiss it.
 */
package com.ixlenor.webrtc.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;

public class AlertDialog {

    OnAlertDialogButtonEvents mEvents = null;

    public AlertDialog(OnAlertDialogButtonEvents listener){
        mEvents = listener;
    }

    /**
     * The layout must contain the heading, content and OK view ids looked up below.
     */
    public Dialog createDialog(Context context, int layout, String heading, String content){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);

        TextView txtContent = dialog.findViewById(R.id.txt_end_meeting_content);
        txtContent.setTypeface(ConstantsApp.FONT_APPLICATION);
        txtContent.setText(content);

        TextView txtHeading = dialog.findViewById(R.id.txt_end_meeting_heading);
        txtHeading.setTypeface(ConstantsApp.FONT_APPLICATION);
        txtHeading.setText(heading);

        Button btOk = dialog.findViewById(R.id.bt_Ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the listener receives the clicked view and
                // handles closing.
                mEvents.onAlertDialogButtonClicked(v);
            }
        });


        return dialog;
    }

    public interface OnAlertDialogButtonEvents{
        void onAlertDialogButtonClicked(View view);
    }
}
