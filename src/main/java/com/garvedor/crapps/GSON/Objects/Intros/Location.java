/*
 * Holds one location reference from the intro JSON, a location id and an order, both kept as
 * strings; Gson fills the exposed fields by their serialized names.
 */
package com.garvedor.crapps.GSON.Objects.Intros;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {
    @Expose
    @SerializedName("location_id")
    private String locationId;

    @Expose
    @SerializedName("order")
    private String order;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }


}
