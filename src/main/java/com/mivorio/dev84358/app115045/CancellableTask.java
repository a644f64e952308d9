/*
 * Subtype of Cancellable that adds no methods of its own.
 */
package com.mivorio.dev84358.app115045;

public abstract interface CancellableTask extends Cancellable
{
}
