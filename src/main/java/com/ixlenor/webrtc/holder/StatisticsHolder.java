/*
 * Binds the text views of a statistics dialog through ButterKnife, shows the dialog on
 * construction, and fills the views from a WebrtcStats snapshot in updateStatistics. Integer
 * counters are converted with Integer.toString, and the other statistics are passed to setText as
 * returned. A hidden table row holding the library version appears after five taps on the outgoing
 * header within three seconds. Closing through the dialog's button hides that row again.
 * StatisticsHolder_ViewBinding assigns every annotated field and wires the two click handlers.
 */
package com.ixlenor.webrtc.holder;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.json.WebrtcStats;

public class StatisticsHolder {
    /**
     * Each annotated field is assigned by StatisticsHolder_ViewBinding when ButterKnife.bind runs,
     * which is why the fields are package-visible; after unbind they are all null again.
     */
    @BindView(R.id.textView_outgoing_audio_packets_sent_value) TextView mTextview_outgoing_audio_packets_sent;
    @BindView(R.id.textView_outgoing_audio_packets_lost_value) TextView mTextview_outgoing_audio_packets_lost;
    @BindView(R.id.textView_outgoing_audio_percentage_lost_value) TextView mTextview_outgoing_audio_percentage_lost;
    @BindView(R.id.textView_outgoing_audio_recent_packets_lost_value) TextView mTextview_outgoing_audio_recent_packets_lost;
    @BindView(R.id.textView_outgoing_audio_bitrate_value) TextView mTextview_outgoing_audio_bitrate;
    @BindView(R.id.textView_outgoing_audio_codec_value) TextView mTextview_outgoing_audio_codec_value;

    @BindView(R.id.textView_outgoing_video_configured_bitrate_value) TextView mTextview_outgoing_video_configured_bitrate;
    @BindView(R.id.textView_outgoing_video_packets_sent_value) TextView mTextview_outgoing_video_packets_sent;
    @BindView(R.id.textView_outgoing_video_bitrate_value) TextView mTextview_outgoing_video_bitrate;
    @BindView(R.id.textView_outgoing_video_resolution_value) TextView mTextview_outgoing_video_resolution;
    @BindView(R.id.textView_outgoing_video_codec_value) TextView mTextview_outgoing_video_codec;
    @BindView(R.id.textView_outgoing_video_nack_pli_value) TextView mTextview_outgoing_video_nack;

    @BindView(R.id.textView_incoming_audio_packets_received_value) TextView mTextview_incoming_audio_packets_received;
    @BindView(R.id.textView_incoming_audio_packets_lost_value) TextView mTextview_incoming_audio_packets_lost;
    @BindView(R.id.textView_incoming_audio_percentage_lost_value) TextView mTextview_incoming_audio_percentage_lost;
    @BindView(R.id.textView_incoming_audio_recent_percentage_lost_value) TextView mTextview_incoming_audio_recent_percentage_lost;
    @BindView(R.id.textView_incoming_audio_bitrate_value) TextView mTextview_incoming_audio_bitrate;
    @BindView(R.id.textView_incoming_audio_codec_value) TextView mTextview_incoming_audio_codec;

    @BindView(R.id.textView_incoming_video_packets_received_value) TextView mTextview_incoming_video_packets_received;
    @BindView(R.id.textView_incoming_video_packets_lost_value) TextView mTextview_incoming_video_packets_lost;
    @BindView(R.id.textView_incoming_video_percentage_lost_value) TextView mTextview_incoming_video_percentage_lost;
    @BindView(R.id.textView__incoming_video_recent_percentage_lost_value) TextView mTextview_incoming_video_recent_percentage_lost;
    @BindView(R.id.textView_incoming_video_bitrate_value) TextView mTextview_incoming_video_bitrate;
    @BindView(R.id.textView_incoming_video_resolution_value) TextView mTextview_incoming_video_resolution;

    @BindView(R.id.textView_incoming_video_decode_delay_value) TextView mTextview_incoming_video_decode_delay;
    @BindView(R.id.textView_incoming_video_codec_value) TextView mTextview_incoming_video_codec;

    @BindView(R.id.textView_meeting_library_versionn) TextView mTextview_meeting_room_library_version;
    @BindView(R.id.textView_meeting_room_library_version_value) TextView mTextview_meeting_room_library_version_value;

    /**
     * Switched to VISIBLE by the five-tap gesture and back to GONE by the close button; it holds
     * both library version text views.
     */
    @BindView(R.id.tableRow_library_version) TableRow mTablerow_library_version;

    Dialog mDialog = null;

    /**
     * Binding must come before show and before any updateStatistics call, because until bind runs
     * every view field is null.
     */
    public StatisticsHolder(Activity contextActivity, Dialog dialog)
    {
        ButterKnife.bind(this, dialog);
        mDialog = dialog;
        mDialog.show();
    }

