/*
 * Wires a ParticipantsViewHolder to its row layout: the constructor finds each required view by
 * id, casts it to the field's type and stores it on the target, then attaches click listeners that
 * call onh323buttonclicked and removeParticipant. unbind undoes this by nulling the fields and
 * detaching both listeners, and it may run only once.
 */
package com.ixlenor.webrtc.navigationdrawer.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.fontviews.IconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class ParticipantsViewHolder_ViewBinding implements Unbinder {
  private ParticipantsViewHolder target;

  /**
   * Keeps the h323 button so that unbind can detach its listener after the target's fields are
   * cleared.
   */
  private View view2131296388;

  /**
   * Keeps the end-call button for the same reason; a click on it calls removeParticipant.
   */
  private View view2131296354;

  public ParticipantsViewHolder_ViewBinding(final ParticipantsViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field text if the id is missing or the view has
    // another type, so a layout mismatch shows up here rather than as a later null.
    target.circleImageViewUser = Utils.findRequiredViewAsType(source, R.id.list_pp_user_image, "field 'circleImageViewUser'", CircleImageView.class);
    target.textViewUserName = Utils.findRequiredViewAsType(source, R.id.tvv_user_name, "field 'textViewUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_h323, "field 'mButtonh323' and method 'onh323buttonclicked'");
    target.mButtonh323 = Utils.castView(view, R.id.button_h323, "field 'mButtonh323'", IconTextView.class);
    view2131296388 = view;
    // The debouncing listener merges rapid repeat taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onh323buttonclicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_drawerendcall, "field 'mButtonDrawerEndCall' and method 'removeParticipant'");
    target.mButtonDrawerEndCall = Utils.castView(view, R.id.bt_drawerendcall, "field 'mButtonDrawerEndCall'", IconTextView.class);
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeParticipant();
      }
    });
    target.mButtonDisplayUser = Utils.findRequiredViewAsType(source, R.id.list_pp_user_image_button, "field 'mButtonDisplayUser'", Button.class);
    target.mTextviewprojectr = Utils.findRequiredViewAsType(source, R.id.list_pp_user_h323, "field 'mTextviewprojectr'", IconTextView.class);
    target.mEditText_h323 = Utils.findRequiredViewAsType(source, R.id.editText__h323, "field 'mEditText_h323'", EditText.class);
  }

  @Override
  public void unbind() {
    ParticipantsViewHolder target = this.target;
    // target is nulled at once, so a second unbind throws here before it reaches the view fields
    // it has already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImageViewUser = null;
    target.textViewUserName = null;
    target.mButtonh323 = null;
    target.mButtonDrawerEndCall = null;
    target.mButtonDisplayUser = null;
    target.mTextviewprojectr = null;
    target.mEditText_h323 = null;

    view2131296388.setOnClickListener(null);
    view2131296388 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
