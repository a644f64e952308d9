/*
 * Lifecycle of a task: pending, running, then cancelled or done.
 */
package com.mivorio.dev84358.app115045;

enum TaskState {
    PENDING,
    RUNNING,
    CANCELLED,
    DONE
}
