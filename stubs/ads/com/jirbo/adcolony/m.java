package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's listener of a video ad; the ad calls nothing on it.
 */
public interface m {
}
