/*
 * Builds a failure table once in the constructor and reuses it for every search. Each search
 * therefore scans the data in linear time and never moves backwards over input bytes.
 */
package com.telmezo.aop.util;

/**
 * An implementation of the Knuth-Morris-Pratt search algoriitm for byte arrays.
 * 
 * This object is immutable once it has been constructed and may be shared
 * between multiple threads.
 * 
 */
public class ByteArrayKMP {

    /**
     * A private copy of the pattern we're looking for.
     */
    private final byte[] pattern_;

    /**
     * The prefix table.
     */
    private final int[] next_;

    /**
     * @param pattern
     *            the pattern to search for within a byte array. The array is
     *            copied to provide immutability.
     */
    public ByteArrayKMP(byte[] pattern) {
        pattern_ = pattern.clone();
        next_ = new int[pattern_.length];
        // The pattern must hold at least one byte, because slot 0 is always written.
        next_[0] = -1;

        int i = 0;
        int j = -1;
        int len = next_.length - 1;
        while (i < len) {
            while (j >= 0 && pattern_[i] != pattern_[j]) {
                j = next_[j];
            }
            // next_[i] is the length of the longest proper prefix of the pattern that is also a
            // suffix of pattern_[0..i-1]. For the pattern bytes A B A B C the table is -1,0,0,1,2.
            next_[++i] = ++j;
        }
    }

    /**
     * @param dataToSearch
     *            the array to search for the pattern in
     * @param start
     *            the position in the array to start searching
     * @param length
     *            how many bytes to search
     * @return the position of the first matching byte, or -1 if the pattern was
     *         not found.
     * @throws IllegalArgumentException
     *             if the range is out of bounds for the array
     */
    public int search(byte[] dataToSearch, int start, int length) {
        if (start + length > dataToSearch.length) {
            throw new IllegalArgumentException("Invalid range");
        }
        int i = start;
        int j = 0;

        for (; j < next_.length && i < start + length; i++, j++) {
            // On a mismatch, j falls back through the table. Reaching -1 means no prefix survives,
            // and the loop increment turns it into 0 so matching restarts at the next byte.
            while (j >= 0 && dataToSearch[i] != pattern_[j]) {
                j = next_[j];
            }
        }

        // When j reaches the pattern length, the loop stops with i just past the match, so
        // subtracting the length gives the match's first byte. A match that would extend beyond
        // start+length is not reported.
        return j == next_.length ? i - next_.length : -1;
    }

    /**
     * Searches the entire array from a given start position.
     * 
     * @see #search(byte[], int, int)
     * @throws IllegalArgumentException
     *             if the start is out of range for the array
     */
    public int search(byte[] dataToSearch, int start) {
        return search(dataToSearch, start, dataToSearch.length - start);
    }

    /**
     * Just searches the entire array for the pattern.
     */
    public int search(byte[] dataToSearch) {
        return search(dataToSearch, 0);
    }
}
