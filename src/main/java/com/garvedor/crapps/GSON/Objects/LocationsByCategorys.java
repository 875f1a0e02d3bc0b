/*
 * Gson target for an answer whose location key holds an array of short place records: the summary
 * fields of a place plus a type_order and a mustDo number.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class LocationsByCategorys {

    List<LocationsByCategory> location;

    public List<LocationsByCategory> getLocation() {
        return location;
    }

    /**
     * Replaces the held list outright; getLocation then returns whatever was set last.
     */
    public void setLocation(List<LocationsByCategory> location) {
        this.location = location;
    }

    public static class LocationsByCategory {

        private int id;
        private String title;
        private String type;
        private int type_order;
        private String address;
        private String thumb_url2x;
        /**
         * Absent coordinates read as 0.0.
         */
        private double lat;
        private double lng;
        private int rating;
        /**
         * Read from the camel-case key mustDo, since Gson matches the field name exactly.
         */
        private int mustDo;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public int getType_order() {
            return type_order;
        }

        public String getAddress() {
            return address;
        }

        public String getThumb_url2x() {
            return thumb_url2x;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public int getRating() {
            return rating;
        }

        public int getMustDo() {
            return mustDo;
        }
    }
}
