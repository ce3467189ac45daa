/*
 * Holds up to twenty custom-dimension key/value pairs for TrackerGA and writes them onto a Google
 * Analytics Tracker as "key:value" strings. Global indices fill dimensions 0 to 9, and user
 * indices are shifted into 10 to 19. start runs AttributePersistence.applyAttributes on the
 * wrapper before apply, so any pairs set during that call are written too, and reset clears every
 * pair between hits.
 */
package com.norratro.utils.service;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.Tracker;

import java.util.Vector;

final class CustomDimensions  {

    final TrackerGA owner;
    private String pageKey;
    private int maxDimensions;
    private Vector dimensions;
    private int userOffset;

    CustomDimensions(TrackerGA owner) {
        this.owner = owner;
        this.pageKey = null ;
        this.maxDimensions = 20;
        // Each dimension i keeps its key at slot i*2 and its value at i*2+1, and the loop fills
        // all 40 slots with null so set() can address them.
        this.dimensions = new Vector(maxDimensions*2);
        this.userOffset = 10;
        
        for (int i = 0; i < maxDimensions*2; i++) {
            this.dimensions.insertElementAt(null, i);            
        }
    }
    
    
    private void setPage(String group, String page) {
        this.pageKey = page;
    }
    
    void reset() {
        setPage(null, null);    
        for (int i = 0; i < this.dimensions.size(); i++)
            this.dimensions.set(i, null);
    }
    
    void apply(Tracker tracker)  {
        String key;
        String val;
        String dimension;
        for (int i = 0; i < this.maxDimensions; i++) {
            key = (String)this.dimensions.get(i*2);
            val = (String)this.dimensions.get(i*2+1);
            if (key!=null && val!=null) {
                dimension = key+":"+val;
                // Dimension numbers sent to the library start at 1, so stored index 13 goes out as
                // custom dimension 14.
                tracker.set(Fields.customDimension(i+1), dimension);
            }
        }
    }

    void start(String group, String page, TrackerGA wrapper, Tracker tracker)  {
        setPage(group,page);
        AttributePersistence.applyAttributes(wrapper);
        apply(tracker);
    }
    
    void setDimension(boolean isGlobal, int index, String key, String val) {

        if (isGlobal) {
            if (index >= this.userOffset)
                return ;
        } else {
            // User index 3 becomes 13 and lands in slots 26 and 27, while a global index of 10 or
            // more is dropped above.
            index = this.userOffset + index;
        }
        
        if (index <  this.maxDimensions) {
            
            this.dimensions.set(index*2, key);
            this.dimensions.set(index*2+1, val);
        }      
    }
    
}
