/*
 * Holds the list of tips and finds one by id. getTipWithId walks the list in order and returns the
 * first Tip whose id matches, or null when none does. Each Tip carries text fields, two image URL
 * strings, a list of Images and a list of Location links. Each Location pairs a location id with
 * an order value.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class Tips{

    //region Object Variables
    List<Tip> tips;
    //endregion

    public Tip getTipWithId (int id){
        // Linear scan, so with ids [3, 7, 7] a search for 7 returns the second element, because
        // the first match wins. The list must be set first or size() throws a
        // NullPointerException. The private id field is read directly because Tip is nested in
        // this class.
        for(int i=0;i<tips.size();i++){
            if(tips.get(i).id==id){
                return tips.get(i);
            }
        }
        // Reached when no id matches or the list is empty; callers must check for null.
        return null;
    }

    /**
     * Despite the singular name, returns the stored list itself, so changes to it are seen by
     * getTipWithId.
     */
    public List<Tip> getTip() {
        return tips;
    }

    public void setTip(List<Tip> data) {
        this.tips = data;
    }

    /**
     * Non-static inner class, so every Tip belongs to a Tips instance.
     */
    public class Tip {
        private String image2x;

        private String image3x;

        private int id;

        private String name;

        private String function;

        private String work;

        private String doing;

        private String mean;

        private String favorite_spot;

        private String favorite_spot_why;

        private List<Images> images;

        private List<Location> location;

        public List<Images> getImages() {
            return images;
        }

        public void setImages(List<Images> images) {
            this.images = images;
        }

        public String getImage2x() {
            return image2x;
        }

        public void setImage2x(String image2x) {
            this.image2x = image2x;
        }

        public String getImage3x() {
            return image3x;
        }

        public void setImage3x(String image3x) {
            this.image3x = image3x;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public String getWork() {
            return work;
        }

        public void setWork(String work) {
            this.work = work;
        }

        public String getDoing() {
            return doing;
        }

        public void setDoing(String doing) {
            this.doing = doing;
        }

        public String getMean() {
            return mean;
        }

        public void setMean(String mean) {
            this.mean = mean;
        }

        public String getFavorite_spot() {
            return favorite_spot;
        }

        public void setFavorite_spot(String favorite_spot) {
            this.favorite_spot = favorite_spot;
        }

        public String getFavorite_spot_why() {
            return favorite_spot_why;
        }

        public void setFavorite_spot_why(String favorite_spot_why) {
            this.favorite_spot_why = favorite_spot_why;
        }

        public List<Location> getLocation() {
            return location;
        }

        public void setLocation(List<Location> location) {
            this.location = location;
        }

        public class Images {

            private String url;

            /**
             * Both ids here are strings, unlike the int id of Tip, so matching them against
             * Tip.getId needs a conversion.
             */
            private String tipsByLocals_id;

            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getTipsByLocals_id() {
                return tipsByLocals_id;
            }

            public void setTipsByLocals_id(String tipsByLocals_id) {
                this.tipsByLocals_id = tipsByLocals_id;
            }

        }

        public class Location {

            private int location_id;

            /**
             * Kept as given; nothing in this class sorts by it.
             */
            private int order;

            public int getLocation_id() {
                return location_id;
            }

            public void setLocation_id(int location_id) {
                this.location_id = location_id;
            }

            public int getOrder() {
                return order;
            }

            public void setOrder(int order) {
                this.order = order;
            }
        }
    }
}
