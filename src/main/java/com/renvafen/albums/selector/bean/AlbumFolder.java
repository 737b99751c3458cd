package com.renvafen.albums.selector.bean;

import java.util.List;

public class AlbumFolder {
    public String id;

    public String title;

    public List<Album> albums;

    /**
     * Folders are equal when their titles match ignoring case. Objects of other types fall back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            AlbumFolder other = (AlbumFolder) obj;
            return title.equalsIgnoreCase(other.title);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
