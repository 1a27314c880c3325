package com.ixlenor.webrtc.navigationdrawer.adapter.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.fontviews.IconTextView;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalronex.webrtc.json.Participant;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.P2PLibraryInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Participants view holder
 *
 */
public class ParticipantsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Bound fields must not be private, because the binding class assigns them directly.
     */
    @BindView(R.id.list_pp_user_image)
    public CircleImageView circleImageViewUser;

    /**
     * The Text view user name.
     */
    @BindView(R.id.tvv_user_name)
    public TextView textViewUserName;


    /**
     * The M button h 323.
     */
    @BindView(R.id.button_h323)
    public
    IconTextView mButtonh323;

    /**
     * The M button drawer end call.
     */
    @BindView(R.id.bt_drawerendcall)
    public
    IconTextView mButtonDrawerEndCall;

    /**
     * The M button display user.
     */
    @BindView(R.id.list_pp_user_image_button)
    public
    Button mButtonDisplayUser;

    /**
     * The M textviewprojectr.
     */
    @BindView(R.id.list_pp_user_h323)
    public IconTextView mTextviewprojectr;

    /**
     * The M edit text h 323.
     */
    @BindView(R.id.editText__h323)
    public EditText mEditText_h323;

    /**
     * The M interface.
     */
    WebRTCInterface mInterface;

    /**
     * The Library interface.
     */
    P2PLibraryInterface libraryInterface;

    /**
     * The M participant context.
     */
    Context mcontext = null;

    /**
     * The Call id.
     */
    String callID = "";

    /**
     * The M protocol.
     */
    String mProtocol = "";

    /**
     * The Is my room.
     */
    Boolean isMyRoom = false;

    /**
     * The Sequence.
     */
    private String sequence = "";

    /**
     * The Participants.
     */
    List<Participant> participants;

    /**
     * The M Profile pic url
     */
    String mProfilePicUrl = "";

    /**
     * The M User name
     */
    String mUserName = "";

    /**
     * Gets minterface.
     *
     * @return the minterface
     */
    public WebRTCInterface getMInterface() {
        return mInterface;
    }

    /**
     * Sets library interface.
     *
     * @param libraryInterface the library interface
     */
    public void setLibraryInterface(P2PLibraryInterface libraryInterface) {
        this.libraryInterface = libraryInterface;
    }

    /**
     * Gets library interface.
     *
     * @return the library interface
     */
    public P2PLibraryInterface getLibraryInterface() {
        return this.libraryInterface;
    }

    /**
     * Participants view holder
     *
     * @param itemView the item view
     * @param mcontext the context
     */
    public ParticipantsViewHolder(View itemView, Context mcontext) {
        // ButterKnife.bind fills the @BindView fields and attaches the click handlers. Before it
        // runs, those fields are null, so it must stay after super.
        super(itemView);
        this.mcontext = mcontext;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Gets mcontext.
     *
     * @return the mcontext
     */
    public Context getMcontext() {
        return mcontext;
    }

    /**
     * Gets call id.
     *
     * @return the call id
     */
    public String getCallID() {
        return callID;
    }

    /**
     * Gets m protocol.
     *
     * @return the m protocol
     */
    public String getMProtocol() {
        return mProtocol;
    }

    /**
     * Gets is my room.
     *
     * @return the is my room
     */
    public Boolean getIsMyRoom() {
        return isMyRoom;
    }

    /**
     * Gets sequence.
     *
     * @return the sequence
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * Gets participants.
     *
     * @return the participants
     */
    public List<Participant> getParticipants() {
        return participants;
    }

    /**
     * Gets circle image view user.
     *
     * @return the circle image view user
     */
    public CircleImageView getCircleImageViewUser() {
        return circleImageViewUser;
    }

    /**
     * Gets text view user name.
     *
     * @return the text view user name
     */
    public TextView getTextViewUserName() {
        return textViewUserName;
    }

    /**
     * Gets m button h 323.
     *
     * @return the m button h 323
     */
    public IconTextView getMButtonh323() {
        return mButtonh323;
    }

    /**
     * Gets m button drawer end call.
     *
     * @return the m button drawer end call
     */
    public IconTextView getMButtonDrawerEndCall() {
        return mButtonDrawerEndCall;
    }

    /**
     * Gets m button display user.
     *
     * @return the m button display user
     */
    public Button getMButtonDisplayUser() {
        return mButtonDisplayUser;
    }

    /**
     * Gets m textviewprojectr.
     *
     * @return the m textviewprojectr
     */
    public IconTextView getMTextviewprojectr() {
        return mTextviewprojectr;
    }

    /**
     * Gets m edit text h 323.
     *
     * @return the m edit text h 323
     */
    public EditText getMEditText_h323() {
        return mEditText_h323;
    }

    /**
     * Ends the call for this row's participant. mInterface takes priority, and libraryInterface is
     * used only when mInterface is null. Nothing happens when callID is null or empty, which
     * covers a holder not yet bound, since callID starts as "".
     */
    @OnClick(R.id.bt_drawerendcall)
    public void removeParticipant() {
        if (mInterface != null && callID != null && !callID.equals("")) {
            mInterface.removeParticipant(callID);
        } else if (libraryInterface != null && callID != null && !callID.equals("")) {
            libraryInterface.removeParticipant(callID);
        }
    }

    /**
     * Gets m profile pic url.
     *
     * @return the m profile pic url
     */
    public String getMProfilePicUrl() {
        return mProfilePicUrl;
    }

    @OnClick(R.id.button_h323)
    public void onh323buttonclicked() {

    }

    /**
     * Gets m user name.
     *
     * @return the m user name
     */
    public String getMUserName() {
        return mUserName;
    }


    /**
     * Add participant.
     *
     * @param participants the participants
     * @param position     the position
     */
    public void addParticipant(List<Participant> participants, int position) {

        // The name must be non-null and, after trimming, hold at least one character, because its
        // first letter is taken for the initial below. The name label gets the untrimmed value.
        mUserName = participants.get(position).getName().trim();

        textViewUserName.setText(participants.get(position).getName());

        callID = participants.get(position).getCallid();

        mProfilePicUrl = participants.get(position).getProfilepic();

        // Set before the picture load, whose callbacks read it: a cached picture calls back at once.
        mProtocol = participants.get(position).getProtocol();

        // A recycled holder may still show an earlier row's h323 controls or initial, so each bind
        // starts from the layout's visibilities.
        circleImageViewUser.setVisibility(View.INVISIBLE);
        mButtonDisplayUser.setVisibility(View.GONE);
        mTextviewprojectr.setVisibility(View.GONE);
        mButtonh323.setVisibility(View.GONE);
        mEditText_h323.setVisibility(View.GONE);

        // A null or empty URL skips loading and shows the first letter of the trimmed name on
        // mButtonDisplayUser. A failed load does the same in onError, h323 rows excepted.
        if (mProfilePicUrl != null && !mProfilePicUrl.equals("")) {
            Picasso.with(mcontext)
                    .load(mProfilePicUrl)
                    .resize(ConstantsApp.picasso_image_width, ConstantsApp.picasso_image_height)
                    .into(circleImageViewUser, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The avatar becomes visible only once the image has actually arrived,
                            // and never on an h323 row, which hides it for its own controls.
                            if (!"h323".equals(mProtocol)) circleImageViewUser.setVisibility(View.VISIBLE);
                        }


                        @Override
                        public void onError() {
                            mButtonDisplayUser.setText(mUserName.substring(0, 1));
                            if (!"h323".equals(mProtocol)) mButtonDisplayUser.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            mButtonDisplayUser.setText(mUserName.substring(0, 1));
            mButtonDisplayUser.setVisibility(View.VISIBLE);
        }

        // mProtocol must be non-null, since equals is called on it. Only "h323" gets the extra
        // controls. "presence" and any other value leave the row as set above.
        if (!mProtocol.equals("presence")) {
            if (mProtocol.equals("h323")) {
                // INVISIBLE keeps the avatar's space in the layout, while GONE takes the initial
                // button out of it.
                circleImageViewUser.setVisibility(View.INVISIBLE);
                mButtonDisplayUser.setVisibility(View.GONE);
                mTextviewprojectr.setVisibility(View.VISIBLE);
                mButtonh323.setVisibility(View.VISIBLE);
                mEditText_h323.setVisibility(View.VISIBLE);


                mEditText_h323.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Records just the characters inserted by this edit. Typing 7 into the
                        // empty field gives start 0, count 1 and sequence "7". A deletion gives
                        // count 0 and an empty sequence.
                        sequence = s.subSequence(start, start + count).toString();
                        if (sequence != null && !sequence.equals("")) {


                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Each change sends the whole current text and then empties the field, so
                    // digits never pile up. Typing 5 sends "5" and leaves the field empty. Pasting
                    // "123" sends "123" in one call.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Detach while clearing so the clear does not re-enter this watcher
                        mEditText_h323.removeTextChangedListener(this);
                        String newwString = s.toString();

                        // The text is copied into newwString before the clear, so the send uses
                        // what was typed rather than the emptied buffer.
                        s.clear();
                        if (newwString != null && !newwString.equals("")) {

                            System.out.println("Text Changed AAAftertextChanged : " + newwString);

                            if (mInterface != null) {
                                // Tones go only through mInterface. When only libraryInterface is
                                // set, the typed text is still cleared, and nothing is sent.
                                mInterface.sendDTMF(callID, newwString);
                            } else if (libraryInterface != null) {
                                // DTMF is not sent through the P2P library
                            }
                        }


                        // Re-attaching at the end keeps the watcher live for the next key press.
                        // Without it the field would send only once.
                        mEditText_h323.addTextChangedListener(this);

                    }
                });

            }

        }


        // Read from shared preferences on every bind under the INTENT_EXTRA_ISMYROOM string
        // resource. A change to the stored flag therefore shows up the next time a row is bound.
        isMyRoom = AppsharedPreference.getAppPrefrerence(mcontext).readBooleanData(mcontext.getResources().getString(R.string.INTENT_EXTRA_ISMYROOM));

        System.out.println("ISMYROOM HOldER:" + isMyRoom);

        // The end-call button is shown only when isMyRoom is true. INVISIBLE keeps its space, so
        // the row layout does not shift between the two cases.
        if (isMyRoom) {
            mButtonDrawerEndCall.setVisibility(View.VISIBLE);
        } else {
            mButtonDrawerEndCall.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Sets mcontext.
     *
     * @param mcontext the mcontext
     */
    public void setMcontext(Context mcontext) {
        this.mcontext = mcontext;
    }

    /**
     * Sets call id.
     *
     * @param callID the call id
     */
    public void setCallID(String callID) {
        this.callID = callID;
    }

    /**
     * Sets m protocol.
     *
     * @param mProtocol the m protocol
     */
    public void setMProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    /**
     * Sets is my room.
     *
     * @param isMyRoom the is my room
     */
    public void setIsMyRoom(Boolean isMyRoom) {
        this.isMyRoom = isMyRoom;
    }

    /**
     * Sets sequence.
     *
     * @param sequence the sequence
     */
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Sets participants.
     *
     * @param participants the participants
     */
    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    /**
     * Sets circle image view user.
     *
     * @param circleImageViewUser the circle image view user
     */
    public void setCircleImageViewUser(CircleImageView circleImageViewUser) {
        this.circleImageViewUser = circleImageViewUser;
    }

    /**
     * Sets text view user name.
     *
     * @param textViewUserName the text view user name
     */
    public void setTextViewUserName(TextView textViewUserName) {
        this.textViewUserName = textViewUserName;
    }

    /**
     * Sets m button h 323.
     *
     * @param mButtonh323 the m button h 323
     */
    public void setMButtonh323(IconTextView mButtonh323) {
        this.mButtonh323 = mButtonh323;
    }

    /**
     * Sets m button drawer end call.
     *
     * @param mButtonDrawerEndCall the m button drawer end call
     */
    public void setMButtonDrawerEndCall(IconTextView mButtonDrawerEndCall) {
        this.mButtonDrawerEndCall = mButtonDrawerEndCall;
    }

    /**
     * Sets m button display user.
     *
     * @param mButtonDisplayUser the m button display user
     */
    public void setMButtonDisplayUser(Button mButtonDisplayUser) {
        this.mButtonDisplayUser = mButtonDisplayUser;
    }

    /**
     * Sets m textviewprojectr.
     *
     * @param mTextviewprojectr the m textviewprojectr
     */
    public void setMTextviewprojectr(IconTextView mTextviewprojectr) {
        this.mTextviewprojectr = mTextviewprojectr;
    }

    /**
     * Sets m edit text h 323.
     *
     * @param mEditText_h323 the m edit text h 323
     */
    public void setMEditText_h323(EditText mEditText_h323) {
        this.mEditText_h323 = mEditText_h323;
    }

    /**
     * Sets minterface.
     *
     * @param mInterface the m interface
     */
    public void setMInterface(WebRTCInterface mInterface) {
        this.mInterface = mInterface;
    }

    /**
     * Sets m profile pic url.
     *
     * @param mProfilePicUrl the m profile pic url
     */
    public void setMProfilePicUrl(String mProfilePicUrl) {
        this.mProfilePicUrl = mProfilePicUrl;
    }

    /**
     * Sets m user name.
     *
     * @param mUserName the m user name
     */
    public void setMUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    /**
     * Compares all seventeen fields, including the context, both interfaces, the participant list
     * and the view references. The result changes whenever addParticipant or a setter alters any
     * of them.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ParticipantsViewHolder)) return false;
        final ParticipantsViewHolder other = (ParticipantsViewHolder) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain
        // ParticipantsViewHolder, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$mInterface = this.getMInterface();
        final Object other$mInterface = other.getMInterface();
        if (this$mInterface == null ? other$mInterface != null : !this$mInterface.equals(other$mInterface))
            return false;
        final Object this$libraryInterface = this.getLibraryInterface();
        final Object other$libraryInterface = other.getLibraryInterface();
        if (this$libraryInterface == null ? other$libraryInterface != null : !this$libraryInterface.equals(other$libraryInterface))
            return false;
        final Object this$mcontext = this.getMcontext();
        final Object other$mcontext = other.getMcontext();
        if (this$mcontext == null ? other$mcontext != null : !this$mcontext.equals(other$mcontext))
            return false;
        final Object this$callID = this.getCallID();
        final Object other$callID = other.getCallID();
        if (this$callID == null ? other$callID != null : !this$callID.equals(other$callID))
            return false;
        final Object this$mProtocol = this.getMProtocol();
        final Object other$mProtocol = other.getMProtocol();
        if (this$mProtocol == null ? other$mProtocol != null : !this$mProtocol.equals(other$mProtocol))
            return false;
        final Object this$isMyRoom = this.getIsMyRoom();
        final Object other$isMyRoom = other.getIsMyRoom();
        if (this$isMyRoom == null ? other$isMyRoom != null : !this$isMyRoom.equals(other$isMyRoom))
            return false;
        final Object this$sequence = this.getSequence();
        final Object other$sequence = other.getSequence();
        if (this$sequence == null ? other$sequence != null : !this$sequence.equals(other$sequence))
            return false;
        final Object this$participants = this.getParticipants();
        final Object other$participants = other.getParticipants();
        if (this$participants == null ? other$participants != null : !this$participants.equals(other$participants))
            return false;
        final Object this$circleImageViewUser = this.getCircleImageViewUser();
        final Object other$circleImageViewUser = other.getCircleImageViewUser();
        if (this$circleImageViewUser == null ? other$circleImageViewUser != null : !this$circleImageViewUser.equals(other$circleImageViewUser))
            return false;
        final Object this$textViewUserName = this.getTextViewUserName();
        final Object other$textViewUserName = other.getTextViewUserName();
        if (this$textViewUserName == null ? other$textViewUserName != null : !this$textViewUserName.equals(other$textViewUserName))
            return false;
        final Object this$mButtonh323 = this.getMButtonh323();
        final Object other$mButtonh323 = other.getMButtonh323();
        if (this$mButtonh323 == null ? other$mButtonh323 != null : !this$mButtonh323.equals(other$mButtonh323))
            return false;
        final Object this$mButtonDrawerEndCall = this.getMButtonDrawerEndCall();
        final Object other$mButtonDrawerEndCall = other.getMButtonDrawerEndCall();
        if (this$mButtonDrawerEndCall == null ? other$mButtonDrawerEndCall != null : !this$mButtonDrawerEndCall.equals(other$mButtonDrawerEndCall))
            return false;
        final Object this$mButtonDisplayUser = this.getMButtonDisplayUser();
        final Object other$mButtonDisplayUser = other.getMButtonDisplayUser();
        if (this$mButtonDisplayUser == null ? other$mButtonDisplayUser != null : !this$mButtonDisplayUser.equals(other$mButtonDisplayUser))
            return false;
        final Object this$mTextviewprojectr = this.getMTextviewprojectr();
        final Object other$mTextviewprojectr = other.getMTextviewprojectr();
        if (this$mTextviewprojectr == null ? other$mTextviewprojectr != null : !this$mTextviewprojectr.equals(other$mTextviewprojectr))
            return false;
        final Object this$mEditText_h323 = this.getMEditText_h323();
        final Object other$mEditText_h323 = other.getMEditText_h323();
        if (this$mEditText_h323 == null ? other$mEditText_h323 != null : !this$mEditText_h323.equals(other$mEditText_h323))
            return false;
        final Object this$mProfilePicUrl = this.getMProfilePicUrl();
        final Object other$mProfilePicUrl = other.getMProfilePicUrl();
        if (this$mProfilePicUrl == null ? other$mProfilePicUrl != null : !this$mProfilePicUrl.equals(other$mProfilePicUrl))
            return false;
        final Object this$mUserName = this.getMUserName();
        final Object other$mUserName = other.getMUserName();
        if (this$mUserName == null ? other$mUserName != null : !this$mUserName.equals(other$mUserName))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ParticipantsViewHolder;
    }

    /**
     * Folds the same fields as equals, in the same order, using multiplier 59. A null field
     * contributes 43, so a null first field gives 1 * 59 + 43 = 102. Because the value depends on
     * mutable fields, a holder kept in a hash-based collection cannot be found again after it is
     * rebound.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $mInterface = this.getMInterface();
        result = result * PRIME + ($mInterface == null ? 43 : $mInterface.hashCode());
        final Object $libraryInterface = this.getLibraryInterface();
        result = result * PRIME + ($libraryInterface == null ? 43 : $libraryInterface.hashCode());
        final Object $mcontext = this.getMcontext();
        result = result * PRIME + ($mcontext == null ? 43 : $mcontext.hashCode());
        final Object $callID = this.getCallID();
        result = result * PRIME + ($callID == null ? 43 : $callID.hashCode());
        final Object $mProtocol = this.getMProtocol();
        result = result * PRIME + ($mProtocol == null ? 43 : $mProtocol.hashCode());
        final Object $isMyRoom = this.getIsMyRoom();
        result = result * PRIME + ($isMyRoom == null ? 43 : $isMyRoom.hashCode());
        final Object $sequence = this.getSequence();
        result = result * PRIME + ($sequence == null ? 43 : $sequence.hashCode());
        final Object $participants = this.getParticipants();
        result = result * PRIME + ($participants == null ? 43 : $participants.hashCode());
        final Object $circleImageViewUser = this.getCircleImageViewUser();
        result = result * PRIME + ($circleImageViewUser == null ? 43 : $circleImageViewUser.hashCode());
        final Object $textViewUserName = this.getTextViewUserName();
        result = result * PRIME + ($textViewUserName == null ? 43 : $textViewUserName.hashCode());
        final Object $mButtonh323 = this.getMButtonh323();
        result = result * PRIME + ($mButtonh323 == null ? 43 : $mButtonh323.hashCode());
        final Object $mButtonDrawerEndCall = this.getMButtonDrawerEndCall();
        result = result * PRIME + ($mButtonDrawerEndCall == null ? 43 : $mButtonDrawerEndCall.hashCode());
        final Object $mButtonDisplayUser = this.getMButtonDisplayUser();
        result = result * PRIME + ($mButtonDisplayUser == null ? 43 : $mButtonDisplayUser.hashCode());
        final Object $mTextviewprojectr = this.getMTextviewprojectr();
        result = result * PRIME + ($mTextviewprojectr == null ? 43 : $mTextviewprojectr.hashCode());
        final Object $mEditText_h323 = this.getMEditText_h323();
        result = result * PRIME + ($mEditText_h323 == null ? 43 : $mEditText_h323.hashCode());
        final Object $mProfilePicUrl = this.getMProfilePicUrl();
        result = result * PRIME + ($mProfilePicUrl == null ? 43 : $mProfilePicUrl.hashCode());
        final Object $mUserName = this.getMUserName();
        result = result * PRIME + ($mUserName == null ? 43 : $mUserName.hashCode());
        return result;
    }

    /**
     * Includes every field, the participant list and the views among them, so the string can be
     * long.
     */
    @Override
    public String toString() {
        return "ParticipantsViewHolder(mInterface=" + this.getMInterface() + ", libraryInterface=" + this.getLibraryInterface() + ", mcontext=" + this.getMcontext() + ", callID=" + this.getCallID() + ", mProtocol=" + this.getMProtocol() + ", isMyRoom=" + this.getIsMyRoom() + ", sequence=" + this.getSequence() + ", participants=" + this.getParticipants() + ", circleImageViewUser=" + this.getCircleImageViewUser() + ", textViewUserName=" + this.getTextViewUserName() + ", mButtonh323=" + this.getMButtonh323() + ", mButtonDrawerEndCall=" + this.getMButtonDrawerEndCall() + ", mButtonDisplayUser=" + this.getMButtonDisplayUser() + ", mTextviewprojectr=" + this.getMTextviewprojectr() + ", mEditText_h323=" + this.getMEditText_h323() + ", mProfilePicUrl=" + this.getMProfilePicUrl() + ", mUserName=" + this.getMUserName() + ")";
    }
}
