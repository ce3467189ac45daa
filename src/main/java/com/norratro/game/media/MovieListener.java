package com.norratro.game.media;

/**
 * Listener interface for Call back method of MovieView.</br>
 * 
 */
public interface MovieListener {
	/**
	 * To be called before starting movie.
	 * @param isSuspendBgm
	 *          {@link boolean}
	 */
	public abstract void onMoviePrepared(boolean isSuspendBgm);

	/**
	 * To be called at completion of playing movie.</br>
	 */
	public abstract void onMovieEnd();
}
