package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's overlay player: plays as the fullscreen stand-in does.
 */
public class AdColonyOverlay extends AdColonyFullscreen {
}
