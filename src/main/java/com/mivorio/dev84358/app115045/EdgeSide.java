/*
 * A three-valued marker for no side, the left side or the right side.
 */
package com.mivorio.dev84358.app115045;

enum EdgeSide
{
    NONE, LEFT, RIGHT
}
