/*
 * Callback that receives the sleep timer's state after each change.
 */
package com.galdabex.radioapp;

public interface TimeBeatListener {

    void onTimeBeat(TimeBeat timeBeat);
}
