/*
 * Lists the stages of loading, expanding and saving data, with their cancelled, error and unknown
 * outcomes.
 */
package com.mivorio.dev84358.app115045;

public enum DataState {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN
}
