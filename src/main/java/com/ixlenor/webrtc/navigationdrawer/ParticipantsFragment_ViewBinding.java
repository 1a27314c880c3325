/*
 * Links ParticipantsFragment's RecyclerView field to the rv_participants view when
 * ButterKnife.bind runs, and sets that field back to null on unbind.
 */
package com.ixlenor.webrtc.navigationdrawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class ParticipantsFragment_ViewBinding implements Unbinder {
  private ParticipantsFragment target;

  public ParticipantsFragment_ViewBinding(ParticipantsFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or it is not a RecyclerView.
    target.recyclerViewParticipants = Utils.findRequiredViewAsType(source, R.id.rv_participants, "field 'recyclerViewParticipants'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ParticipantsFragment target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewParticipants = null;
  }
}
