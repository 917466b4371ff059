package com.galnovan;

// Calls that FPAudioStreamPlayer makes on the bound FPAudioService
interface FPAudioServiceInterface {
    void openURL(String url);
    void play();
    void stop();
}
