package com.dratetia.nexmusic.helpers.utils;

import com.dratetia.nexmusic.IApolloService;

/**
 * Holds the playback service that Timer connects to; null while none is connected.
 */
public class MusicUtils {

    public static IApolloService mService = null;
}
