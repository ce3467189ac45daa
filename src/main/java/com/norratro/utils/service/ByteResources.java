/*
 * Static facade over one ByteResourceSource that returns a resource's bytes or reports whether a
 * key has any, giving null or false while no source is set.
 */
package com.norratro.utils.service;

public class ByteResources {
    static ByteResourceSource source = null;
    
    /**
     * リソースバイナリを取得する。
     * 
     * @param key リソースキー
     * @return リソースバイナリ
     */
    public static byte[] loadBytes(String key)
    {
        byte[] rv ;
        if (source != null) {
            // The buffer is sized from getLength, so a zero length gives an empty array rather
            // than null.
            rv = new byte[source.getLength(key)];
            source.readInto(key, rv);
        }
        else {
            rv = null;
        }
        return rv;
    }
    
    /**
     * リソースバイナリ情報を持っているかどうかを判別する。
     * 
     * @param key リソースキー
     * @return リソースバイナリ情報を持っていればtrue、なければfalse
     */
    public static boolean hasResource(String key) {
        if (source != null && source.getLength(key) > 0) {
            return true;
        }
        return false;
    }
}
