/*
 * Callbacks the album selector sends its host: captured camera files, single or multi-select
 * changes, and the done tap.
 */
package com.renvafen.albums.selector;

import com.renvafen.albums.selector.bean.Album;

import java.io.File;

public interface AlbumSelectorListener {
    void onVideoCaptured(File videoFile);
    void onImageCaptured(File imageFile);
    void onSingleSelected(Album album);
    void onAlbumSelected(Album album);
    void onAlbumDeselected(Album album);
    void onDone();
}
