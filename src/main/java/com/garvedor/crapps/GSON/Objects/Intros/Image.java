/*
 * Holds one url string; @SerializedName keeps the JSON key url even if the field is renamed.
 */
package com.garvedor.crapps.GSON.Objects.Intros;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {
    @Expose
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
