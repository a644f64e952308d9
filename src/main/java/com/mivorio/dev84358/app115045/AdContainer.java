package com.mivorio.dev84358.app115045;

/**
 * Part of the ad stand-in (ads are not part of this build): where a panel sits in the layout it
 * is added to, which is the way it slides out when auto-hide is on.
 */
public enum AdContainer {
    DOWN,
    UP,
    NONE
}
