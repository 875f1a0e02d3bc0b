/*
 * Holds build-wide configuration chosen by two static switches, releaseVersion and island. The
 * private constructor copies the matching backend URL and per-island settings into instance
 * fields. It runs only on the first getInstance call, so the statics must be set before anything
 * asks for the instance; later changes to them do not reach it. Setters let callers override any
 * picked value for the rest of the instance's life.
 */
package com.garvedor.crapps.helpers;

public class Values {
    /*
    store 0 for dev
          1 for production
     */
    public static int releaseVersion = 1;
    /*
    store 0 for Curacao
          1 for Bonaire
          2 for Aruba
          3 for St Maarten
     */
    public static int island = 0;

    /*


    ---------------------- Don't touch anything beneat this ----------------------


     */

    private static Values mInstance = null;

    private int objectId;
    private int appMenuId;
    private int homeMenuId;
    /**
     * These are the map's initial centre in degrees plus a zoom level, set per island.
     */
    private double mapLat;
    private double mapLng;
    private int mapZoom;
    private String webUrl;
    private String locationName;
    private String locationNameUpper;
    private String locationNameSpecial;
    private String locationNameSpecialUpper;
    private String playStoreName;
    // The command MainActivity.isOnline runs; a run off a device points it at this machine.
    private String pingCommand = "/system/bin/ping -c 1 8.8.8.8";


    /**
     * Only releaseVersion 0 or 1 sets webUrl, and any other value leaves it null. Likewise, an
     * island outside 0 to 3 leaves every string null and every number zero.
     */
    private Values() {
        switch (releaseVersion) {
            case 0:
                webUrl = "https://dev01.backend.example/";
                break;
            case 1:
                webUrl = "https://backend.example/";
                break;
        }

        // For example, island 1 yields objectId 28, homeMenuId 125, a map centre near 12.16,
        // -68.29, zoom 11, and the name "Bonaire".
        switch (island) {
            case 0:
                objectId = 27;
                appMenuId = 0;
                homeMenuId = 15;
                mapLat = 12.120628;
                mapLng = -68.938007;
                mapZoom = 10;
                locationName = "curacao";
                locationNameUpper = "Curacao";
                // The "Special" names carry the accented spelling. Only Curacao differs from its
                // plain name.
                locationNameSpecial = "curaçao";
                locationNameSpecialUpper = "Curaçao";
                playStoreName = "curacaoapp";
                break;
            case 1:
                objectId = 28;
                appMenuId = 0;
                homeMenuId = 125;
                mapLat = 12.1617427;
                mapLng = -68.2898342;
                mapZoom = 11;
                locationName = "bonaire";
                locationNameUpper = "Bonaire";
                locationNameSpecial = "bonaire";
                locationNameSpecialUpper = "Bonaire";
                playStoreName = "bonaire";
                break;
            case 2:
                objectId = 29;
                appMenuId = 0;
                homeMenuId = 325;
                mapLat = 12.5131266;
                mapLng = -69.9529039;
                mapZoom = 11;
                locationName = "aruba";
                locationNameUpper = "Aruba";
                locationNameSpecial = "aruba";
                locationNameSpecialUpper = "Aruba";
                playStoreName = "aruba";
                break;
            case 3:
                objectId = 30;
                appMenuId = 0;
                homeMenuId = 388;
                mapLat = 18.0498177;
                mapLng = -63.0432493;
                mapZoom = 11;
                // The display names read "St Martin", while the store name uses "stmaarten".
                locationName = "st martin";
                locationNameUpper = "St Martin";
                locationNameSpecial = "st martin";
                locationNameSpecialUpper = "St Martin";
                playStoreName = "stmaarten";
                break;
        }
    }

    /**
     * The instance is created lazily, reading releaseVersion and island at that moment and never
     * again.
     */
    public static Values getInstance() {
        if (mInstance == null) {
            mInstance = new Values();
        }
        return mInstance;
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * Each setter changes only the singleton's field. Nothing recomputes the other settings from
     * it.
     */
    public void setObjectId(int value) {
        objectId = value;
    }

    public int getAppMenuId() {
        return appMenuId;
    }

    public void setAppMenuId(int appMenuId) {
        this.appMenuId = appMenuId;
    }

    public int getHomeMenuId() {
        return homeMenuId;
    }

    public void setHomeMenuId(int homeMenuId) {
        this.homeMenuId = homeMenuId;
    }

    public double getMapLat() {
        return mapLat;
    }

    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }

    public double getMapLng() {
        return mapLng;
    }

    public void setMapLng(double mapLng) {
        this.mapLng = mapLng;
    }

    public int getMapZoom() {
        return mapZoom;
    }

    public void setMapZoom(int mapZoom) {
        this.mapZoom = mapZoom;
    }

    /**
     * ApiController copies this value into static constants when its class loads, so a later
     * setWebUrl does not change its URLs.
     */
    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationNameUpper() {
        return locationNameUpper;
    }

    public void setLocationNameUpper(String locationNameUpper) {
        this.locationNameUpper = locationNameUpper;
    }

    public String getLocationNameSpecial() {
        return locationNameSpecial;
    }

    public void setLocationNameSpecial(String locationNameSpecial) {
        this.locationNameSpecial = locationNameSpecial;
    }

    public String getLocationNameSpecialUpper() {
        return locationNameSpecialUpper;
    }

    public void setLocationNameSpecialUpper(String locationNameSpecialUpper) {
        this.locationNameSpecialUpper = locationNameSpecialUpper;
    }

    public String getPlayStoreName() {
        return playStoreName;
    }

    public void setPlayStoreName(String playStoreName) {
        this.playStoreName = playStoreName;
    }

    public String getPingCommand() {
        return pingCommand;
    }

    public void setPingCommand(String pingCommand) {
        this.pingCommand = pingCommand;
    }
}
