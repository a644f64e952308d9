/*
 * The orders in which tracks are played: sequential, shuffled or random.
 */
package com.mivorio.dev84358.app115045;

enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE,
    RANDOM
}
