/*
 * Package-visible static screen width and height; both stay 0 until assigned.
 */
package com.mivorio.dev84358.app115045;

public final class ScreenMetrics
{
    static int screenWidth;
    static int screenHeight;
}
