/*
 * Looks up the activity's required layout view and assigns it into the activity's field, and
 * clears that field again on unbind.
 */
package com.v2;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class ApplicationActivity_ViewBinding implements Unbinder {
  private ApplicationActivity target;

  @UiThread
  public ApplicationActivity_ViewBinding(ApplicationActivity target) {
    // The single-argument form searches the window's decor view, so the whole window hierarchy is
    // covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplicationActivity_ViewBinding(ApplicationActivity target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplicationActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
