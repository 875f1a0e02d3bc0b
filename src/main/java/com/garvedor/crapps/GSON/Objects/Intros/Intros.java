package com.garvedor.crapps.GSON.Objects.Intros;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Intros {
    @Expose
    @SerializedName("intro")
    private List<Intro> intro = new ArrayList<Intro>();

    /**
     * Returns the first entry whose id matches the given id, or null when none does, including
     * when the list is empty.
     */
    public Intro getIntroWithId(int id) {
        for (int i = 0; i < intro.size(); i++) {
            if (Integer.valueOf(intro.get(i).getId()) == id) {
                return intro.get(i);
            }
        }
        return null;
    }

    public List<Intro> getIntro() {
        return intro;
    }

    public void setIntro(List<Intro> intro) {
        this.intro = intro;
    }
}
