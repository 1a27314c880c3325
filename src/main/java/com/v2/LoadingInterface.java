/*
 * Controls the loading screen, which has a status message, a brand image, a view group and a retry
 * button. The constructor binds the views, sets the base background colour and hides retry.
 * showNetworkRetry switches between an error state that shows retry and a retrying state that
 * hides it. Tapping retry reloads presence from the conference URL and then switches to the
 * retrying state. showLoadingScreen shows or hides the whole screen.
 */
package com.v2;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlenor.webrtc.R;
import com.v2.util.Constants;

public class LoadingInterface {

    private Activity activity = null;
    ApplicationActivity applicationActivity = null;

    @BindView(R.id.bt_retry)
    Button btRetry;
    @BindView(R.id.easymeeting_brand_view)
    ImageView easymeeting_brandView;

    @BindView(R.id.loading_screen_include)
    ConstraintLayout loading_parent;
    @BindView(R.id.loading_view_group)
    Group loadingViewGroup;
    @BindView(R.id.txt_status_message)
    TextView txtLoadingMessage;

    public LoadingInterface(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException unless the activity is an ApplicationActivity.
        this.applicationActivity = (ApplicationActivity) activity;
        // Binding must come before the lines below, which touch the views; otherwise those fields
        // would still be null.
        ButterKnife.bind(this, activity);
        loading_parent.setBackgroundColor(activity.getResources().getColor(R.color.em_base_color));
        btRetry.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.bt_retry)
    public void retryLoading(){
        applicationActivity.getPresenceInterface().loadPresence(Constants.getConferenceUrl(activity));
        // The button hides and the message reads "retrying" while presence reloads, until the
        // error state is shown again.
        showNetworkRetry(false);
    }

    public void showNetworkRetry(boolean visible){
        if(visible) {
            btRetry.setVisibility(View.VISIBLE);
            loadingViewGroup.setVisibility(View.VISIBLE);
            txtLoadingMessage.setText(activity.getResources().getString(R.string.network_error));
        }else{
            btRetry.setVisibility(View.INVISIBLE);
            // The group stays visible in both states so the status message remains on screen.
            loadingViewGroup.setVisibility(View.VISIBLE);
            txtLoadingMessage.setText(activity.getResources().getString(R.string.network_retrying));
        }
    }

    public void showLoadingScreen(boolean visible){
        if (visible) {
            loadingViewGroup.setVisibility(View.VISIBLE);
            txtLoadingMessage.setVisibility(View.VISIBLE);
            easymeeting_brandView.setVisibility(View.VISIBLE);
        } else {
            loadingViewGroup.setVisibility(View.INVISIBLE);
            txtLoadingMessage.setVisibility(View.INVISIBLE);
            easymeeting_brandView.setVisibility(View.INVISIBLE);
        }
    }

    public void test(String msg){
        // The null check lets this run safely even after the views have been unbound.
        if(txtLoadingMessage != null)
            txtLoadingMessage.setText(msg);
    }
}
