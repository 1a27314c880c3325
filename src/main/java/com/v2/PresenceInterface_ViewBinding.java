/*
 * Generated ButterKnife binding for PresenceInterface. The constructor finds the web view and the
 * brand image under the root view and throws if either is missing or has another type. unbind
 * clears both fields once and throws if called again.
 */
package com.v2;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class PresenceInterface_ViewBinding implements Unbinder {
  private PresenceInterface target;

  public PresenceInterface_ViewBinding(PresenceInterface target, View source) {
    this.target = target;

    target.presenceView = Utils.findRequiredViewAsType(source, R.id.presence_view, "field 'presenceView'", WebView.class);
    target.gifImage = Utils.findRequiredViewAsType(source, R.id.easymeeting_brand_view, "field 'gifImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    PresenceInterface target = this.target;
    // The target is cleared before the fields, so any later unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.presenceView = null;
    target.gifImage = null;
  }
}
