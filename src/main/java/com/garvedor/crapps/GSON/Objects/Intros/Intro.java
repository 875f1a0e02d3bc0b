/*
 * Holds one intro record; each field names its JSON key through @SerializedName, so renaming a
 * field does not change what is read.
 */
package com.garvedor.crapps.GSON.Objects.Intros;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Intro {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Starts empty, and Gson leaves it so when the key is absent, so callers get an empty list
     * rather than null.
     */
    @Expose
    @SerializedName("images")
    private List<Image> images = new ArrayList<Image>();

    @Expose
    @SerializedName("location")
    private List<Location> location = new ArrayList<Location>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Location> getLocation() {
        return location;
    }
}