    /**
     * Hides the version row before cancelling, so the row is hidden again if the same dialog is
     * shown later. Cancel also notifies any cancel listener set on the dialog before dismissing
     * it.
     */
    @OnClick(R.id.button_close_info_dialog)
    public void onCloseButtonDialog()
    {
        mTablerow_library_version.setVisibility(View.GONE);
        mDialog.cancel();
    }

    // five taps within three seconds reveal the library version row
    @OnClick(R.id.textView_outgoing)
    public void onOutgoingTextViewClicked() {
        // Taps at 0, 1000, 2000, 2500 and 2900 ms give counts 1 to 5 and reveal the row on the
        // last one. A tap at 3500 ms after a run started at 0 is more than 3000 ms late, so it
        // starts a new run with count 1. The window is measured from the first tap of a run, not
        // from the previous tap.
        long currentMillis = System.currentTimeMillis();
        // A startMillis of zero means no run has begun yet.
        if (startMillis == 0 || (currentMillis - startMillis > 3000)) {
            startMillis = currentMillis;
            count = 1;
        } else {
            ++count;
        }

        // Equality, not at-least: further taps in the same window push count past 5 and do nothing
        // until a reset starts a new run.
        if (count == 5) {
            System.out.println("Touched ...!!!!!");
            mTablerow_library_version.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Gesture state for the version row. Closing the dialog does not reset it, so a run that was
     * in progress carries over if the dialog is shown again within the window.
     */
    private int count = 0;
    private long startMillis = 0;

    /**
     * Dereferences the snapshot and its audio and video parts without checks, so all three must be
     * non-null. As with any TextView update, call it on the main thread.
     */
    public void updateStatistics(WebrtcStats webrtcStats) {
        System.out.println("Meetinginfo: " + webrtcStats);
        // Counts are ints and are converted explicitly, because passing an int to setText would be
        // read as a string resource id.
        mTextview_outgoing_audio_packets_sent.setText(Integer.toString(webrtcStats.getAudioStats().getOutPacketSent()));
        mTextview_outgoing_audio_packets_lost.setText(Integer.toString(webrtcStats.getAudioStats().getOutPacketLost()));
        mTextview_outgoing_audio_percentage_lost.setText(webrtcStats.getAudioStats().getOutPercentageLost());
        mTextview_outgoing_audio_bitrate.setText(webrtcStats.getAudioStats().getOutBitrate());
        mTextview_outgoing_audio_codec_value.setText(webrtcStats.getAudioStats().getOutCodec());


        // Outgoing video values, other than the packet count, are set without conversion.
        mTextview_outgoing_video_configured_bitrate.setText(webrtcStats.getVideoStats().getOutConfiguredBitRate());
        mTextview_outgoing_video_packets_sent.setText(Integer.toString(webrtcStats.getVideoStats().getOutPacketSent()));
        mTextview_outgoing_video_bitrate.setText(webrtcStats.getVideoStats().getOutBitrate());
        mTextview_outgoing_video_resolution.setText(webrtcStats.getVideoStats().getOutResolution());
        mTextview_outgoing_video_codec.setText(webrtcStats.getVideoStats().getOutCodec());
        mTextview_outgoing_video_nack.setText(webrtcStats.getVideoStats().getNack());


        // Incoming audio follows the same pattern: the two packet counters are converted, and the
        // percentages, bitrate and codec are set as returned.
        mTextview_incoming_audio_packets_received.setText(Integer.toString(webrtcStats.getAudioStats().getInPacketReceived()));
        mTextview_incoming_audio_packets_lost.setText(Integer.toString(webrtcStats.getAudioStats().getInPacketLost()));
        mTextview_incoming_audio_percentage_lost.setText(webrtcStats.getAudioStats().getInPercentageLost());
        mTextview_incoming_audio_recent_percentage_lost.setText(webrtcStats.getAudioStats().getInRecentPercentageLost());
        mTextview_incoming_audio_bitrate.setText(webrtcStats.getAudioStats().getInBitrate());
        mTextview_incoming_audio_codec.setText(webrtcStats.getAudioStats().getInCodec());

        mTextview_incoming_video_packets_received.setText(Integer.toString(webrtcStats.getVideoStats().getInPacketReceived()));
        mTextview_incoming_video_packets_lost.setText(Integer.toString(webrtcStats.getVideoStats().getInPacketLost()));
        mTextview_incoming_video_percentage_lost.setText(webrtcStats.getVideoStats().getInPercentageLost());
        mTextview_incoming_video_recent_percentage_lost.setText(webrtcStats.getVideoStats().getInRecentPercentageLost());
        mTextview_incoming_video_bitrate.setText(webrtcStats.getVideoStats().getInBitrate());
        mTextview_incoming_video_resolution.setText(webrtcStats.getVideoStats().getInResolution());

        mTextview_incoming_video_decode_delay.setText(webrtcStats.getVideoStats().getInDecodeDelay());
        mTextview_incoming_video_codec.setText(webrtcStats.getVideoStats().getInCodec());
        // The version value is refreshed on every update even while its row is GONE, so a freshly
        // revealed row already shows the latest value.
        mTextview_meeting_room_library_version_value.setText(webrtcStats.getLibVersion());

    }
}
