/*
 * Runs the incoming-call screen: it reads the caller and meeting details from the launching
 * intent, shows them, vibrates, rings and waits for the user to answer. Accepting posts to the
 * accept endpoint, then starts MeetingRoomPeer with the room, tokens and mute choice. Rejecting
 * posts to the reject endpoint, then closes. A timer, a local close broadcast or a global
 * incoming-call broadcast can also end the screen. The shared flag mCallSettled tells onDestroy
 * whether it still has to stop the ring and post a missed-call notification. Every receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.ixlenor.webrtc.notification.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlenor.webrtc.R;
import com.ixlenor.webrtc.constants.ConstantsApp;
import com.ixlenor.webrtc.fontviews.IconButtonView;
import com.ixlenor.webrtc.jsondata.ApiCallData;
import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.ixlenor.webrtc.notification.MissedCallNotification;
import com.ixlenor.webrtc.p2p.MeetingRoomPeer;
import com.ixlenor.webrtc.services.SwipeClearDetectionService;
import com.ixlenor.webrtc.services.WebService;
import com.ixlenor.webrtc.utils.Animation;
import com.ixlenor.webrtc.utils.AppsharedPreference;
import com.koushikdutta.async.future.FutureCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves one incoming call, identified by callId; the ring, the vibration and the
 * timeout all start in onCreate.
 */
public class CallingActivity extends AppCompatActivity
{

	/**
	 * Fetched in initVibrator, which gives a single 2000 ms pulse.
	 */
	Vibrator vibrator;
	private final String TAG = "CallingActivity";
	/**
	 * Read from an optional intent extra (false when absent) and passed on to the meeting screen.
	 */
	private Boolean isMyRoom = false;
	/**
	 * Assigned inside the if conditions of onCreate and applyOrientation.
	 */
	private boolean mIsTablet = false;
	/**
	 * Created in startNotificationSound and released and nulled in stopNotificationSound, both on
	 * the UI thread, so a second stop does nothing.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * The call timeout; accept and endNotification cancel it and set it to null.
	 */
	private Timer mTimer = null;
	/**
	 * Read from preferences only when the close broadcast arrives; onDestroy skips the missed-call
	 * notification when it is true.
	 */
	Boolean misacceptedinotherdevice = false;
	// Set once the call was accepted or rejected here, or already posted as missed, so onDestroy
	// posts no missed call of its own.
	boolean mCallSettled = false;
	/**
	 * Its ringer mode is read once in onCreate to decide whether to ring.
	 */
	AudioManager am = null;
	Button callerPicButton;
	SharedPreferences mPrefer;

	// Used as log tag
	private static final String PROJECT_HOST_NAME = "callhost.example";

