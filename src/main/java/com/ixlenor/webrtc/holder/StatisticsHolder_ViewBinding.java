/*
 * Connects a StatisticsHolder to the views under a root view. The constructor looks up each view
 * by id, assigns it to the matching holder field, and installs click listeners that forward to the
 * holder's two handler methods. ButterKnife.bind in StatisticsHolder creates this class, passing
 * the dialog's decor view as the root. unbind undoes all of this by clearing the fields, removing
 * the listeners and dropping the target, and it may run only once.
 */
package com.ixlenor.webrtc.holder;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlenor.webrtc.R;

public class StatisticsHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the binding as already cleared.
   */
  private StatisticsHolder target;

  /**
   * Kept so that unbind can detach the listener set here, since the holder has no field for this
   * button.
   */
  private View closeButtonView;

  private View outgoingTextView;

  /**
   * Every lookup is required, so a layout lacking any of these ids makes the constructor throw an
   * IllegalStateException, and the fields after that lookup stay unassigned.
   */
  public StatisticsHolder_ViewBinding(final StatisticsHolder target, View source) {
    this.target = target;

    View view;
    // The quoted text only labels the error if the id is missing or its view is not a TextView.
    // These ids must stay in step with the @BindView annotations in StatisticsHolder by hand.
    target.mTextview_outgoing_audio_packets_sent = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_packets_sent_value, "field 'mTextview_outgoing_audio_packets_sent'", TextView.class);
    target.mTextview_outgoing_audio_packets_lost = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_packets_lost_value, "field 'mTextview_outgoing_audio_packets_lost'", TextView.class);
    target.mTextview_outgoing_audio_percentage_lost = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_percentage_lost_value, "field 'mTextview_outgoing_audio_percentage_lost'", TextView.class);
    target.mTextview_outgoing_audio_recent_packets_lost = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_recent_packets_lost_value, "field 'mTextview_outgoing_audio_recent_packets_lost'", TextView.class);
    target.mTextview_outgoing_audio_bitrate = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_bitrate_value, "field 'mTextview_outgoing_audio_bitrate'", TextView.class);
    target.mTextview_outgoing_audio_codec_value = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_audio_codec_value, "field 'mTextview_outgoing_audio_codec_value'", TextView.class);
    target.mTextview_outgoing_video_configured_bitrate = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_configured_bitrate_value, "field 'mTextview_outgoing_video_configured_bitrate'", TextView.class);
    target.mTextview_outgoing_video_packets_sent = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_packets_sent_value, "field 'mTextview_outgoing_video_packets_sent'", TextView.class);
    target.mTextview_outgoing_video_bitrate = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_bitrate_value, "field 'mTextview_outgoing_video_bitrate'", TextView.class);
    target.mTextview_outgoing_video_resolution = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_resolution_value, "field 'mTextview_outgoing_video_resolution'", TextView.class);
    target.mTextview_outgoing_video_codec = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_codec_value, "field 'mTextview_outgoing_video_codec'", TextView.class);
    target.mTextview_outgoing_video_nack = Utils.findRequiredViewAsType(source, R.id.textView_outgoing_video_nack_pli_value, "field 'mTextview_outgoing_video_nack'", TextView.class);
    target.mTextview_incoming_audio_packets_received = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_packets_received_value, "field 'mTextview_incoming_audio_packets_received'", TextView.class);
    target.mTextview_incoming_audio_packets_lost = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_packets_lost_value, "field 'mTextview_incoming_audio_packets_lost'", TextView.class);
    target.mTextview_incoming_audio_percentage_lost = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_percentage_lost_value, "field 'mTextview_incoming_audio_percentage_lost'", TextView.class);
    target.mTextview_incoming_audio_recent_percentage_lost = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_recent_percentage_lost_value, "field 'mTextview_incoming_audio_recent_percentage_lost'", TextView.class);
    target.mTextview_incoming_audio_bitrate = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_bitrate_value, "field 'mTextview_incoming_audio_bitrate'", TextView.class);
    target.mTextview_incoming_audio_codec = Utils.findRequiredViewAsType(source, R.id.textView_incoming_audio_codec_value, "field 'mTextview_incoming_audio_codec'", TextView.class);
    target.mTextview_incoming_video_packets_received = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_packets_received_value, "field 'mTextview_incoming_video_packets_received'", TextView.class);
    target.mTextview_incoming_video_packets_lost = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_packets_lost_value, "field 'mTextview_incoming_video_packets_lost'", TextView.class);
    target.mTextview_incoming_video_percentage_lost = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_percentage_lost_value, "field 'mTextview_incoming_video_percentage_lost'", TextView.class);
    target.mTextview_incoming_video_recent_percentage_lost = Utils.findRequiredViewAsType(source, R.id.textView__incoming_video_recent_percentage_lost_value, "field 'mTextview_incoming_video_recent_percentage_lost'", TextView.class);
    target.mTextview_incoming_video_bitrate = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_bitrate_value, "field 'mTextview_incoming_video_bitrate'", TextView.class);
    target.mTextview_incoming_video_resolution = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_resolution_value, "field 'mTextview_incoming_video_resolution'", TextView.class);
    target.mTextview_incoming_video_decode_delay = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_decode_delay_value, "field 'mTextview_incoming_video_decode_delay'", TextView.class);
    target.mTextview_incoming_video_codec = Utils.findRequiredViewAsType(source, R.id.textView_incoming_video_codec_value, "field 'mTextview_incoming_video_codec'", TextView.class);
    target.mTextview_meeting_room_library_version = Utils.findRequiredViewAsType(source, R.id.textView_meeting_library_versionn, "field 'mTextview_meeting_room_library_version'", TextView.class);
    target.mTextview_meeting_room_library_version_value = Utils.findRequiredViewAsType(source, R.id.textView_meeting_room_library_version_value, "field 'mTextview_meeting_room_library_version_value'", TextView.class);
    // The version row is looked up as a TableRow, so the layout element with this id must be one.
    target.mTablerow_library_version = Utils.findRequiredViewAsType(source, R.id.tableRow_library_version, "field 'mTablerow_library_version'", TableRow.class);
    // For click bindings the description names the handler method, again used only in the error
    // message when the id is absent.
    view = Utils.findRequiredView(source, R.id.button_close_info_dialog, "method 'onCloseButtonDialog'");
    closeButtonView = view;
    // DebouncingOnClickListener keeps one static enabled flag for all such listeners. A click that
    // arrives before the previous click's re-enable post has run is dropped, on this view or any
    // other debounced view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the captured final parameter rather than this.target, so unbind stops these calls
        // by removing the listener, not by nulling the field.
        target.onCloseButtonDialog();
      }
    });
    // Each accepted tap here feeds the five-tap counter in onOutgoingTextViewClicked; taps
    // swallowed by the debouncer are not counted.
    view = Utils.findRequiredView(source, R.id.textView_outgoing, "method 'onOutgoingTextViewClicked'");
    outgoingTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOutgoingTextViewClicked();
      }
    });
  }

  /**
   * A second call finds target null and throws. After this, updateStatistics on the same holder
   * would dereference null view fields.
   */
  @Override
  public void unbind() {
    // The local copy lets this.target be nulled first while the holder's fields are still cleared
    // through the local.
    StatisticsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's references lets the dialog's views be collected even if the holder
    // itself stays reachable.
    target.mTextview_outgoing_audio_packets_sent = null;
    target.mTextview_outgoing_audio_packets_lost = null;
    target.mTextview_outgoing_audio_percentage_lost = null;
    target.mTextview_outgoing_audio_recent_packets_lost = null;
    target.mTextview_outgoing_audio_bitrate = null;
    target.mTextview_outgoing_audio_codec_value = null;
    target.mTextview_outgoing_video_configured_bitrate = null;
    target.mTextview_outgoing_video_packets_sent = null;
    target.mTextview_outgoing_video_bitrate = null;
    target.mTextview_outgoing_video_resolution = null;
    target.mTextview_outgoing_video_codec = null;
    target.mTextview_outgoing_video_nack = null;
    target.mTextview_incoming_audio_packets_received = null;
    target.mTextview_incoming_audio_packets_lost = null;
    target.mTextview_incoming_audio_percentage_lost = null;
    target.mTextview_incoming_audio_recent_percentage_lost = null;
    target.mTextview_incoming_audio_bitrate = null;
    target.mTextview_incoming_audio_codec = null;
    target.mTextview_incoming_video_packets_received = null;
    target.mTextview_incoming_video_packets_lost = null;
    target.mTextview_incoming_video_percentage_lost = null;
    target.mTextview_incoming_video_recent_percentage_lost = null;
    target.mTextview_incoming_video_bitrate = null;
    target.mTextview_incoming_video_resolution = null;
    target.mTextview_incoming_video_decode_delay = null;
    target.mTextview_incoming_video_codec = null;
    target.mTextview_meeting_room_library_version = null;
    target.mTextview_meeting_room_library_version_value = null;
    target.mTablerow_library_version = null;

    // Removing the listeners drops the anonymous listeners' references to the holder and to this
    // binding before the view references are cleared.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    outgoingTextView.setOnClickListener(null);
    outgoingTextView = null;
  }
}
