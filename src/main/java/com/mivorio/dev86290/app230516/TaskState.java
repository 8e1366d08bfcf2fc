/*
 * Values reported for a playlist task: not started, running, or finished, cancelled or failed.
 */
package com.mivorio.dev86290.app230516;

/**
 * Progress of a playlist load, save or expand.
 */
enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}
