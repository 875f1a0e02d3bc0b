/*
 * Gson fills mustDoList from the key of that name, each entry an int mustdo_item and an item
 * string; a missing key leaves it null.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class AllMustDo {

    List<MustDo> mustDoList;

    public List<MustDo> getMustDoList() {
        return mustDoList;
    }

    public static class MustDo {

        private int mustdo_item;
        private String item;

        public int getMustdo_item() {
            return mustdo_item;
        }

        public String getItem() {
            return item;
        }
    }
}
