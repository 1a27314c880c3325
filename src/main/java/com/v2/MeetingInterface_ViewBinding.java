/*
 * Assigns the five MeetingInterface view fields by id from a source view, and clears them again in
 * unbind. Utils.findRequiredViewAsType throws if a view is missing or has the wrong type. unbind
 * can run only once per binding.
 */
package com.v2;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

import org.webrtc.SurfaceViewRenderer;

public class MeetingInterface_ViewBinding implements Unbinder {
  private MeetingInterface target;

  public MeetingInterface_ViewBinding(MeetingInterface target, View source) {
    this.target = target;

    target.parent_view = Utils.findRequiredViewAsType(source, R.id.meeting_room_include, "field 'parent_view'", ConstraintLayout.class);
    target.meeting_room_group = Utils.findRequiredViewAsType(source, R.id.meeting_view_group, "field 'meeting_room_group'", Group.class);
    target.remoteVideo = Utils.findRequiredViewAsType(source, R.id.remote_video, "field 'remoteVideo'", SurfaceViewRenderer.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SurfaceViewRenderer.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MeetingInterface target = this.target;
    // target is nulled right after this check, which is how a second unbind is detected and
    // rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent_view = null;
    target.meeting_room_group = null;
    target.remoteVideo = null;
    target.preview = null;
    target.contentView = null;
  }
}
