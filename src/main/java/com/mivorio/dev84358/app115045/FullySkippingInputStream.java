/*
 * Input stream wrapper whose skip passes exactly n bytes unless the stream ends first.
 */
package com.mivorio.dev84358.app115045;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullySkippingInputStream extends FilterInputStream
{

    public FullySkippingInputStream(InputStream inputstream)
    {
        super(inputstream);
    }

    // keeps skipping until n bytes are skipped or the stream ends
    @Override
    public final long skip(long n)
        throws IOException
    {
        long total = 0L;
        do
        {
            if(total >= n)
                break;
            long skipped = in.skip(n - total);
            if(skipped == 0L)
            {
                // A zero skip does not prove the end of the stream, so one byte is read to tell
                // the two apart; -1 ends the loop with a short total.
                if(read() < 0)
                    break;
                skipped = 1L;
            }
            total += skipped;
        } while(true);
        return total;
    }
}
