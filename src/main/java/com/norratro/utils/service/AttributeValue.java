/*
 * Typed int attribute value; it is Serializable so it can be written inside AttributeStore's
 * values Vector.
 */
package com.norratro.utils.service;

import java.io.Serializable;

final class AttributeValue implements Serializable {
    private AttributeType type;
    private int value;

    AttributeValue(AttributeType t, int v) {
        this.type = t;
        this.value = v;
    }

    AttributeType getType() {
        return this.type;
    }

    int getValue() {
        return this.value;
    }
}
