/*
 * Declares starting something and querying whether it is running.
 */
package com.mivorio.dev84358.app115045;

public abstract interface Controllable
{

	public abstract void start();

	public abstract boolean isRunning();
}
