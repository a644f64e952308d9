/*
 * Lookup tables that map enum ordinals to case numbers. The DataState table maps ERROR_SAVING,
 * ERROR_LOADING and ERROR_EXPANDING to 1, 2 and 3. The RepeatMode table maps OFF, ONE_TRACK and
 * ALL_TRACKS to 1, 2 and 3. Every other ordinal stays 0. Each entry is set in its own try block
 * that swallows NoSuchFieldError, so a constant missing at run time leaves only that entry at 0.
 */
package com.mivorio.dev84358.app115045;

final class ErrorStateSwitchMaps
{
	static final int[] $SwitchMap$com$mivorio$dev84358$app115045$ErrorState = new int[DataState.values().length];
	static final int[] $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode;

	static 
	{
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$ErrorState[DataState.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$ErrorState[DataState.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror1) { }
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$ErrorState[DataState.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror2) { }
		$SwitchMap$com$mivorio$dev84358$app115045$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror3) { }
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror4) { }
		try
		{
			$SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror5) { }
	}
}
