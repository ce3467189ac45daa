package com.norratro.purchase.billing;

/**
 * Dialog type ID.
 * 
 */
public enum DialogId {
    /** Unspecified error */
    DIALOG_ID_OTHER_ERROR,
    /** Connection failed */
    DIALOG_ID_CONNECTION_ERROR,
    /** Unspecified error. Completed all purchases */
    DIALOG_ID_OTHER_ERROR_ALL_FINISH,
    /** Communication error */
    DIALOG_ID_COMMNICATION_ERROR
}
