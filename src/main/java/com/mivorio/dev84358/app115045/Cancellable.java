/*
 * Declares a cancel method that takes a may-interrupt flag and returns a boolean.
 */
package com.mivorio.dev84358.app115045;

public abstract interface Cancellable
{

	public abstract boolean cancel(boolean mayInterruptIfRunning);
}
