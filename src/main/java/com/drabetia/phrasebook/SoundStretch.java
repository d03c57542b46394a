/*
 * Wraps a native handle returned by wrapperJNI.new_SoundStretch: the constructor stores it,
 * process passes it on with the file names and the tempo, pitch and rate values, and delete frees
 * it.
 */
package com.drabetia.phrasebook;

public class SoundStretch {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SoundStretch(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SoundStretch obj)
  {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  /**
   * Frees the handle only when this object owns it, and zeroes it either way, so later calls,
   * including the one from finalize, do nothing.
   */
  public void delete()
  {
    synchronized (this)
    {
      if (swigCPtr != 0L)
      {
        if (swigCMemOwn)
        {
          swigCMemOwn = false;
          wrapperJNI.delete_SoundStretch(swigCPtr);
        }
        swigCPtr = 0L;
      }
    }
  }
  
  @Override
  protected void finalize()
  {
    delete();
  }
  
  public SoundStretch()
  {
    this(wrapperJNI.new_SoundStretch(), true);
  }
  
  public void process(String inputName, String outputName, float setTempo, float setPitch, float setRate)
  {
    wrapperJNI.SoundStretch_process(swigCPtr, this, inputName, outputName, setTempo, setPitch, setRate);
  }
}
