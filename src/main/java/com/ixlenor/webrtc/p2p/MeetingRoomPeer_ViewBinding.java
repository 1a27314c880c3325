/*
 * Looks up MeetingRoomPeer's drawer, four video renderers, profile and status views by id and
 * stores them in the activity's fields. It also attaches the touch and click listeners that call
 * the activity's handlers. The three views that carry listeners are kept in this object's own
 * fields, so unbind can detach them after nulling the activity's fields. Both steps run on the UI
 * thread.
 */
package com.ixlenor.webrtc.p2p;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixlenor.webrtc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.webrtc.SurfaceViewRenderer;

/**
 * Binds MeetingRoomPeer's four videos, drawer and status, and routes the preview and share clicks
 * and the touches on the video layout to their handlers. unbind may run once only; a second call
 * throws IllegalStateException.
 */
public class MeetingRoomPeer_ViewBinding implements Unbinder {
  /**
   * Activity being bound. A null value marks bindings as cleared and makes a later unbind throw.
   */
  private MeetingRoomPeer target;

  /**
   * The layout view holding the touch listener. Together with the two fields below, for
   * img_preview and iv_sharelink, these are the views whose listeners unbind removes.
   */
  private View view7f09012a;

  private View view7f090272;

  private View view7f090221;

  @UiThread
  public MeetingRoomPeer_ViewBinding(MeetingRoomPeer target) {
    // With no source view given, ids are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public MeetingRoomPeer_ViewBinding(final MeetingRoomPeer target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has another type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_bottomview, "field 'mBottomNavigationView'", BottomNavigationView.class);
    // The four renderers are fetched in order from video_1 to video_4. Each must be a
    // SurfaceViewRenderer or the type check throws.
    target.video_one = Utils.findRequiredViewAsType(source, R.id.video_1, "field 'video_one'", SurfaceViewRenderer.class);
    target.video_two = Utils.findRequiredViewAsType(source, R.id.video_2, "field 'video_two'", SurfaceViewRenderer.class);
    target.video_three = Utils.findRequiredViewAsType(source, R.id.video_3, "field 'video_three'", SurfaceViewRenderer.class);
    target.video_four = Utils.findRequiredViewAsType(source, R.id.video_4, "field 'video_four'", SurfaceViewRenderer.class);
    // layout is both a field and the touch target. It is found once as a View and cast, so the
    // same object gets the listener.
    view = Utils.findRequiredView(source, R.id.layout, "field 'layout' and method 'onTouch'");
    target.layout = Utils.castView(view, R.id.layout, "field 'layout'", ConstraintLayout.class);
    view7f09012a = view;
    // The handler's return value tells the view whether the touch was consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.mtextviewusername = Utils.findRequiredViewAsType(source, R.id.tv_user_name_drawer, "field 'mtextviewusername'", TextView.class);
    target.mtextviewuserpictext = Utils.findRequiredViewAsType(source, R.id.civ_profile_image_textview, "field 'mtextviewuserpictext'", TextView.class);
    target.mtextviewroomnumber = Utils.findRequiredViewAsType(source, R.id.tv_user_room_number, "field 'mtextviewroomnumber'", TextView.class);
    target.mcircleImageView = Utils.findRequiredViewAsType(source, R.id.civ_profile_image, "field 'mcircleImageView'", CircleImageView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
    // img_preview has no field; only its click is routed. The debouncing listener ignores repeat
    // clicks on any debounced view until the main loop re-enables them.
    view = Utils.findRequiredView(source, R.id.img_preview, "method 'onPreviewClicked'");
    view7f090272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClicked();
      }
    });
    // iv_sharelink is looked up only to attach the share handler. It shares the debouncing rule
    // above.
    view = Utils.findRequiredView(source, R.id.iv_sharelink, "method 'onShareButtonClicked'");
    view7f090221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and cleared first, so a second unbind finds null and throws.
    MeetingRoomPeer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields read null, so code using them after unbind must check
    // for that.
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mBottomNavigationView = null;
    target.video_one = null;
    target.video_two = null;
    target.video_three = null;
    target.video_four = null;
    target.layout = null;
    target.mtextviewusername = null;
    target.mtextviewuserpictext = null;
    target.mtextviewroomnumber = null;
    target.mcircleImageView = null;
    target.txtStatus = null;

    // Listeners are removed so these views stop holding the activity.
    view7f09012a.setOnTouchListener(null);
    view7f09012a = null;
    view7f090272.setOnClickListener(null);
    view7f090272 = null;
    view7f090221.setOnClickListener(null);
    view7f090221 = null;
  }
}
