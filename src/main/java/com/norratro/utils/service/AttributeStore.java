/*
 * Holds up to 128 attribute slots as two parallel Vectors, names and values, and a slot must be
 * named before a value can be set. The pair is serialized as a whole for persistence and replayed
 * onto a tracker by applyTo.
 */
package com.norratro.utils.service;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import com.norratro.utils.android.Logger;

final class AttributeStore
{
    /**
     * names.get(i) and values.get(i) describe slot i; the two Vectors grow together and are kept
     * the same length.
     */
    private Vector names = new Vector();
    private Vector values = new Vector();

    void clear()
    {
        names.clear();
        values.clear();
    }

    void setAttribute(int index, AttributeType type, int iv)
    {
        // Strips the session bit; the remaining slot must lie in 0..127.
        index = index & ~(0x8000);
        if (index >= 128 || index < 0) {
            return;
        }
        // Values for slots that were never named are logged and dropped.
        if (names.size() <= index) {
            Logger.logErrorMessage("Track: set("+index+","+iv+") unknown index");
            return;
        }
        Logger.logDebug("Track: set("+index+":"+names.get(index)+","+iv+")");
        values.set(index, new AttributeValue(type, iv));
    }

    /**
     * Naming a new slot, or renaming one, resets its value to null; repeating the current name
     * keeps the value.
     */
    void setAttributeName(int index, String name)
    {
        index = index & ~(0x8000);
        if (index >= 128 || index < 0) {
            return;
        }
        if (name == null) {
            return;
        }
        if (names.size() > index) {
            String current = (String)names.get(index);
            if (current != null && current.equals(name)) {
                return;
            }
        } else {
            // Growing pads both Vectors with nulls, so the slots skipped over stay unnamed.
            names.setSize(index + 1);
            values.setSize(index + 1);
        }
        names.set(index, name);
        values.set(index, null);
    }

    void applyTo(TrackerApi t, boolean isSession)
    {
        for (int i = 0; i < names.size(); ++i) {
            final String v_name = (String)names.get(i);
            final Object v_value = values.get(i);
            // Slots without a name or a value are skipped.
            if (v_name != null && v_value != null) {
                if (v_value instanceof AttributeValue) {
                        final AttributeValue av = (AttributeValue)v_value;
                    t.setAttributeInt(isSession, i, v_name, av.getType(), av.getValue());
                } else if (v_value instanceof String) {
                    t.setAttributeString(isSession, i, v_name, (String)v_value);
                } else {
                    Logger.logErrorMessage("Track: setTracker() unknown attribute "+v_value.toString());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    void readFrom(ObjectInputStream obin)
    {
        try {
            names = (Vector)obin.readObject();
            values = (Vector)obin.readObject();
        } catch (Throwable t) {
            Logger.logException(t);
            this.clear();
        }
        // Forces values to the length of names, padding with nulls or truncating, so slot lookups
        // line up.
        values.setSize(names.size());
    }

    void writeTo(ObjectOutputStream obout)
    {
        try {
            obout.writeObject(names);
            obout.writeObject(values);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }
}
