/*
 * Feeds the shared participant list to RecyclerView rows. Each constructor stores one of the two
 * call interfaces. onCreateViewHolder inflates a row, gives the holder whichever interface is set
 * and reads the user's own call id from app preferences; onBindViewHolder passes the whole list
 * and the row index to the holder, which fills the row. Lombok's @Data adds getters, setters,
 * equals, hashCode and toString for the fields.
 */
package com.ixlenor.webrtc.navigationdrawer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.navigationdrawer.adapter.holder.ParticipantsViewHolder;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.jalronex.webrtc.json.Participant;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PLibraryInterface;

import java.util.List;

import lombok.Data;

@Data
public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsViewHolder> {

    Context context;
    List<Participant> participants;
    String mProtocol = "";
    WebRTCInterface mInteerface;
    P2PLibraryInterface libraryInterface;
    Boolean isMyRoom=false;
    private String sequence = "";
    private String myCallid = "";
    /**
     * Holds only the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private ParticipantsViewHolder mParticipantsViewHolder;
    String callID = "";
    public ParticipantsAdapter(Context mContext, List<Participant> participants, WebRTCInterface webRTCInterface) {
        this.mInteerface = webRTCInterface;
        this.context = mContext;
        this.participants = participants;
    }
    public ParticipantsAdapter(Context mContext, List<Participant> participants, P2PLibraryInterface libarayInterface) {
        this.libraryInterface = libarayInterface;
        this.context = mContext;
        this.participants = participants;
    }

    @Override
    public ParticipantsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_participants_list, parent, false);
            mParticipantsViewHolder = new ParticipantsViewHolder(view, context);
            // The WebRTC interface takes precedence; a holder gets the P2P interface only when no
            // WebRTC interface was given.
            if(mInteerface!=null)
            {
                mParticipantsViewHolder.setMInterface(mInteerface);
            }else if(libraryInterface !=null)
            {
                mParticipantsViewHolder.setLibraryInterface(libraryInterface);
            }

        // Read again from preferences every time a row holder is created.
        myCallid = AppsharedPreference.getAppPrefrerence(context).readStringData(context.getResources().getString(R.string.user_callid));
        return mParticipantsViewHolder;


    }

    @Override
    public void onBindViewHolder(ParticipantsViewHolder holder, int position) {

      holder.addParticipant(participants,position);
    }

    @Override
    public int getItemCount() {
        // Reads the fragment's list directly, so the count follows each clear and refill done
        // there.
        return participants.size();
    }
}
