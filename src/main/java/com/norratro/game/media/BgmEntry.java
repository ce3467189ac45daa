package com.norratro.game.media;

import java.util.ArrayList;

/**
 * Class to manage BGM entity and settings.<br/>
 * 
 */
class BgmEntry {
    /** name of BGM resource.*/
    String bgm;
    
    /** items to match URLs.*/
    ArrayList items;
    
    /**
     * Constructor.
     * @param bgm BGM resource name.
     * @param items {@link ArrayList} items to match urls.
     */
    public BgmEntry(String bgm, ArrayList items) {
        this.bgm = bgm;
        // Copies the list so later changes to the caller's list do not affect matching.
        this.items = new ArrayList(items);
    }
}
