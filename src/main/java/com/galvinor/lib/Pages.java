/*
 * Holds a page's id, name, about text and picture address, set by either constructor and read back
 * through getters.
 */
package com.galvinor.lib;

/**
 * A Facebook page: the about text is its description and the picture its profile picture.
 */
public class Pages {
    /**
     * With no setters, these four values stay as the constructor set them.
     */
    private String id, name, about, profile_picture_src;

    public Pages(String id, String name, String about, String category, String profile_picture_src) {
        this.id = id;
        this.name = name;
        this.about = about;
        this.profile_picture_src = profile_picture_src;
    }

    public Pages(String id, String name, String about, String category, String profile_picture_src, String likes) {
        this(id, name, about, category, profile_picture_src);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return about; }
    public String getProfile_picture_src() { return profile_picture_src; }
}
