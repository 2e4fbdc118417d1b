/*
 * Queues Volley string requests with form parameters and a fixed retry policy, parses query
 * strings into ordered maps, and opens web links in an external viewer. request reports the
 * response body or an error message through ResponseCallback and returns the tag it queued the
 * request under.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * Milliseconds since the epoch as a decimal string, so two requests made in the same
     * millisecond share a tag.
     */
    private static String currentTimestamp() {
        java.util.Date date= new java.util.Date();
        return String.valueOf(new Timestamp(date.getTime()).getTime());
    }

    public static String requestWithQueryString(Context context, int httpMethod, final String apiPath, final String query, final ResponseCallback callback) {
        return request(context,httpMethod,apiPath, parseQueryString(query), callback);
    }
    public static String request(Context context, int httpMethod, final String apiURL, final Map<String, String> params, final ResponseCallback callback) {
        String req_tag = currentTimestamp();

        StringRequest stringRequest = new StringRequest(httpMethod, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(callback!=null){
                            callback.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback!=null){
                    // A server error or a timeout carries no message.
                    callback.onError(error.getMessage() != null ? error.getMessage() : context.getString(R.string.purchase_failed));
                }
            }
        }) {
            // Volley encodes these into the body only for methods that carry one, such as POST;
            // they are not added to a GET URL.
            @Override
            protected Map<String, String> getParams() {

                // Posting parameters
                return params;
            }
        };
        // One retry; DefaultRetryPolicy adds the timeout times the 1.0 backoff to the timeout, so
        // the retry waits up to 60 seconds.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(stringRequest,  req_tag);
        return req_tag;
    }
    public static void openUrl(Context context, String url){
        if(!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }
    public static void openUrlInApp(String url){
        if(!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        AppController.getInstance().getApplicationContext().startActivity(intent);
    }

    public static Map<String,String> parseQueryString(String queryStr){
        Map<String,String> params = new LinkedHashMap<>();

        String[] kvPairs = queryStr.split("&");
        for (String kvPair : kvPairs) {
            // A pair without "=" has an empty value; an empty pair, as an empty query gives, is skipped.
            if (kvPair.length() == 0) continue;
            // Limit 2 keeps any later "=" in the value, so "b=x%3Dy=z" gives key b and value
            // "x=y=z"; decoding also turns "+" into a space, and a repeated key takes the later
            // value while keeping its first position.
            String[] kv = kvPair.split("=", 2);
            try {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException ignore) {} //Will never get this exception
        }
        return params;
    }

    /**
     * onError gets Volley's message or, when it has none, the purchase_failed string resource.
     */
    public interface ResponseCallback{
        void onSuccess(String response);
        void onError(String error);
    }
}
