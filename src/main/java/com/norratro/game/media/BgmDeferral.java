package com.norratro.game.media;

/**
 * Interface for bgm changing deferral.</br>
 * 
 */
public interface BgmDeferral {
    /**
     * If instance do not deferral, return false in this method.
     * @return if instance do deferral, return true.
     */
    public boolean isDeferred();
}
