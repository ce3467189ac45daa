/*
 * Callback reporting each response chunk's status, size, tag, retry count and mode.
 */
package com.norratro.utils.service;

public interface ChunkListener{
	public void onChunk(int respCode,int readSize,int tag,int retry,int mode);
}
