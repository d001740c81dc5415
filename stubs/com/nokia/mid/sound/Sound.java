/*
 * Stand-in for the Nokia sound API's Sound, which no registry serves. The phone's tone player is a
 * device and there is no audio here: it keeps the tune's bytes and prints a line when it plays.
 */
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Only prints; Nokia's Sound plays audio.
     */
    public void play(int loops) {
        System.out.println("Sound: playing " + data.length + " bytes of type " + type + ", " + loops + " time(s)");
    }

    public void stop() {
    }
}
