package com.playhaven.android;

/** Stand-in for the Upsight (PlayHaven) SDK's error. */
public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }
}
