/*
 * Stand-in for the phone maker's sound device class, which no registry serves. It makes no sound:
 * it only keeps the state and the gain that it is given, so that the game's sound calls run.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int FORMAT_TONE = 1;

    private int state = SOUND_STOPPED;
    private int gain = 0;

    public Sound(byte[] data, int type)
    {
    }

    public int getState()
    {
        return state;
    }

    public void play(int loop)
    {
        state = SOUND_PLAYING;
    }

    public void stop()
    {
        state = SOUND_STOPPED;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }
}
