package com.velnenor.experienceflow.util;

/**
 * Defines a clock that provides the current time, using a simple long value.
 * The time is expressed in milliseconds since some unknown reference point
 * (and therefore the value is NOT the same as the result of System.currentTimeMillis()).
 *
 * Implementations:
 *  ElapsedRealtimeClock - uses SystemClock.elapsedRealtime()
 *  BroadcastControlledClock - advances by the increments received in broadcasts.
 */
public interface Clock {
    
  /**
   * Returns the current time in milliseconds.
   */
  long getCurrentTime();
}
