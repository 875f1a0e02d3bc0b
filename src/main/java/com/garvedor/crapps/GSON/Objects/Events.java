/*
 * Gson target for an events answer whose event key holds an array of event records, each field
 * read from the key of the same name; absent string keys stay null and absent numbers 0.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class Events {

    /**
     * Null when the answer has no event key.
     */
    List<Event> event;

    public List<Event> getEvent() {
        return event;
    }

    public static class Event {

        private int id;
        private String title;
        private String description;
        private String address;
        private String email;
        private String phone_number;
        private String website_url;
        private String thumb_url2x;
        private String thumb_url3x;
        /**
         * Start and end stay as the server's text; nothing here parses or orders them.
         */
        private String date_start;
        private String date_end;
        /**
         * Absent coordinates read as 0.0, which cannot be told apart from a real zero.
         */
        private double lat;
        private double lng;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getWebsite_url() {
            return website_url;
        }

        public String getThumb_url2x() {
            return thumb_url2x;
        }

        public String getThumb_url3x() {
            return thumb_url3x;
        }

        public String getDate_start() {
            return date_start;
        }

        public String getDate_end() {
            return date_end;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
