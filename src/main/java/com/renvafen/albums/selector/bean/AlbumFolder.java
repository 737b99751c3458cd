package com.renvafen.albums.selector.bean;

import java.util.List;

public class AlbumFolder {
    public String path;

    public String name;

    public List<Album> albums;

    /**
     * Folders are equal when their names match ignoring case. Objects of other types fall back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            AlbumFolder other = (AlbumFolder) obj;
            return name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
