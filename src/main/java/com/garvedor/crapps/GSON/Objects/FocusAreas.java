/*
 * Gson target for an answer whose focus_area key holds an array of focus areas, each with text
 * fields, an action string and a location_id that reads as 0 when absent.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class FocusAreas {

    List<FocusArea> focus_area;

    public List<FocusArea> getFocus_area() {
        return focus_area;
    }

    public static class FocusArea {

        private int id;
        private String title;
        private String description;
        private String action;
        private int location_id;
        /**
         * Only this image url key is read; any other keys in the JSON are ignored by Gson.
         */
        private String image_url2x;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getAction() {
            return action;
        }

        public int getLocation_id() {
            return location_id;
        }

        public String getImage_url2x() {
            return image_url2x;
        }
    }
}
