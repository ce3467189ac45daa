/*
 * Chooses how an int attribute value becomes a label: plain decimal, a COUNT_BUCKETS label, or a
 * TIME_BUCKETS label read as seconds.
 */
package com.norratro.utils.service;

enum AttributeType {
    INT {
        String format(int value) {
            return Integer.toString(value);
        }
    },
    COUNT {
        String format(int value) {
            return LabeledRange.labelFor(AnalyticsHub.COUNT_BUCKETS, value);
        }
    },
    SECOND {
        String format(int value) {
            return LabeledRange.labelFor(AnalyticsHub.TIME_BUCKETS, value);
        }
    },
    ;

    String format(int value) {
        return "";
    }
}
