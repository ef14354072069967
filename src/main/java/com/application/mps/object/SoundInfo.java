/*
 * All three values are fixed at construction. Callers read the SoundPool id and the length through
 * the getters.
 */
package com.application.mps.object;

/**
 * A sound loaded into the SoundPool: its sound id there, its raw resource name and its length in
 * milliseconds.
 */
public class SoundInfo {
    private int mIndex;
    private String mName;
    private int mDuration;

    public SoundInfo(int index, String name, int duration) {
        mIndex = index;
        mName = name;
        mDuration = duration;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getDuration() {
        return mDuration;
    }
}
