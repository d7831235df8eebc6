/* Plays the device's ringtone, looping, while a call rings. */
package com.lanberen.nimavchatlibrary.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;

public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING
    }

    /**
     * One shared instance, so a later play() can stop the ring that an earlier call started.
     */
    private static final AVChatSoundPlayer player = new AVChatSoundPlayer();

    private MediaPlayer mediaPlayer;

    public static AVChatSoundPlayer instance() {
        return player;
    }

    public void play(RingerTypeEnum type) {
        // Releasing any player still ringing first means repeated plays never stack two looping
        // ringtones.
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Utils.getApp(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Nulling the field after release makes a second stop() do nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
