/*
 * Looks up MeetingRoomNew's views by id in a source view and stores them in the activity's fields.
 * It then attaches listeners that call the activity's preview, preview-hide, share and touch
 * handlers. The constructor fills the fields before the activity uses them. unbind reverses that
 * work: it nulls the same fields and detaches the four listeners, whose views this object keeps in
 * its own fields for that purpose. Both run on the UI thread.
 */
package com.ixlenor.webrtc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.webrtc.SurfaceViewRenderer;

/**
 * Binds MeetingRoomNew's videos, drawer and buttons, and routes the preview, preview-hide and
 * share clicks and the touches on the meeting view to their handlers. unbind may run once only; a
 * second call throws IllegalStateException.
 */
public class MeetingRoomNew_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. It is set to null once unbind has run, and the null check in
   * unbind depends on that.
   */
  private MeetingRoomNew target;

  /**
   * The previewM view, kept only so unbind can remove its click listener. The three fields below
   * do the same for preview_hide_button, iv_sharelink and the meeting root view.
   */
  private View view7f090263;

  private View view7f090264;

  private View view7f090221;

  private View view7f090260;

  @UiThread
  public MeetingRoomNew_ViewBinding(MeetingRoomNew target) {
    // With no source view given, ids are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in field order. A missing or mistyped view throws at that point, so the fields
   * after it are never set.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public MeetingRoomNew_ViewBinding(final MeetingRoomNew target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has another type.
    target.fullscreen_video_view = Utils.findRequiredViewAsType(source, R.id.fullscreen_video_view, "field 'fullscreen_video_view'", SurfaceViewRenderer.class);
    // previewM is both a field and a click target. It is found once as a plain View and then cast,
    // so the field and the listener share the same object.
    view = Utils.findRequiredView(source, R.id.previewM, "field 'previewRender' and method 'onPreviewClicked'");
    target.previewRender = Utils.castView(view, R.id.previewM, "field 'previewRender'", SurfaceViewRenderer.class);
    view7f090263 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main loop
    // runs the re-enable it posts. A quick double tap therefore calls onPreviewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClicked();
      }
    });
    target.contentViewer = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentViewer'", ImageView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_bottomview, "field 'mBottomNavigationView'", BottomNavigationView.class);
    target.mtextviewuserpictext = Utils.findRequiredViewAsType(source, R.id.civ_profile_image_textview, "field 'mtextviewuserpictext'", TextView.class);
    target.mcircleImageView = Utils.findRequiredViewAsType(source, R.id.civ_profile_image, "field 'mcircleImageView'", CircleImageView.class);
    target.mtextviewroomnumber = Utils.findRequiredViewAsType(source, R.id.tv_user_room_number, "field 'mtextviewroomnumber'", TextView.class);
    target.mtextviewusername = Utils.findRequiredViewAsType(source, R.id.tv_user_name_drawer, "field 'mtextviewusername'", TextView.class);
    // Same pattern as previewM: one lookup serves both the Button field and the hide handler.
    view = Utils.findRequiredView(source, R.id.preview_hide_button, "field 'mPreview_hide_button' and method 'onPreviewHideButtonClicked'");
    target.mPreview_hide_button = Utils.castView(view, R.id.preview_hide_button, "field 'mPreview_hide_button'", Button.class);
    view7f090264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewHideButtonClicked();
      }
    });
    // iv_sharelink has no field in the activity. It is looked up only so the share handler can be
    // attached.
    view = Utils.findRequiredView(source, R.id.iv_sharelink, "method 'onShareButtonClicked'");
    view7f090221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
    // The root view also has no field. Every touch on it is passed, with its view and event, to
    // the activity's onTouch.
    view = Utils.findRequiredView(source, R.id.constraint_layout_meeting_root_view, "method 'onTouch'");
    view7f090260 = view;
    // The handler's return value tells the view whether the touch was consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work. A second
    // unbind then sees null and throws at the check below.
    MeetingRoomNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any use of the activity's view fields after unbind sees null.
    target.fullscreen_video_view = null;
    target.previewRender = null;
    target.contentViewer = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mBottomNavigationView = null;
    target.mtextviewuserpictext = null;
    target.mcircleImageView = null;
    target.mtextviewroomnumber = null;
    target.mtextviewusername = null;
    target.mPreview_hide_button = null;

    // Listeners are removed so these views stop holding the activity.
    view7f090263.setOnClickListener(null);
    view7f090263 = null;
    view7f090264.setOnClickListener(null);
    view7f090264 = null;
    view7f090221.setOnClickListener(null);
    view7f090221 = null;
    view7f090260.setOnTouchListener(null);
    view7f090260 = null;
  }
}
