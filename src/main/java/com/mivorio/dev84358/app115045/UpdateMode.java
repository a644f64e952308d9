/*
 * Whether updates happen automatically or only when started by hand.
 */
package com.mivorio.dev84358.app115045;

enum UpdateMode {
    AUTOMATIC,
    MANUAL
}
