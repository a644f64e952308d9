/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package com.mivorio.dev84358.app115045;

public interface Marker
{
}
