/*
 * Fills PresenceActivity's four view fields from the layout by id and sets them back to null in
 * unbind. It attaches no listeners.
 */
package com.ixlenor.webrtc;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.fontviews.EMBrandTextView;
import com.ixlenor.webrtc.fontviews.EMMainFontTextView;
import com.ixlenor.webrtc.fontviews.IconTextView;

/**
 * Lookups happen in the constructor on the UI thread. Clearing target in unbind makes a second
 * unbind throw IllegalStateException.
 */
public class PresenceActivity_ViewBinding implements Unbinder {
  private PresenceActivity target;

  @UiThread
  public PresenceActivity_ViewBinding(PresenceActivity target) {
    // Without a source view, ids are resolved against the window's decor view. The content view
    // must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PresenceActivity_ViewBinding(PresenceActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, leaving the later
    // fields unset.
    target.mConstraintLayout_Presence = Utils.findRequiredViewAsType(source, R.id.constraintlayout_presence, "field 'mConstraintLayout_Presence'", ConstraintLayout.class);
    target.btRetry = Utils.findRequiredViewAsType(source, R.id.bt_retry, "field 'btRetry'", IconTextView.class);
    target.txtEmBrand = Utils.findRequiredViewAsType(source, R.id.txt_emBrand, "field 'txtEmBrand'", EMBrandTextView.class);
    target.txtErrMsg = Utils.findRequiredViewAsType(source, R.id.txt_msgs, "field 'txtErrMsg'", EMMainFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConstraintLayout_Presence = null;
    target.btRetry = null;
    target.txtEmBrand = null;
    target.txtErrMsg = null;
  }
}
