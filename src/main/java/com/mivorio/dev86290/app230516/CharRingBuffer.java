/*
 * Keeps chars in one array addressed as head plus offset and masked with capacity minus one, so
 * positions wrap without division. size counts the live chars, up to the array length. endsWith
 * compares the newest chars with a suffix, and toString copies the contents from head onward.
 */
package com.mivorio.dev86290.app230516;

import java.util.NoSuchElementException;

/**
 * Ring buffer of chars whose capacity is a power of 2.
 * When full, adding an element overwrites the one at the opposite end.
 */
public final class CharRingBuffer{


	final char[] buffer;
	int head;
	int size;
	
	int mask;
	
	public CharRingBuffer(int sizeHint) {
		//Pre-allocate a power of 2 (not the exact size hint) 
		int capacity=MINIMUM_CAPACITY;
		if (sizeHint>=MINIMUM_CAPACITY) {
			// Rounds up to a power of two by smearing the top bit: hint 10 gives n=9 (1001), which
			// becomes 1111 = 15, so capacity is 16. A hint of 16 stays 16, and hints below 4 get
			// 4.
			int n=sizeHint-1;
			n|=n>>>1;
			n|=n>>>2;
			n|=n>>>4;
			n|=n>>>8;
			n|=n>>>16;
			capacity=n+1;
		}
		
		buffer = new char[capacity];
		mask = buffer.length - 1;
	}
	
	public int remainingCapacity() {
		return buffer.length - size;
	}
	
	public void addFirst(char e) {
		// The mask wraps backwards: head 0 in a capacity-8 buffer becomes (-1)&7 = 7.
		head = (head - 1) & mask;
		buffer[head] = e;

		if (size != buffer.length)
			size++;
	}
	
	
	public boolean endsWith(CharSequence suffix) {
		boolean match=size>=suffix.length();

		if (match) {
			int len=suffix.length();
			// Index of the suffix's first char, wrapped by the mask inside the loop. With head 6,
			// size 4, capacity 8 and a suffix of length 2, it starts at 8, which maps to slots 0
			// and 1. An empty suffix always matches.
			int wrapPoint=(head+size-suffix.length());
			for (int i=0;i<len;i++) {
				if (buffer[(wrapPoint+i)&mask]!=suffix.charAt(i)) {
					match=false;
					break;
				}
			}
		}
		
		return match;
	}
	
	public boolean endsWith(char[] suffix) {
		boolean match=size>=suffix.length;

		if (match) {
			int len=suffix.length;
			int wrapPoint=(head+size-suffix.length);
			
			for (int i=0;i<len;i++) {
				if (buffer[(wrapPoint+i)&mask]!=suffix[i]) {
					match=false;
					break;
				}
			}
		}
		
		return match;
	}
	

	public char removeFirst(){
		if (size==0) throw new NoSuchElementException();
		
		char result=buffer[head];
		head = (head + 1) & mask;
		size--;
		
		return result;
	}

	public boolean addLast(char e) {
		final int tail = (head + size) & mask;
		buffer[tail] = e;
		
		if (size == buffer.length) {
			head = (head + 1) & mask;
		} else {
			size++;
		}
		
		return true;
	}
	
	public char peekFirst() {
		// Returns char 0 when empty, so an empty buffer and a stored '\0' look the same.
		return size==0?0:buffer[head];
	}
	
	public char peekLast() {
		return size==0?0:buffer[(head+size-1)&mask];
	}
	

	public String toString() {
		char[] dest=new char[size];

		if (size>0) {
			int tail = (head + size) & mask;

			// Three cases: a contiguous run; head at 0 with tail wrapped to 0, which means the
			// buffer is full; or a wrapped run, copied as head to the array end and then 0 to
			// tail.
			if (head < tail) {
				System.arraycopy(buffer, head, dest, 0, size);
			} else if (head==0) {
				System.arraycopy(buffer, 0, dest, 0, size);
			} else if (head >= tail) {
				int rightSize = buffer.length - head;
				System.arraycopy(buffer, head, dest, 0, rightSize);
				System.arraycopy(buffer, 0, dest, rightSize, tail);
			}
		}

		return new String(dest);
	}


	/**
	 * The minimum capacity, which must be a power of 2.
	 */
	private static final int MINIMUM_CAPACITY = 4;
}
