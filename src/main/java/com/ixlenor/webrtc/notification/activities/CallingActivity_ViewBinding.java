/*
 * Binds the calling screen's status text and three buttons to fields of a CallingActivity, and
 * routes each button's click to an activity method (mute, accept, cancel). The constructor looks
 * up each view by resource id through ButterKnife's Utils, which throws if a required view is
 * missing or has the wrong type, and keeps the clicked views so unbind can detach them later.
 * unbind may run once: it nulls the stored target, the activity's view fields and the click
 * listeners, and a second call throws.
 */
package com.ixlenor.webrtc.notification.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.fontviews.IconButtonView;

public class CallingActivity_ViewBinding implements Unbinder {
  private CallingActivity target;

  private View view7f090067;

  private View view7f09005d;

  private View view7f090061;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the lookups below fail.
   */
  public CallingActivity_ViewBinding(CallingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallingActivity_ViewBinding(final CallingActivity target, View source) {
    this.target = target;

    View view;
    target.txtCallingStatus = Utils.findRequiredViewAsType(source, R.id.callingTextView, "field 'txtCallingStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_muteRoom, "field 'btMute' and method 'onMicClicked'");
    target.btMute = Utils.castView(view, R.id.bt_muteRoom, "field 'btMute'", IconButtonView.class);
    view7f090067 = view;
    // ButterKnife's debouncing listener drops a click that arrives in quick succession after
    // another, so one tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_acceptInvitation, "field 'btAcceptInvitation' and method 'acceptInvitation'");
    target.btAcceptInvitation = Utils.castView(view, R.id.bt_acceptInvitation, "field 'btAcceptInvitation'", TextView.class);
    view7f09005d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptInvitation();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancelInvitation, "field 'btRejectcall' and method 'cancelInvitation'");
    target.btRejectcall = Utils.castView(view, R.id.bt_cancelInvitation, "field 'btRejectcall'", TextView.class);
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelInvitation();
      }
    });
  }

  @Override
  public void unbind() {
    CallingActivity target = this.target;
    // The target is nulled on the first unbind, so this guard makes a repeated unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCallingStatus = null;
    target.btMute = null;
    target.btAcceptInvitation = null;
    target.btRejectcall = null;

    // Removing the listeners drops the views' references to the activity held through the
    // anonymous listener classes.
    view7f090067.setOnClickListener(null);
    view7f090067 = null;
    view7f09005d.setOnClickListener(null);
    view7f09005d = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
  }
}
