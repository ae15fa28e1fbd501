package com.dratetia.nexmusic;

interface IApolloService {
    boolean isPlaying();
    void stop();
    void play();
}
