package com.mivorio.dev84358.app115045;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ForceSkipInputStream extends FilterInputStream {
	/**
	 * Creates a <code>FilterInputStream</code>
	 * by assigning the argument <code>in</code>
	 * to the field <code>this.in</code> so as
	 * to remember it for later use.
	 *
	 * @param in the underlying input stream, or <code>null</code> if
	 *           this instance is to be created without an underlying stream.
	 */
	public ForceSkipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final long skip(long n) throws IOException
	{
		long i;
		long total = 0;
		// Returns less than n only at end of stream. A zero-byte skip falls back to one read(), so
		// each pass either advances or stops.
		while (total < n)
		{
			i = in.skip(n - total);
			if (i == 0) // Underlying stream skipped nothing; read a byte instead
			{
				if (read() >= 0) i = 1;
				else		return total;
			}
			total += i;
		}
		return total;
	}
}
