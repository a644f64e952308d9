package com.mivorio.dev84358.app115045;

/**
 * Part of the ad stand-in (ads are not part of this build): the listener a panel holds. No panel
 * reports to one.
 */
public interface PanelListener {
}
