/*
 * Plays audio for clients that bind to it. onBind hands out a binder whose play, stop and
 * isPlaying calls all act on one MediaPlayer field. The player is created on the first play by
 * querying the media store for music rows, and it is released only in onDestroy. Because stop only
 * pauses, a later play resumes the same track.
 */
package com.dratetia.nexmusic.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore.Audio.Media;

import com.dratetia.nexmusic.IApolloService;

import java.io.IOException;

/**
 * The playback service: plays the first music track of the device's library with a MediaPlayer.
 */
public class ApolloService extends Service {

    private MediaPlayer mPlayer;

    private final IApolloService.Stub mBinder = new IApolloService.Stub() {

        @Override
        public boolean isPlaying() {
            // The null check is needed because no player exists before the first play, or after
            // openFirstTrack has found nothing.
            return mPlayer != null && mPlayer.isPlaying();
        }

        // Pauses, so that play() goes on from here.
        @Override
        public void stop() {
            if (isPlaying())
                mPlayer.pause();
        }

        @Override
        public void play() {
            // When the library has no music the field stays null, so each later play queries
            // again.
            if (mPlayer == null)
                mPlayer = openFirstTrack();
            if (mPlayer != null)
                mPlayer.start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();
    }

    // A prepared player of the library's first music track, or null when there is none.
    private MediaPlayer openFirstTrack() {
        MediaPlayer player = new MediaPlayer();
        // The selection IS_MUSIC=? with argument "1" keeps only rows flagged as music, so a row
        // stored with 0 is skipped. Try-with-resources closes the cursor on every path.
        try (Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[] { Media._ID }, Media.IS_MUSIC + "=?", new String[] { "1" },
                Media.DEFAULT_SORT_ORDER)) {
            if (cursor != null && cursor.moveToFirst()) {
                player.setDataSource(this,
                    ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                // prepare() returns only once the player is ready, so the caller can start it
                // straight away.
                player.prepare();
                return player;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // This is reached when the query gives null or no rows, or when setDataSource or prepare
        // throws IOException. The unused player is released rather than leaked.
        player.release();
        return null;
    }
}
