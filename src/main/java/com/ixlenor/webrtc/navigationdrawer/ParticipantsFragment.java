/*
 * Shows the call's participants in a RecyclerView inside the drawer. The host must set either a
 * WebRTCInterface or a P2PLibraryInterface before the view is created, because onCreateView passes
 * the one that is set to a ParticipantsAdapter that shares this fragment's list. After that,
 * updateParticipants refills the shared list and posts the adapter refresh to the UI thread
 * through the context kept by onAttach.
 */
package com.ixlenor.webrtc.navigationdrawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.navigationdrawer.adapter.ParticipantsAdapter;
import com.jalronex.webrtc.TSTInterfaceMCU;
import com.jalronex.webrtc.json.Participant;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PLibraryInterface;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsFragment extends Fragment {

    WebRTCInterface webRTCInterface = null;
    @BindView(R.id.rv_participants)
    RecyclerView recyclerViewParticipants;
    /**
     * Set only by the first onAttach call; updateParticipants casts it to Activity to reach the UI
     * thread.
     */
    private Context mContext = null;
    TSTInterfaceMCU tstInterfaceMCU = null;
    List<Participant> mParticipantList = null;
    ParticipantsAdapter mParticipantAdapter = null;
    /**
     * Adapter item count taken just before a refill and used as the start of the inserted range.
     */
    int curSize = 0;
    P2PLibraryInterface libraryInterface;

    public void setLibraryInterface(P2PLibraryInterface libraryInterface) {
        this.libraryInterface = libraryInterface;
    }

    public TSTInterfaceMCU getTstInterfaceMCU() {
        return tstInterfaceMCU;
    }
    public WebRTCInterface getWebRTCInterface(){
        return webRTCInterface;
    }

    public void setWebRTCInterface(WebRTCInterface webRTCInterface) {
        this.webRTCInterface = webRTCInterface;
    }
    public void setTstInterfaceMCU(TSTInterfaceMCU tstInterfaceMCU) {
        this.tstInterfaceMCU = tstInterfaceMCU;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participants, container, false);
        ButterKnife.bind(this, view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter keeps this same list object, so later changes to it show up in the rows
        // after a notify.
        mParticipantList = new ArrayList<>();
        // WebRTCInterface wins when both are set; when neither is set the adapter stays null and
        // the RecyclerView gets no adapter.
        if(webRTCInterface !=null) {
            mParticipantAdapter = new ParticipantsAdapter(mContext, mParticipantList, webRTCInterface);
        } else if(libraryInterface !=null) {
            mParticipantAdapter = new ParticipantsAdapter(mContext, mParticipantList, libraryInterface);
        }
        recyclerViewParticipants.setAdapter(mParticipantAdapter);
        recyclerViewParticipants.setLayoutManager(mLayoutManager);
        return view;
    }

    /**
     * Must run after onCreateView, since it uses the adapter and list made there. Entries whose
     * call id equals myCallId are removed from the caller's own list, then each remaining entry is
     * copied field by field into a new Participant. For example, [A, me, B] leaves [A, B] in both
     * the caller's list and the shared list.
     */
    public void updateParticipants(List<Participant> participants,String myCallId)
    {
        curSize = mParticipantAdapter.getItemCount();
        mParticipantList.clear();
        // Walks backwards, so a removal does not skip the entry after it.
        for(int i=participants.size()-1;i>=0;i--)
        {
            if(participants.get(i).getCallid().equals(myCallId))
            {
                participants.remove(i);
            }
        }
        for (Participant participant:participants) {
            String callId = participant.getCallid();
            String name = participant.getName();
            String proflilePicUrl = participant.getProfilepic();
            String protocol = participant.getProtocol();
            String _short = participant.getNumber_short();
            Participant participantmodel = new Participant();
            participantmodel.setName(name);
            participantmodel.setCallid(callId);
            participantmodel.setProfilepic(proflilePicUrl);
            participantmodel.setProtocol(protocol);
            participantmodel.setNumber_short(_short);

            mParticipantList.add(participantmodel);
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParticipantAdapter.notifyItemRangeInserted(curSize,mParticipantList.size());
                mParticipantAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Keeps the first attached context
     * @param context attached context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(mContext==null)
            mContext = context;
    }

    /**
     * Keeps the first attached activity as context
     * @param activity attached activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mContext==null)
            mContext = activity;
    }

}
