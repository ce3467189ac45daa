/*
 * Plays a queue of movies one at a time, driven by status messages that WebMovieView sends to the
 * handler registered in setup. The head of the queue is the movie being shown: code 0 adds a movie
 * parsed from JSON and starts it when the queue was empty, 1 sizes and shows the view, 2 passes
 * the movie's BGM-suspend flag to the listener, and 3 drops the finished head and starts the next
 * or hides everything and calls onMovieEnd. setup must run before any message arrives.
 */
package com.norratro.game.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.Queue;

import com.norratro.game.utils.GameLog;

/**
 * Controller for movie playback.</br>
 * 
 */
public final class MovieController {

    /** Activity for context.*/
    Activity activity;

    /** WebMovieView.*/
    WebMovieView movieView;
    
    /**Layout parameter for centralization.*/
    RelativeLayout.LayoutParams centerParams;
    
    /**Layout parameter for filling.*/
    RelativeLayout.LayoutParams fillParams;
    
    /** Container for movie view.*/
    RelativeLayout container;
    
    /** Callback listener for movie.*/
    MovieListener listener;
    
    /** Queue for multiple movie.*/
    Queue queue;

    /** Handler for Movie status.*/
    private final Handler handler = new Handler() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            // Any failure, such as a message handled before setup has run, is caught and only
            // logged.
            try {
                String jsonData;
                switch (msg.what) {
                case 3:
                    GameLog.logInfo("HANDLER_MSG_MOVIE_COMPLETION");

                    // poll removes the finished movie; peek leaves the next one in place, so it
                    // becomes the head while it plays.
                    WebMovieData data = (WebMovieData) queue.poll();
                    WebMovieData remain = (WebMovieData) queue.peek();

                    if (remain != null) {
                        GameLog.logInfo(" +++++ play next video");
                        // initVideoSettings reports 1, or 3 straight away when the movie has no
                        // usable Uri, so a bad entry is skipped and the chain goes on.
                        movieView.initVideoSettings(remain);
                    } else {
                        GameLog.logInfo(" +++++ end video");

                        container.setVisibility(View.GONE);
                        movieView.setVisibility(View.GONE);

                        listener.onMovieEnd();
                    }
                    break;
                case 1:
                    GameLog.logInfo("HANDLER_MSG_MOVIE_INITIALIZED");
                    // The head is the movie just passed to initVideoSettings; layout 1 is centred
                    // and every other value, such as 2 or 3, fills the container.
                    WebMovieData front = (WebMovieData) queue.peek();
                    // layout 1: center
                    if(front.getLayout() == 1){
                        container.updateViewLayout(movieView, centerParams);
                    }else{
                        container.updateViewLayout(movieView, fillParams);
                    }
                    container.setVisibility(View.VISIBLE);
                    movieView.setVisibility(View.VISIBLE);
                    container.requestFocus();
                    break;
                case 2:
                    GameLog.logInfo("HANDLER_MSG_MOVIE_PREPARED");
                    // obj is the Boolean sent with code 2, taken from the movie's
                    // gameBgmSuspendable flag.
                    boolean suspend = (Boolean) msg.obj;
                    listener.onMoviePrepared(suspend);
                    break;
                case 0:{
                    GameLog.logInfo("HANDLER_MSG_MOVIE_SET");

                    jsonData = (String) msg.obj;
                    data = new WebMovieData(activity);
                    data.parseMovieInfoJson(jsonData);
                    // equals compares src, the three flags and layout, so the same JSON sent while
                    // that movie is still queued is ignored; after it finishes and is polled it
                    // can be queued again.
                    if (!queue.contains(data)) {
                        Object playing = queue.peek();
                        // An empty queue means nothing is playing, so the new movie starts now;
                        // otherwise it waits until case 3 reaches it.
                        if (playing == null) {
                            queue.offer(data);
                            movieView.initVideoSettings(data);
                        } else {
                            queue.offer(data);
                        }
                    } else {
                        GameLog.logInfo("HANDLER_MSG_MOVIE_SET: duplicate video data!!!");
                    }
                }
                    break;
                default:
                    GameLog.logInfo("Unknown Message!:" + msg.what);
                }
            } catch (Exception e) {
                GameLog.logError("handler error", e);
            }
        } // end handleMessage(Message)
    }; // end Handler

    
    /**
     * @return handler that receives movie messages.
     */
    public Handler getHandler(){
        return handler;
    }
    
    /**
     * Set instances for setup and initialize instances.</br>
     * 
     * @param activity    {@link Activity}
     * @param container   {@link RelativeLayout}
     * @param movieView   {@link WebMovieView}
     * @param listener    {@link MovieListener}
     */
    public void setup(Activity activity, RelativeLayout container, WebMovieView movieView, MovieListener listener){
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        this.movieView =  movieView;
        // Registering the handler routes every status the view reports into handleMessage.
        this.movieView.setHandler(handler);

        //layout to center
        centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT
                );
        // Both layouts are full size, but this one pins only left and right and centres
        // vertically, while fillParams pins all four sides.
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        
        //layout to scale
        fillParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT
                );
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        
        // Each call to setup starts a new empty queue, dropping any movies still waiting.
        queue = new LinkedList();
    }

}
