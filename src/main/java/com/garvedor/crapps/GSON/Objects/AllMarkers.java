/*
 * Gson fills markersList from the JSON key of that name, each entry an id and a file_url; a
 * missing key leaves the list null.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class AllMarkers {

    List<Marker> markersList;

    public List<Marker> getMarkersList() {
        return markersList;
    }

    public static class Marker {

        private int id;
        private String file_url;

        public int getId() {
            return id;
        }

        public String getFile_url() {
            return file_url;
        }
    }
}
