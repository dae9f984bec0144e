/*
 * Mutable pair of the sleep timer's remaining seconds and running flag, with equality, hash and
 * text all based on both fields.
 */
package com.galdabex.radioapp;

public final class TimeBeat {
    private int secondsRemaining;
    private boolean timerRunning;

    public TimeBeat(int secondsRemaining, boolean timerRunning) {
        this.secondsRemaining = secondsRemaining;
        this.timerRunning = timerRunning;
    }

    public final int getSecondsRemaining() {
        return this.secondsRemaining;
    }

    public final boolean isTimerRunning() {
        return this.timerRunning;
    }

    public final void setSecondsRemaining(int secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    public final void setTimerRunning(boolean timerRunning) {
        this.timerRunning = timerRunning;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeBeat)) {
            return false;
        }
        TimeBeat timeBeat = (TimeBeat) obj;
        return this.secondsRemaining == timeBeat.secondsRemaining && this.timerRunning == timeBeat.timerRunning;
    }

    @Override
    public final int hashCode() {
        // Example: 5 seconds and running gives 5 * 31 + 1231 = 1386. Because the fields can
        // change, an instance changed while stored in a hashed collection can no longer be found
        // there.
        return (Integer.hashCode(this.secondsRemaining) * 31) + Boolean.hashCode(this.timerRunning);
    }

    @Override
    public final String toString() {
        // Produces text such as TimeBeat(secondsRemaining=5, timerRunning=true).
        StringBuilder sb = new StringBuilder("TimeBeat(secondsRemaining=");
        sb.append(this.secondsRemaining);
        sb.append(", timerRunning=");
        sb.append(this.timerRunning);
        sb.append(")");
        return sb.toString();
    }


}
