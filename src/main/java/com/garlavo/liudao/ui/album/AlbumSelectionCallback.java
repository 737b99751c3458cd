package com.garlavo.liudao.ui.album;

/**
 * Contract for clearing a selection and asking whether any items remain.
 */
public interface AlbumSelectionCallback {

	void clearItems();

	boolean hasItems();
}
