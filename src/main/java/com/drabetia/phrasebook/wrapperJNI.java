/*
 * Static native entry points. new_SoundStretch returns a handle as a long, which
 * SoundStretch_process and delete_SoundStretch take as cPtr; delete must come last.
 */
package com.drabetia.phrasebook;

/**
 * The native SoundTouch methods SoundStretch calls. The native libraries are not part of this
 * build: WearListenerService catches their absence and plays sounds at normal speed.
 */
public class wrapperJNI {
    public static native long new_SoundStretch();

    public static native void delete_SoundStretch(long cPtr);

    public static native void SoundStretch_process(long cPtr, SoundStretch self, String inputName, String outputName,
                                                   float tempo, float pitch, float rate);
}
