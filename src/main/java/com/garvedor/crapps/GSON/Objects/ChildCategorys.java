/*
 * Wraps a list of ChildCategory entries under child_category, with plain get and set access.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class ChildCategorys {

    List<ChildCategory> child_category;

    public List<ChildCategory> getChild_category() {
        return child_category;
    }

    public void setChild_category(List<ChildCategory> child_category) {
        this.child_category = child_category;
    }
}
