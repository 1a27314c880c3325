/*
 * Shows a two-button confirmation dialog with a heading and content in the app font, and reports
 * each button click to a listener together with a type code chosen by the caller, such as
 * TYPE_EXIT_MEETING or TYPE_END_MEETING. One instance holds at most one dialog: the first
 * createDialog call builds and shows it, and later calls return that same dialog.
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

public class CustomDialog {

    OnDialogButtonEvents mEvents = null;
    private Dialog mDialog = null;

    public static final int TYPE_EXIT_MEETING    = 100;
    public static final int TYPE_END_MEETING     = 101;
    public static final int TYPE_OTHER_DIALOG    = 102;

    public CustomDialog(OnDialogButtonEvents listener){
        mEvents = listener;
    }

    public Dialog createDialog(final Context context, int layout, String heading, String content, final int TYPE){

        // A repeat call returns the cached dialog without applying the new layout, text or type,
        // and without showing it again.
        if(mDialog != null){
            return mDialog;
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(layout);

        TextView txtContent = mDialog.findViewById(R.id.txt_end_meeting_content);
        txtContent.setTypeface(ConstantsApp.FONT_APPLICATION);
        txtContent.setText(content);

        TextView txtHeading = mDialog.findViewById(R.id.txt_end_meeting_heading);
        txtHeading.setTypeface(ConstantsApp.FONT_APPLICATION);
        txtHeading.setText(heading);

        Button btOk = mDialog.findViewById(R.id.bt_yes);
        btOk.setTypeface(ConstantsApp.FONT_APPLICATION);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes dismisses before notifying, while no leaves the dialog open for the listener
                // to handle.
                mDialog.dismiss();
                mEvents.onDialogButtonClicked(v, TYPE);
            }
        });

        Button btNo =  mDialog.findViewById(R.id.bt_no);
        btNo.setTypeface(ConstantsApp.FONT_APPLICATION);
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEvents.onDialogButtonClicked(view, TYPE);
            }
        });

        // Unlike the OK-only AlertDialog helper, this method shows the dialog itself.
        mDialog.show();
        return mDialog;
    }

    public interface OnDialogButtonEvents{
        void onDialogButtonClicked(View view, int type);
    }
}
