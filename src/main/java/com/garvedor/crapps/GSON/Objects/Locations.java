/*
 * Gson target for an answer whose location key holds one place object, not an array; the nested
 * types mirror the place's nested arrays. Every field is read from the JSON key spelled as the
 * field, so a renamed field silently stays at its default: null, 0 or 0.0.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class Locations {

    /**
     * A single object; an answer with no location key leaves it null.
     */
    Location location;

    public Location getLocation() {
        return location;
    }

    /**
     * Holds one place in full, with contact details, payment and rating numbers, categories,
     * images, social links, opening hours and reviews.
     */
    public static class Location {

        private int id;
        private String title;
        private String type;
        private String oneliner;
        private String description;
        private String address;
        private String email;
        private String phone_number;
        private String website_url;
        /**
         * The url fields are raw strings; nothing here checks or completes them.
         */
        private String dinner_url;
        private String touracti_text;
        private String touracti_url;
        private String thumb_url2x;

        /**
         * Absent coordinates read as 0.0, the same as a real zero.
         */
        private double lat;
        private double lng;

        /**
         * These six ints read as 0 when their keys are absent, and a fractional number in any of
         * them makes the whole parse fail.
         */
        private int rating;
        private int cost_indication;
        private int debit_card;
        private int credit_card;
        private int cash;
        private int cheque;

        /**
         * A JSON array of strings; getCategories returns this array itself, so a caller changing
         * it changes this object.
         */
        private String[] categories;

        /**
         * Each list is null, not empty, when its key is missing.
         */
        private List<Images2x> images2x;
        private List<Social_Media> social_media;
        private List<Business_Hours> business_hours;
        private List<Reviews> reviews;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getOneliner() {
            return oneliner;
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

        public String getDinner_url() {
            return dinner_url;
        }

        public String getTouracti_text() {
            return touracti_text;
        }

        public String getTouracti_url() {
            return touracti_url;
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

        public int getCost_indication() {
            return cost_indication;
        }

        public int getDebit_card() {
            return debit_card;
        }

        public int getCredit_card() {
            return credit_card;
        }

        public int getCash() {
            return cash;
        }

        public int getCheque() {
            return cheque;
        }

        public String[] getCategories() {
            return categories;
        }

        public List<Images2x> getImages2x() {
            return images2x;
        }

        public List<Social_Media> getSocial_media() {
            return social_media;
        }

        public List<Business_Hours> getBusiness_hours() {
            return business_hours;
        }

        public List<Reviews> getReviews() {
            return reviews;
        }

        /**
         * One entry of images2x, holding a single image string.
         */
        public static class Images2x {

            private String image;

            public String getImage() {
                return image;
            }
        }

        /**
         * One social profile as a name and a profile string.
         */
        public static class Social_Media {

            private String name;
            private String profile;

            public String getName() {
                return name;
            }

            public String getProfile() {
                return profile;
            }
        }

        /**
         * Opening and closing times stay as text, one pair per entry, with no parsing or ordering
         * here.
         */
        public static class Business_Hours {

            private String open;
            private String close;

            public String getOpen() {
                return open;
            }

            public String getClose() {
                return close;
            }
        }

        /**
         * One review; its own rating is separate from the place's rating.
         */
        public static class Reviews {

            private String user_name;
            private String created;
            private String content;
            private int rating;

            public String getUser_name() {
                return user_name;
            }

            public String getCreated() {
                return created;
            }

            public String getContent() {
                return content;
            }

            public int getRating() {
                return rating;
            }
        }
    }
}
