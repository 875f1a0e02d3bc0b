/*
 * Holds one category record read from the keys category_id, parent_id, marker_id and name; unlike
 * the list records here it also has setters, so code can build or change one after parsing.
 */
package com.garvedor.crapps.GSON.Objects;

public class ChildCategory {

    private int category_id;
    private int parent_id;
    private int marker_id;
    private String name;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getMarker_id() {
        return marker_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
