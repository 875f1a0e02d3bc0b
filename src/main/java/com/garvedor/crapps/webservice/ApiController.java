/*
 * Derives the backend base URLs from Values and keeps per-activity slots for parsed response
 * objects. The constructor only stores the activity.
 */
package com.garvedor.crapps.webservice;

import android.app.Activity;

import com.garvedor.crapps.GSON.Objects.AllAds;
import com.garvedor.crapps.GSON.Objects.AllNews;
import com.garvedor.crapps.GSON.Objects.AppMenus;
import com.garvedor.crapps.GSON.Objects.ChildCategorys;
import com.garvedor.crapps.GSON.Objects.Currencys;
import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.GSON.Objects.FocusAreas;
import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.helpers.Values;

public final class ApiController {
    public static final String TAG = "ApiController";

    /**
     * This is evaluated when the class initialises and calls Values.getInstance, so the release
     * and island switches must already be set by then.
     */
    private static final String API_URL_PROD = Values.getInstance().getWebUrl();

    public static final String BASE_FILE_URL = API_URL_PROD;
    public static final String BASE_API = BASE_FILE_URL + "api/";

    private Locations locations;
    private AppMenus appMenus;
    private FocusAreas focusAreas;
    private Currencys currencys;
    private ChildCategorys childCategorys;
    private LocationsByCategorys locationsByCategorys;
    private Events events;
    private AllNews allNews;
    private AllAds allAds;

    private Activity mContext;

    public ApiController(Activity mContext) {
        this.mContext = mContext;
    }




}
