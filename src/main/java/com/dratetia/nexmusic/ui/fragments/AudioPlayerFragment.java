/*
 * A page with a single play button that toggles the shared playback service held in
 * MusicUtils.mService. A click pauses playback when the service reports that it is playing, and
 * starts it otherwise.
 */
package com.dratetia.nexmusic.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.nexmusic.IApolloService;
import com.dratetia.nexmusic.R;
import com.dratetia.nexmusic.helpers.utils.MusicUtils;

/**
 * The audio player page: its button plays or pauses the connected playback service.
 */
public class AudioPlayerFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_player, container, false);
        root.findViewById(R.id.audio_player_play).setOnClickListener(this);
        return root;
    }

    // Toggles playback; nothing happens until the service connects.
    @Override
    public void onClick(View v) {
        // The field is read once into a local, so the null check and the calls use the same
        // reference even if the field changes between them.
        IApolloService service = MusicUtils.mService;
        try {
            if (service != null) {
                if (service.isPlaying())
                    service.stop();
                else
                    service.play();
            }
        } catch (RemoteException ex) {
            // A failed binder call is printed and otherwise ignored, so that click simply has no
            // effect.
            ex.printStackTrace();
        }
    }
}
