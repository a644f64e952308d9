/*
 * Lists five view modes; no behaviour is attached to them here.
 */
package com.mivorio.dev84358.app115045;

public enum ViewMode
{
    Center,
    Move,
    Zoom,
    Layout,
    Reset
}
