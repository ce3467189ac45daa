package com.norratro.dialog.platform;

/**
 * Receives the migration token that the accept page hands over in its URL.
 */
public interface GgeeAcceptMigrationTokenListener {
    /**
     * token is the value read from the accept page's URL.
     */
    public void onComplete(String token);
}
