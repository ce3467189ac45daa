/*
 * Keyed byte store that reports a resource's length and copies its bytes into a caller buffer.
 */
package com.norratro.utils.service;

public interface ByteResourceSource {
    int readInto(String key, byte[] buf);
    
	int getLength(String key);
}
