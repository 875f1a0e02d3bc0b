/*
 * Gson target for a menu answer whose list key holds the menu entries; each entry's fields are
 * read from JSON keys spelled exactly as the field names, since no @SerializedName is used.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class AppMenus {

    List<AppMenu> list;

    public List<AppMenu> getList() {
        return list;
    }

    public static class AppMenu {

        private int id;
        /**
         * The three ids are ints, so an absent key reads as 0 and a fractional number fails the
         * whole parse.
         */
        private int parent_id;
        private int category_id;
        private String title;
        private String action;
        /**
         * The color and the image fields stay raw strings; nothing here checks or converts them.
         */
        private String color;
        private String icon_menu;
        private String icon_home;
        private String cat_image2x;
        private String ad_image;
        private String ad_link;

        public int getId() {
            return id;
        }

        public int getParent_id() {
            return parent_id;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getTitle() {
            return title;
        }

        public String getAction() {
            return action;
        }

        public String getColor() {
            return color;
        }

        public String getIcon_menu() {
            return icon_menu;
        }

        public String getIcon_home() {
            return icon_home;
        }

        public String getCat_image2x() {
            return cat_image2x;
        }

        public String getAd_image() {
            return ad_image;
        }

        public String getAd_link() {
            return ad_link;
        }
    }
}
