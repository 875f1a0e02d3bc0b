/*
 * Gson target for a news answer: the news key holds an array of items, each read field by field
 * from keys named as the fields.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class AllNews {

    List<News> news;

    public List<News> getNews() {
        return news;
    }

    public static class News {

        private int id;
        private String title;
        private String summary;
        private String description;
        /**
         * Kept as text; NewsFragment parses it as yyyy-MM-dd.
         */
        private String date;
        /**
         * A path that NewsFragment appends to the file base URL.
         */
        private String imgUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
