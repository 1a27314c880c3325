/*
 * Binds a small test panel's views and two click handlers to an activity that must be an
 * ApplicationActivity, and owns a network service discovery manager that is created on first use.
 * Pairing hands a PairingInfo with a fixed name to the activity's communication manager.
 * startNetworkDiscoveryService has to run before onPause and onResume do anything; until then both
 * only log an error.
 */
package com.v2;

import android.app.Activity;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.entity.PairingInfo;
import com.v2.remote.nsd.NetworkDiscoveryManager;

import java.util.Random;

public class MockUIFunctionalityTest {


    private static String TAG = "RemoteCommunicationManager";

    @BindView(R.id.nsd_ui_include)
    ConstraintLayout nsdUI;

    @BindView(R.id.edt_message)
    EditText edtMessage;

    private Activity activity = null;
    private NetworkDiscoveryManager networkDiscoveryManager = null;
    private ApplicationActivity applicationActivity = null;

    /**
     * Views are bound before the cast, so a layout without the bound ids fails inside ButterKnife
     * first. The cast then throws ClassCastException for any other activity type.
     */
    public MockUIFunctionalityTest(Activity activity) {

        WebRTCInterface.printConsolMessage(TAG,"constructing RemoteCommunicationManager ...");


        ButterKnife.bind(this,activity);
        this.activity = activity;
        applicationActivity = (ApplicationActivity)activity;

    }

    /**
     * The generated binding wires this to bt_pair with a debouncing listener. It builds a
     * PairingInfo that carries only a name and starts pairing through the activity's communication
     * manager.
     */
    @OnClick(R.id.bt_pair)
    public void onPairClicked(){

        WebRTCInterface.printConsolMessage(TAG,"Pair clicked !");

        if(applicationActivity != null){

            PairingInfo pairingInfo = new PairingInfo();
            pairingInfo.setName("Easymeeting Camera");
            applicationActivity.getCommunicationManager().onStartPairingService(pairingInfo);
        }

    }

    @OnClick(R.id.bt_sendMessage)
    public void sendMessageClicked(){

        edtMessage.getText().toString().isEmpty();

    }

    /**
     * Creates the discovery manager at most once per instance. A second call logs an error and
     * ignores the new name, so the service keeps the name it was first started with.
     */
    public void startNetworkDiscoveryService(String name){

        if(networkDiscoveryManager == null){

            WebRTCInterface.printConsolMessage(TAG,"creating NetworkDiscoveryManager");
            networkDiscoveryManager = new NetworkDiscoveryManager(activity, applicationActivity.getRemoteControllingManager());
            networkDiscoveryManager.startNSDService(name);
        }else{

            WebRTCInterface.printConsolError(TAG,"Service already running ...");

        }

    }

    public void onPause(){
        if(networkDiscoveryManager != null)
            networkDiscoveryManager.pauseNSDService();
        else
            WebRTCInterface.printConsolError(TAG,"onPause  networkDiscoveryManager == null!");
    }

    public void onResume(){

        if(networkDiscoveryManager != null)
             networkDiscoveryManager.resumeNSDService();
        else
            WebRTCInterface.printConsolError(TAG,"onResume  networkDiscoveryManager == null!");

    }

    /**
     * Returns a value from 0 to 63999 inclusive, drawn from a new Random on each call.
     */
    private int getServicePort(){

        return new Random().nextInt(64000);
    }
}
