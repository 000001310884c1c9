package com.bralevio.api.stream;

/**
 * The states of a stream performer: IDLE -(open)- OPENED -(start)- STARTED; stop goes back to
 * OPENED, close to IDLE, and delete ends in FINAL.
 */
public enum PerformerState {
    IDLE,
    OPENED,
    STARTED,
    /**
     * The end state, reached by delete rather than by close.
     */
    FINAL
}
