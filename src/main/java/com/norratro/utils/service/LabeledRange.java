/*
 * One upper bound and its label in a bucket table; -1 marks the open-ended last bucket.
 */
package com.norratro.utils.service;

final class LabeledRange {
    private int limit;
    private String label;

    LabeledRange(int limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /**
     * Returns the label of the first bucket whose limit exceeds value, e.g. 45 in TIME_BUCKETS
     * gives "30-60 secs"; empty if nothing matches.
     */
    static String labelFor(LabeledRange[] buckets, int value) {
        for (LabeledRange bucket : buckets) {
            if (bucket.limit == -1 || value < bucket.limit) {
                return bucket.label;
            }
        }
        return "";
    }
}
