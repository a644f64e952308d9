/*
 * Fixed-capacity circular buffer of chars. Its capacity is rounded up to a power of two, at least
 * 4, so every index wraps with a bitmask. When the buffer is full, addLast drops the oldest char
 * and addFirst overwrites the newest one. endsWith compares against the newest chars, and toString
 * copies the contents oldest first.
 */
package com.mivorio.dev84358.app115045;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
	public final boolean addLast(char c) {
        // The slot after the last char is head itself when the buffer is full, so head advances
        // and the oldest char is lost.
        buffer[mask & (head + size)] = c;
        if(size == buffer.length)
            head = 1 + head & mask;
        else
            size++;
        return true;
    }

	public final void addFirst(char c) {
        // Subtraction binds before &, so head 0 wraps to slot mask, the last slot.
        buffer[head = mask & head - 1] = c;
        if(size != buffer.length)
            size++;
    }
		

	public final int size() {
        
        return size;
    }

    public CharRingBuffer(int size) {
        if(size < 4)
            size = 4;
        else
        {
            // round up to the next power of two
            size--;
            // Example: 5 becomes 4, the shifts turn it into 7, and the increment gives 8; an exact
            // power such as 8 stays 8 because of the initial decrement.
            size |= size >>> 1;
            size |= size >>> 2;
            size |= size >>> 4;
            size |= size >>> 8;
            size |= size >>> 16;
            size++;
        }
        buffer = new char[size];
        mask = buffer.length - 1;
    }

    /**
     * Compares the newest length() chars with the sequence;
     * an empty sequence always matches.
     */
    public final boolean endsWith(CharSequence charsequence) {
    	if(size >= charsequence.length()) {
    		int m = charsequence.length();
    		int k = head + (size - charsequence.length());

    		for(int i = 0; i < m ; i++) {
    			if(buffer[mask & k + i] != charsequence.charAt(i))
    				return false;
    		}
    		return true;
    	}
    	else
    		return false;
    }

    public final boolean endsWith(char[] src) {
    	if(size >= src.length) {
    		int m = src.length;
    		int k = head + (size - src.length);

    		for(int i = 0; i < m ; i++) {
    			if(buffer[mask & k + i] != src[i])
    				return false;
    		}
    		return true;
    	}
    	else
    		return false;
    }

    public final char removeFirst() {
    	if(size == 0)
    		throw new NoSuchElementException();
    	char c = buffer[head];
    	head = 1 + head & mask;
    	size--;
    	return c;
    }

    public final char peekFirst() {
        // An empty buffer yields '\0', which cannot be told apart from a stored '\0'.
        return size != 0 ? buffer[head] : '\0';
    }
    
    public final char peekLast() {
        return size != 0 ? buffer[size + head - 1 & mask] : '\0';
    }

    @Override
    public final String toString(){
    	char[] dst = new char[size];
    	    	
    	if(size > 0) {
    		int j = size + head & mask;
			if(head < j)
				System.arraycopy(buffer, head, dst, 0, size);
			else
			if(head == 0)
				System.arraycopy(buffer, 0, dst, 0, size);
			else
			if(head >= j)
			{
				// Example with capacity 8, head 6 and size 4: j is 2, so slots 6 and 7 fill
				// dst[0..1] and slots 0 and 1 fill dst[2..3].
				int k = buffer.length - head;
				System.arraycopy(buffer, head, dst, 0, k);
				System.arraycopy(buffer, 0, dst, k, j);
			}
    	}
    	
    	return new String(dst);
    }

    final char[] buffer;
    int head;
    int mask;
    int size;
}
