/*
 * Keeps two attribute stores: a session store, and a persistent store saved to an app-private file
 * named "attr." plus the account root tag. AnalyticsHub swaps the persistent store whenever the
 * account changes. Index bit 0x8000 routes a call to the session store, and only the persistent
 * store is written or read.
 */
package com.norratro.utils.service;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.norratro.utils.android.Logger;

final class AttributePersistence
{
    // account name (a.k.a. rootTag)
    private static String rootTag = null;

    // stores values for session
    private static AttributeStore sessionStore = new AttributeStore();

    // stores persistent values
    private static AttributeStore persistentStore = new AttributeStore();

    /**
     * E.g. index 0x8003 selects slot 3 of the session store, and 3 selects slot 3 of the
     * persistent store; the store itself strips the bit.
     */
    private static AttributeStore selectStore(int index)
    {
        return ((index & 0x8000) != 0) ? sessionStore : persistentStore;
    }

    static void saveAttributes()
    {
        try {
            FileOutputStream fostr = AnalyticsHub.openAttributeOutput("attr."+rootTag);
            if (fostr != null) {
                ObjectOutputStream obout = new ObjectOutputStream(fostr);
                persistentStore.writeTo(obout);
                obout.close();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    static void setAttributeInt(int index, AttributeType type, int iv)
    {
        selectStore(index).setAttribute(index, type, iv);
    }

    static void setAttributeString(int index, String name)
    {
        selectStore(index).setAttributeName(index, name);
    }

    /**
     * Session values go first, and each call passes isSession so the tracker receives which store
     * a value came from.
     */
    static void applyAttributes(TrackerApi t)
    {
        sessionStore.applyTo(t, true);
        persistentStore.applyTo(t, false);
    }

    /**
     * The same token is a no-op. Any other change first saves under the old tag, and a null token
     * also empties the persistent store.
     */
    static void changeRootTag(String token)
    {
        if (rootTag != null) {
            if (token != null && rootTag.equals(token)) {
                return;
            }
            saveAttributes();
            if (token == null) {
                persistentStore.clear();
            }
        }
        rootTag = token;
        if (rootTag != null) {
            loadAttributes();
        }
    }

    /**
     * A missing or unreadable file leaves the persistent store empty rather than holding the
     * previous account's values.
     */
    private static void loadAttributes()
    {
        boolean ok = false;
        try {
            FileInputStream fistr = AnalyticsHub.openAttributeInput("attr."+rootTag);
            if (fistr != null) {
                ObjectInputStream obin = new ObjectInputStream(fistr);
                persistentStore.readFrom(obin);
                obin.close();
                ok = true;
            }
        }
        catch (Throwable t) {
            Logger.logException(t);
        }
        if (!ok) {
            persistentStore.clear();
        }
    }
}