	/**
	 * Action of the global broadcast whose receiver rejects this call on the server.
	 */
	public static final String INCOMING_CALL = "INCOMING_CALL";
	/**
	 * Action of the global broadcast whose receiver only silences the ring.
	 */
	public static final String SCREEN_OFF = "SCREEN_OFF";
	/**
	 * onActivityResult acts only on results carrying this code.
	 */
	public static final int REQUEST_CODE_MEETING = 100;

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// These flags let the screen show over the lock screen, turn the display on and keep it on
		// while ringing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
	}

	private TextView roomNumberTextView;
	private TextView callerNameTextView;
	CircleImageView callerPicImageview;

	@BindView(R.id.bt_cancelInvitation)
	TextView btRejectcall;

	@BindView(R.id.bt_acceptInvitation)
	TextView btAcceptInvitation;

	@BindView(R.id.callingTextView)
	TextView txtCallingStatus;

	@BindView(R.id.bt_muteRoom)
	IconButtonView btMute;

	int volume_level1 = 0;
	int maxVolume = 0;
	/**
	 * displayName is shown, cut to its initial, written to preferences, put on missed-call
	 * notifications and passed to the meeting; it stays null when the extra is absent.
	 */
	private String displayName, displayPic;
	/**
	 * Defaults to "", so ApiCallData gets an empty string rather than null when the extra is
	 * missing.
	 */
	private String mUserHash = "";
	private String apiToken;
	private String meetToken;
	private String room;
	/**
	 * The accept and reject endpoints; each is handed to ApiCallData with the token, room, call id
	 * and user hash.
	 */
	private String acceptApi;
	private String rejectApi;
	TextView callTypeTextView;
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Null unless the intent carries it; it is stored in preferences and passed to every
	 * notification call.
	 */
	String callId;
	/**
	 * Local close broadcast: endNotification stops the ring and timer, then the flag is read
	 * before finish, so onDestroy can tell whether another device took the call.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(getString(R.string.broadcast_key_close)))
			{
				endNotification();
				// Must be read before finish so onDestroy sees it; mCallSettled stays false, so
				// onDestroy's second endNotification finds the timer and player already null.
				misacceptedinotherdevice = AppsharedPreference.getAppPrefrerence(CallingActivity.this).readBooleanData(getString(R.string.callacceptedinotherdevice));
				finish();
			}

		}
	};

	/**
	 * Silences the ring without ending the call; the timeout keeps running.
	 */
	BroadcastReceiver mScreenoffBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(SCREEN_OFF))
			{
				stopNotificationSound();
			}

		}
	};

	@OnClick(R.id.bt_muteRoom)
	public void onMicClicked()
	{
		// Only swaps the button's look; the value reaches the meeting as INTENT_EXTRA_ISMUTED.
		// From false, a click shows the mute icon and sets true.
		if(isMuted)
		{
			btMute.setText(getString(R.string.font_icon_mic_normal));
			btMute.setTextColor(getResources().getColor(R.color.meeting_button_text_color_normal));
			btMute.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bg_notification));
		}
		else
		{
			btMute.setTextColor(getResources().getColor(R.color.meeting_end_text_color_clicked));
			btMute.setText(getString(R.string.font_icon_mic_mute));
			btMute.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_click));
		}
		isMuted = !isMuted;
		System.out.println("IsMuted: " + isMuted);
	}

	boolean isMuted = false;
	/**
	 * Picasso delivers the caller picture here; success replaces the initial-letter button with
	 * the round image.
	 */
	private Target mContentTarget = new Target()
	{
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			// Stops the bounce started in onCreate before the button is hidden.
			callerPicButton.clearAnimation();
			callerPicButton.setVisibility(View.GONE);

			Log.d("buttonvisible",callerPicButton.getVisibility()+"");
			callerPicImageview.setImageBitmap(bitmap);
			callerPicImageview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBitmapFailed(Drawable drawable)
		{
			// Falls back to the first letter of the caller's name; with no name the button keeps
			// its text, as initIntentData leaves it.
			if(displayName != null && !displayName.equals(""))
			{
				callerPicButton.setText(displayName.substring(0, 1));
			}
			callerPicButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable)
		{
			// While loading, the letter button stays visible.
			callerPicButton.setVisibility(View.VISIBLE);
		}
	};
	Bitmap mBitmap;
	Context mInnerContext = null;

	/**
	 * The order matters: views must be found before initIntentData writes into them, and the timer
	 * starts only once the fields it reports are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has shown, before the incoming-call one is
		// posted below.
		mNotificationManager.cancelAll();
		// Stopped again in onDestroy.
		startService(new Intent(getBaseContext(), SwipeClearDetectionService.class));

		super.onCreate(savedInstanceState);

		// Tablets get a landscape-only layout; other devices keep the orientation the manifest
		// gives.
		if(mIsTablet = ConstantsApp.isTablet(CallingActivity.this, ConstantsApp.TAB_SIZE))
		{
			setContentView(R.layout.calling_layout_tablet);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setContentView(R.layout.activity_calling_notification);
		}
		// Binds the @BindView fields and @OnClick methods; it must follow setContentView so the
		// ids exist.
		ButterKnife.bind(this);

		callerNameTextView = findViewById(R.id.callerNameTextView);
		roomNumberTextView = findViewById(R.id.roomNumberTextView);
		callerPicImageview = findViewById(R.id.callerPic_imageview);
		callerPicButton = findViewById(R.id.callerPicButton);
		Animation.animateBounce(CallingActivity.this, callerPicImageview);
		Animation.animateBounce(CallingActivity.this, callerPicButton);
		mPrefer = getSharedPreferences(getResources().getString(R.string.preference_easymeeting), Context.MODE_PRIVATE);
		initIntentData();
		initVibrator();
		 // callId and displayName are written here even when null, since initIntentData may not
		 // have set them.
		 AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeStringData("callid",callId);
		 AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeStringData("displayname",displayName);
		MissedCallNotification.showincomingCall(CallingActivity.this,callId,displayName);

		 am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Only normal mode rings; the vibration above has already run in every mode, silent
		// included.
		switch(am.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp", "Silent mode");
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.i("MyApp", "Normal mode");
				startNotificationSound();
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.i("MyApp", "Vibrate mode");
				break;
		}

		initCallTimeoutTimer();

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.broadcast_key_close));
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
		// the same manager reach it.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        // These two are registered with the context as global receivers and unregistered in
        // onDestroy.
        registerReceiver(mScreenoffBroadcastReceiver, new IntentFilter(SCREEN_OFF));
        registerReceiver(mIncomingCallReceiver, new IntentFilter(INCOMING_CALL));
	}

	/**
	 * Each extra is optional; a missing one leaves its field at its default. With no extras at
	 * all, the picture button keeps its layout state.
	 */
	private void initIntentData()
	{
		Intent intent = getIntent();
		if(intent.getExtras() != null)
		{
			if(intent.hasExtra(getString(R.string.fcm_myhash)))
			{
				mUserHash = intent.getStringExtra(getString(R.string.fcm_myhash));
			}

			if(intent.hasExtra(getString(R.string.fcm_callId)))
			{
				callId = intent.getStringExtra(getString(R.string.fcm_callId));
			}

			if(intent.hasExtra(getString(R.string.fcm_displayName)))
			{
				displayName = intent.getStringExtra(getString(R.string.fcm_displayName));
				// The empty-name check guards substring(0,1); a name "Ana" shows "A" on the
				// button.
				if(!displayName.equals(""))
				{
					callerNameTextView.setText(displayName);
					callerPicButton.setText(displayName.substring(0,1));

					AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeStringData(getString(R.string.displayname), displayName);
				}

			}

			if(intent.hasExtra(getString(R.string.fcm_displayPic)))
			{
				displayPic = intent.getStringExtra(getString(R.string.fcm_displayPic));

			}

			// displayPic is null when the extra is missing, and the null check routes that case to
			// the letter button.
			if(displayPic != null && !displayPic.equals(""))
			{
				loadCallerImage();
			}
			else
			{
				callerPicButton.setVisibility(View.VISIBLE);
			}

			if(intent.hasExtra(getString(R.string.fcm_room)))
			{
				room = intent.getStringExtra(getString(R.string.fcm_room));
				roomNumberTextView.setText(room);
			}

			if(intent.hasExtra(getString(R.string.fcm_meetToken)))
			{
				meetToken = intent.getStringExtra(getString(R.string.fcm_meetToken));
			}

			if(intent.hasExtra(getString(R.string.fcm_apiToken)))
			{
				apiToken = intent.getStringExtra(getString(R.string.fcm_apiToken));
			}

			if(intent.hasExtra(getString(R.string.fcm_acceptApi)))
			{
				acceptApi = intent.getStringExtra(getString(R.string.fcm_acceptApi));
			}

			if(intent.hasExtra(getString(R.string.fcm_rejectApi)))
			{
				rejectApi = getIntent().getStringExtra(getString(R.string.fcm_rejectApi));
			}

			if(intent.hasExtra(getString(R.string.fcm_isMyRoom)))
			{
				isMyRoom = getIntent().getBooleanExtra(getString(R.string.fcm_isMyRoom), false);
			}

		}
	}

	/**
	 * Tablets go landscape and all other devices portrait; mIsTablet is refreshed as a side
	 * effect.
	 */
	private void applyOrientation()
	{
		if(mIsTablet = ConstantsApp.isTablet(CallingActivity.this, ConstantsApp.TAB_SIZE))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void changeOrientation()
	{
		// The mask keeps only the size bucket of screenLayout. Extra large and large go landscape;
		// normal, small and any other value go portrait, each with a toast.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch(screenSize)
		{
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				Toast.makeText(this, "XLarge screen", Toast.LENGTH_LONG).show();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				Toast.makeText(this, "Large screen", Toast.LENGTH_LONG).show();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				Toast.makeText(this, "Normal sized screen", Toast.LENGTH_LONG).show();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				Toast.makeText(this, "Small sized screen", Toast.LENGTH_LONG).show();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				break;
			default:
				Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void loadCallerImage()
	{
		// Picasso resizes the picture to the ConstantsApp dimensions before handing it to
		// mContentTarget.
		Picasso.with(this)
				.load(displayPic)
				.resize(ConstantsApp.picasso_image_width, ConstantsApp.picasso_image_height)
				.into(mContentTarget);
	}

	/**
	 * The resource integer is taken as milliseconds. The task runs on the Timer's own thread, and
	 * stopNotificationSound posts its work to the UI thread.
	 */
	private void initCallTimeoutTimer()
	{
		long countDownMillis = getResources().getInteger(R.integer.call_count_down);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{

				// Clears the in-call flag in preferences before the missed call is posted.
				AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeBooleanData(CallingActivity.this.getString(R.string.key_in_call),false);
				Log.e(PROJECT_HOST_NAME,"Meeting status Timer : "+
						AppsharedPreference.getAppPrefrerence(CallingActivity.this).readBooleanData(CallingActivity.this.getString(R.string.key_in_call)));
				stopNotificationSound();
				MissedCallNotification.cancelNotification(CallingActivity.this);
				MissedCallNotification.show(CallingActivity.this, callId, displayName);
				// Set before finish so onDestroy neither cancels the missed call just posted nor
				// posts a second one.
				mCallSettled = true;
				finish();
			}
		}, countDownMillis);
	}

	/**
	 * One pulse, not a repeating pattern; API 26 and up take a VibrationEffect.
	 */
	private void initVibrator()
	{
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(vibrator != null && vibrator.hasVibrator())
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				vibrator.vibrate(VibrationEffect.createOneShot(2000, VibrationEffect.DEFAULT_AMPLITUDE));
			}
			else
			{
				//deprecated in API 26
				vibrator.vibrate(2000);
			}
		}
	}

	/**
	 * Hides and disables all three buttons so a second accept or reject cannot be sent; INVISIBLE
	 * keeps their layout space.
	 */
	private void disableActions(boolean isaccept)
	{
		String byemsg = "";
		if(isaccept)
		{
			byemsg = getString(R.string.joining_into_room);
		}
		else
		{
			byemsg = getString(R.string.rejected_into_room);
		}

		txtCallingStatus.setText(byemsg);

		btRejectcall.setEnabled(false);
		btAcceptInvitation.setEnabled(false);
		btRejectcall.setVisibility(View.INVISIBLE);
		btAcceptInvitation.setVisibility(View.INVISIBLE);
		btMute.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.bt_acceptInvitation)
	public void acceptInvitation()
	{
		// Settling and cancelling the timer come before the request, so the timeout cannot post a
		// missed call while the accept is in flight.
		disableActions(true);
		mCallSettled = true;

		MissedCallNotification.cancelNotification(this);
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		ApiCallData data = new ApiCallData(acceptApi, apiToken, room, callId, mUserHash);
		// The meeting starts only from this callback, once the accept request completes.
		WebService.getWebservice().acceptCall(CallingActivity.this, data, new FutureCallback<String>()
		{
			@Override
			public void onCompleted(Exception e, String response)
			{
				WebRTCInterface.printConsolMessage(TAG, "acceptCall success :" + response);



				Intent intent = new Intent(CallingActivity.this, MeetingRoomPeer.class);
				Random r = new Random();

				// The value is in 0..77776 and forms the peer id; room "1234" with value 42 gives
				// "1234MY_ID42".
				int value = r.nextInt(77777);
				// The bandwidth stored in preferences, or the resource default when none is
				// stored.
				int bandwidth = AppsharedPreference.getAppPrefrerence(CallingActivity.this).readIntData(getString(R.string.key_bandwidth), getResources().getInteger(R.integer.bandwidth_default));

				intent.putExtra(getString(R.string.INTENT_EXTRA_CALLID),callId);

				intent.putExtra(getString(R.string.INTENT_EXTRA_JWTTOKEN), meetToken);
				intent.putExtra(getString(R.string.INTENT_EXTRA_DISPNAME), displayName);
				intent.putExtra(getString(R.string.INTENT_EXTRA_ROOMNUMBER), room);
				intent.putExtra(getString(R.string.INTENT_EXTRA_BANDWIDTH), bandwidth);
				intent.putExtra(getString(R.string.INTENT_EXTRA_MYID), room + "MY_ID" + value);
				intent.putExtra(getString(R.string.INTENT_EXTRA_ISMUTED),isMuted);
				intent.putExtra(getString(R.string.INTENT_EXTRA_ISMYROOM), isMyRoom);

				CallingActivity.this.startActivity(intent);
				// The last-call id is cleared only after the meeting screen is launched.
				AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeStringData(getString(R.string.fcm_lastcallId), "");
				finish();
			}
		});
		// The ring stops as soon as the request is sent, without waiting for the reply.
		stopNotificationSound();
	}

	@OnClick(R.id.bt_cancelInvitation)
	public void cancelInvitation()
	{
		disableActions(false);
		mCallSettled = true;
		// Stops the ring and timer right away; the screen stays open, with its buttons hidden,
		// until the reject request completes.
		endNotification();
		MissedCallNotification.cancelNotification(this);
		ApiCallData data = new ApiCallData(rejectApi, apiToken, room, callId, mUserHash);
		WebService.getWebservice().rejectCall(CallingActivity.this, data, new FutureCallback<String>()
		{
			@Override
			public void onCompleted(Exception e, String response)

			{
				finish();
			}
		});
	}

	/**
	 * Can run more than once per screen, from reject, the close broadcast, the incoming-call
	 * receiver and onDestroy; the null checks make repeats harmless.
	 */
	private void endNotification()
	{
		stopNotificationSound();

		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		// Leaves the in-call flag false and the last-call id empty, the same state the timeout
		// writes.
		AppsharedPreference.getAppPrefrerence(this).writeBooleanData(getString(R.string.key_in_call),false);

		Log.e(PROJECT_HOST_NAME,"Meeting status endNotification : "+
				AppsharedPreference.getAppPrefrerence(this).readBooleanData(getString(R.string.key_in_call)));

		AppsharedPreference.getAppPrefrerence(CallingActivity.this).writeStringData(getString(R.string.fcm_lastcallId), "");
	}

	/**
	 * Finishes only for REQUEST_CODE_MEETING with RESULT_OK; any exception is shown as a toast
	 * instead of being thrown.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode != REQUEST_CODE_MEETING)
			{
				return;
			}
			// On close call-out, finish the activity
			if(resultCode != Activity.RESULT_OK)
			{
				return;
			}
			Toast.makeText(this, "Close", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	private void startNotificationSound()
	{

		// Runs on the UI thread, so it is ordered with stopNotificationSound's work on
		// mMediaPlayer.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The folder the presence screen downloads the ring files to.
					String dirPath = Environment.getExternalStorageDirectory().toString() + "/" + "meetings.app.example".replace(".", "_");
					// A ring file name saved in preferences selects a file in that folder; an
					// empty name falls back to the default ringtone.
					String audioName = AppsharedPreference.getAppPrefrerence(CallingActivity.this).readStringData(getString(R.string.audio_ring_name));
					mMediaPlayer = new MediaPlayer();
					// STREAM_RING makes the ring follow the ringer volume.
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					if(!audioName.equals(""))
					{
						dirPath = dirPath + "/" + audioName;
						mMediaPlayer.setDataSource(dirPath);
					}
					else
					{
						// No ring file saved yet: the phone's own ringtone.
						mMediaPlayer.setDataSource(CallingActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
					}
					// prepare blocks until the source is ready; it must come before start. Any
					// failure is logged and leaves the phone silent.
					mMediaPlayer.prepare();
					// Loops until stopNotificationSound releases the player.
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
				}
				catch(Exception e)
				{
					Log.e(PROJECT_HOST_NAME, "Exception", e);
				}
			}
		});

	}

	private void stopNotificationSound()
	{

		// Posted to the UI thread so callers on the Timer thread or in receivers can use it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					if(mMediaPlayer != null)
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}

				}
				catch(Exception e)
				{
					Log.e(PROJECT_HOST_NAME, "Exception", e);
				}
			}
		});

	}

	@Override
	public void onBackPressed()
	{
		// Moves the whole task to the background instead of finishing, so the ring and the timeout
		// go on.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy()
	{
		// A settled call has cleared the incoming-call notification itself; cancelling here would
		// remove the missed call that a timeout or phone call posted under the same id.
		if(!mCallSettled) MissedCallNotification.cancelNotification(this);
		// A screen closed while still ringing ends its ring and its timeout with it. Re-created (a
		// rotation), its new screen rings on for the call; closed otherwise (by the system), the
		// call ends and is posted as missed below.
		if(!mCallSettled && isChangingConfigurations())
		{
			stopNotificationSound();
			// Cancelled but not nulled; the re-created screen starts a timer of its own.
			if(mTimer != null) mTimer.cancel();
		}
		else if(!mCallSettled) endNotification();
		// A missed-call notification is posted unless the call was settled here or the close
		// broadcast reported it as accepted on another device.
		if(!misacceptedinotherdevice && !mCallSettled)
		{
			MissedCallNotification.show(CallingActivity.this, callId, displayName);
		}
		// Pairs with the startService in onCreate.
		stopService(new Intent(this, SwipeClearDetectionService.class));

		if(mLocalBroadcastManager != null && mBroadcastReceiver != null)
		{
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}

        if(mScreenoffBroadcastReceiver != null)
        {
            unregisterReceiver(mScreenoffBroadcastReceiver);
        }

        if(mIncomingCallReceiver != null)
        {
            unregisterReceiver(mIncomingCallReceiver);
        }

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Either volume key silences the ring and returns true, so the volume does not change; the
		// call stays open and the timer keeps running.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			Log.d(PROJECT_HOST_NAME, "volume down button pressed !");
			stopNotificationSound();
			return true;
		}
		else if((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			Log.d(PROJECT_HOST_NAME, "volume up button pressed !");
			stopNotificationSound();
			return true;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i(PROJECT_HOST_NAME, "onresume");

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.i(PROJECT_HOST_NAME, "onpause");
	}

	@Override
	protected void onUserLeaveHint()
	{
		Log.d(PROJECT_HOST_NAME, "Home button pressed onUserLeaveHint");
		super.onUserLeaveHint();

	}

    /**
     * Global INCOMING_CALL broadcast: the ring stops, this call is rejected on the server, and
     * then it is posted as missed along with the missed calls queued in ConstantsApp.
     */
    private BroadcastReceiver mIncomingCallReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context innerContext, Intent intent)
        {
            // Kept in a field so the reject callback can use the receiver's context after
            // onReceive returns.
            mInnerContext = innerContext;
            if(intent.getAction().equals(INCOMING_CALL))
            {
                Log.d("receiver", "Got incoming call ");
                endNotification();
                MissedCallNotification.cancelNotification(mInnerContext);
                ApiCallData data = new ApiCallData(rejectApi, apiToken, room, callId, mUserHash);
                WebService.getWebservice().rejectCall(mInnerContext, data, new FutureCallback<String>()
                {
                    @Override
                    public void onCompleted(Exception e, String response)
                    {
                        MissedCallData data = new MissedCallData(callId, displayName);
                        // The static list may already hold other calls; with one earlier entry,
                        // two notifications are posted and the list is emptied.
                        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.add(data);
                        for(MissedCallData missedCall: ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING)
                        {
                            MissedCallNotification.show(mInnerContext, missedCall.getCallId(), missedCall.getCallerName());
                        }
                        ConstantsApp.MISSSED_CALL_LIST_WHILE_MEETING.clear();
                        // Set only once the reject completes, so onDestroy does not post this call
                        // a second time.
                        mCallSettled = true;
                        finish();
                    }
                });
            }
        }
    };

}
