/*
 * Plays an audio file through one reusable MediaPlayer, but only when the ringer is in normal
 * mode. In vibrate mode it vibrates for 500 ms instead, and in silent mode it only logs.
 * stopPlaying releases the player and clears the field, and each playAudio creates a new player
 * when the field is null, so play and stop can alternate. The deprecated overload resolves its
 * path through Utilities.getActualPath, while the other looks under the activity's private files
 * directory.
 */
package com.v2.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class AudioPlayerManager
{
    /**
     * Created eagerly in the constructor; it is null only after stopPlaying has released it.
     */
    private MediaPlayer mMediaPlayer = null;
    private Context context = null;
    private static String TAG = "AudioPlayerManager";

    public AudioPlayerManager(Context context)
    {
        this.context = context;
        mMediaPlayer = new MediaPlayer();
    }

    @Deprecated
    public void playAudio(String filePath, boolean isLooping)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode())
        {
            try
            {
                if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(Utilities.getActualPath(filePath));
                mMediaPlayer.prepare();
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.setLooping(isLooping);
                mMediaPlayer.start();
            }
            catch (IOException e)
            {
                WebRTCInterface.printConsolError(TAG,"Exception",e);
            }
        }
        else if(AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode())
        {
            vibratePhone(500L);
        }
        else
        {
            WebRTCInterface.printConsolError(TAG,"Silent mode on ... ");
        }
    }

    public void playAudio(String filePath, boolean isLooping, MediaPlayer.OnCompletionListener onCompletionListener, Activity activity)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode())
        {
            try
            {
                // filePath is relative here: a name such as tone.mp3 resolves to tone.mp3 inside
                // the activity's files directory.
                String musicFile = activity.getFilesDir() + "/" + filePath;
                if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(musicFile);
                mMediaPlayer.prepare();
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.setLooping(isLooping);
                mMediaPlayer.start();
                // A looping player never completes, so the completion callback is attached only
                // for one-shot playback, and only after start has been called.
                if(!isLooping)
                {
                    mMediaPlayer.setOnCompletionListener(onCompletionListener);
                }
            }
            catch (IOException e)
            {
                WebRTCInterface.printConsolError(TAG,"Exception",e);
            }
        }
        else if(AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode())
        {
            vibratePhone(500L);
        }
        else
        {
            WebRTCInterface.printConsolError(TAG,"Silent mode on ... ");
        }
    }

    /**
     * Only a player that is currently playing is stopped and released; one that has finished or
     * was never started stays in place, and the call just logs.
     */
    public void stopPlaying()
    {
        if((null != mMediaPlayer) && (mMediaPlayer.isPlaying()))
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        else
        {
            WebRTCInterface.printConsolError(TAG,"Audio is not running");
        }
    }

    private void vibratePhone(long vibrationDuration)
    {
        if(null != context)
        {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26 (O) onward; older devices fall back to the
            // duration-only vibrate call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                vibrator.vibrate(VibrationEffect.createOneShot(vibrationDuration, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else
            {
                vibrator.vibrate(vibrationDuration);
            }
        }
        else
        {
            WebRTCInterface.printConsolError(TAG,"Context is null");
        }
    }
}
