/*
 * Finds the preview group and the zoom renderer in the given source view and assigns them into the
 * target's fields. Unbind nulls those fields and throws if it is called a second time.
 */
package com.v2;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

import org.webrtc.SurfaceViewRenderer;

public class CameraPreviewInterface_ViewBinding implements Unbinder {
  private CameraPreviewInterface target;

  @UiThread
  public CameraPreviewInterface_ViewBinding(CameraPreviewInterface target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has the wrong type, so a layout
    // without these ids fails at bind time.
    target.previewGroup = Utils.findRequiredViewAsType(source, R.id.preview_group, "field 'previewGroup'", Group.class);
    target.camZoomPreview = Utils.findRequiredViewAsType(source, R.id.cameraZoomPreview, "field 'camZoomPreview'", SurfaceViewRenderer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraPreviewInterface target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewGroup = null;
    target.camZoomPreview = null;
  }
}
