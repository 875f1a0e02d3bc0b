/*
 * Gathers string constants grouped as data field names, tab type values, names of returned
 * collections, parameter names and other argument keys. A private constructor blocks instances, so
 * the constants are only reached through the class name.
 */
package com.garvedor.crapps;

/**
 * Declares tags used in the app
 *
 */
public final class Tags {

    // Data Tags
    public static final String ID = "id";
    public static final String IMAGES = "images";
    public static final String NAME = "name";
    public static final String DEVICE_INFO = "device_info";
    public static final String COMMENTS = "comments";
    public static final String HEADER = "header";
    public static final String CONTENT = "content";
    public static final String EMAIL = "email";
    /**
     * The constant is named for a title, but its value is "object".
     */
    public static final String OBJ_TITLE = "object";

    /**
     * Holds "image_url", which differs from the IMAGES value "images".
     */
    public static final String IMG_URL = "image_url";

    // Tab Types
    public static final String TAB_TYPE_TEXT = "text";
    public static final String TAB_TYPE_COMMENT = "comment";
    public static final String TAB_TYPE_PORTFOLIO = "portfolio";
    public static final String TAB_TYPE_PHOTOVIDEO = "photovideo";
    public static final String TAB_TYPE_PROGRAM = "program";

    // Returntype Tags
    public static final String TABS = "tabs";
    public static final String LOCATIONS = "locations";
    public static final String ROUTES = "routes";
    /**
     * The constant name is plural, but its value is the singular "marker", so lookups through it
     * use that spelling.
     */
    public static final String MARKERS = "marker";
    public static final String COUNT = "count";
    public static final String SOCIALMEDIA = "social_media";
    public static final String EVENTS = "events";

    // Parameter Tags
    public static final String APP_ID = "app_id";
    /**
     * Each parameter value ends in "_id". The news constant uses "news_item_id", not "news_id".
     */
    public static final String CAT_ID = "category_id";
    public static final String LOC_ID = "location_id";
    public static final String ROU_ID = "route_id";
    public static final String TAB_ID = "tab_id";
    public static final String FOC_ID = "focusarea_id";
    public static final String NEWS_ID = "news_item_id";
    public static final String EVE_ID = "event_id";
    public static final String OBJ_ID = "object_id";

    // Others
    public static final String LIST_POS = "list_position";
    public static final String MEDIA_TYPE = "media_type";
    public static final String EVENT_LOCATION = "event_location";
    public static final String EVE_CATS = "event_category";
    public static final String LOC_CATS = "location_category";
    public static final String ROU_CATS = "route_category";
    public static final String TAB_NAME = "tab_name";
    public static final String FOC_TITLE = "focusarea_title";
    public static final String FOC_SUBTITLE = "focusarea_subtitle";
    public static final String RATING = "rating";
    public static final String RADIUS = "radius";

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private Tags() {}
}
