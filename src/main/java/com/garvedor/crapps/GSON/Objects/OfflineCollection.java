/*
 * Gathers every content set the app shows into one object. Four maps keyed by an integer id hold
 * per-id data: locations by category, menus, location details and child categories. Single objects
 * hold tips, must-dos, intros, markers, ads, news, events, languages, focus areas and currencies.
 * The maps start empty, so entries can be put without a null check, while the single objects stay
 * null until their setter runs. Getters return the live maps, so changes made through them change
 * this collection.
 */
package com.garvedor.crapps.GSON.Objects;

import com.garvedor.crapps.GSON.Objects.Intros.Intros;

import java.util.HashMap;
import java.util.Map;

public class OfflineCollection {

    /**
     * The key is whatever id the caller stores an entry under. A second put with the same key
     * replaces the first entry.
     */
    private Map<Integer, LocationsByCategorys> locationsByCategory = new HashMap<>();
    private Map<Integer, AppMenus> appMenus = new HashMap<>();
    private Map<Integer, Locations> locationDetails = new HashMap<>();
    private Map<Integer, ChildCategorys> childCategorys = new HashMap<>();
    /**
     * Stays null until set, so a null from a getter means that set was never stored.
     */
    private Tips tips;
    private AllMustDo mustDos;
    private Intros intros;
    private AllMarkers markers;
    private AllAds allAds;
    private AllNews allNews;
    private Events events;
    private Languages languages;
    private FocusAreas focusAreas;
    private Currencys currencys;

    public Map<Integer, LocationsByCategorys> getLocationsByCategory() {
        return locationsByCategory;
    }

    /**
     * Replaces the whole map and drops earlier entries and the empty default. Passing null makes
     * the getter return null.
     */
    public void setLocationsByCategory(Map<Integer, LocationsByCategorys> locationsByCategory) {
        this.locationsByCategory = locationsByCategory;
    }

    public Map<Integer, AppMenus> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(Map<Integer, AppMenus> appMenus) {
        this.appMenus = appMenus;
    }

    public Map<Integer, Locations> getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(Map<Integer, Locations> locationDetails) {
        this.locationDetails = locationDetails;
    }

    public Map<Integer, ChildCategorys> getChildCategorys() {
        return childCategorys;
    }

    public void setChildCategorys(Map<Integer, ChildCategorys> childCategorys) {
        this.childCategorys = childCategorys;
    }

    public AllMarkers getMarkers() {
        return markers;
    }

    /**
     * Named setAllMarkers but paired with getMarkers; setAllMustDos pairs with getMustDos in the
     * same way.
     */
    public void setAllMarkers(AllMarkers markers) {
        this.markers = markers;
    }

    public AllMustDo getMustDos() {
        return mustDos;
    }

    public void setAllMustDos(AllMustDo mustDos) {
        this.mustDos = mustDos;
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public Intros getIntros() {
        return intros;
    }

    public void setIntros(Intros intros) {
        this.intros = intros;
    }

    public AllAds getAllAds() {
        return allAds;
    }

    public void setAllAds(AllAds allAds) {
        this.allAds = allAds;
    }

    public AllNews getAllNews() {
        return allNews;
    }

    public void setAllNews(AllNews allNews) {
        this.allNews = allNews;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public Languages getLanguages() {
        return languages;
    }

    public void setLanguages(Languages languages) {
        this.languages = languages;
    }

    public FocusAreas getFocusAreas() {
        return focusAreas;
    }

    public void setFocusAreas(FocusAreas focusAreas) {
        this.focusAreas = focusAreas;
    }

    public Currencys getCurrencys() {
        return currencys;
    }

    public void setCurrencys(Currencys currencys) {
        this.currencys = currencys;
    }
}
