/*
 * Sends a GET to a URL and turns the JSON body into an instance of the given class. Volley calls
 * parseNetworkResponse on a worker thread, which decodes the bytes with the response charset and
 * hands them to Gson. A success then reaches deliverResponse, which forwards it to the listener; a
 * ParseError goes to the logging error listener instead.
 */
package com.garvedor.crapps.GSON;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GET request whose answer is parsed by Gson into clazz. A failed request or an answer that does
 * not parse is only logged, and the listener is not called.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "GsonRequest";

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * headers may be null, and then the default headers are sent.
     */
    public GsonRequest(final String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener) {
        super(Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request failed: " + url, error);
            }
        });
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8 when the header
            // names none.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, clazz);
            // Gson returns null for an empty body, which is treated as a parse failure rather than
            // delivered.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name in the header ends up here.
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
