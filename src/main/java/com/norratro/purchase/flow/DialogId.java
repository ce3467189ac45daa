/*
 * Lists the error dialogs that purchase failures ask the listener to show.
 */
package com.norratro.purchase.flow;

/**
 * 課金のエラー用ダイアログを表すenum
 */
public enum DialogId {
	DIALOG_ID_OTHER_ERROR,
	DIALOG_ID_CONNECTION_ERROR,
	DIALOG_ID_OTHER_ERROR_ALL_FINISH,
	DIALOG_ID_COMMNICATION_ERROR
}
