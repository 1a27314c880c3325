/*
 * Looks up the loading screen's views in the source view and assigns them into the
 * LoadingInterface fields. It also wires the retry button's click to retryLoading. The retry view
 * is kept here as well, so unbind can remove its listener after clearing the target's fields. A
 * second unbind throws.
 */
package com.v2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class LoadingInterface_ViewBinding implements Unbinder {
  private LoadingInterface target;

  private View btRetryView;

  @UiThread
  public LoadingInterface_ViewBinding(LoadingInterface target, View source) {
    this.target = target;

    target.loading_parent = Utils.findRequiredViewAsType(source, R.id.loading_screen_include, "field 'loading_parent'", ConstraintLayout.class);
    target.loadingViewGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingViewGroup'", Group.class);
    View view;
    // The button is fetched as a plain View first because it serves both the field and the click
    // listener, and the description names both for error messages.
    view = Utils.findRequiredView(source, R.id.bt_retry, "field 'btRetry' and method 'retryLoading'");
    target.btRetry = Utils.castView(view, R.id.bt_retry, "field 'btRetry'", Button.class);
    btRetryView = view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after an earlier one, so a
    // burst of taps calls retryLoading only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryLoading();
      }
    });
    target.easymeeting_brandView = Utils.findRequiredViewAsType(source, R.id.easymeeting_brand_view, "field 'easymeeting_brandView'", ImageView.class);
    target.txtLoadingMessage = Utils.findRequiredViewAsType(source, R.id.txt_status_message, "field 'txtLoadingMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingInterface target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_parent = null;
    target.loadingViewGroup = null;
    target.btRetry = null;
    target.easymeeting_brandView = null;
    target.txtLoadingMessage = null;

    // Removing the listener stops any later click from reaching a target whose fields are now
    // null.
    btRetryView.setOnClickListener(null);
    btRetryView = null;
  }
}
