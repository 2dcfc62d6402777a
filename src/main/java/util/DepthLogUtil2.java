/*
 * Collects timestamped dive samples (depth, a second depth value and a no-decompression limit) as
 * a Gson JsonArray in memory. It persists the array as a JSON string in private SharedPreferences
 * and posts that stored string to a server through Volley. The in-memory array is loaded from
 * storage in the constructor, so new samples are appended after earlier ones. Only what save()
 * last wrote is ever sent or returned by getLog(), so call save() after addLog() before sending.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DepthLogUtil2 {
    Context mContext;
    RequestQueue mQueue;
    SharedPreferences sharedPref ;
    float depth;
    Date startTime;
    Date endTime;
    /**
     * The in-memory sample list; addLog appends to it and save serializes all of it.
     */
    JsonArray ja;
    /**
     * Used as both the preferences file name and the key inside it.
     */
    String prefKey = "depthlog2";

    /**
     * Local time with millisecond precision, used for each sample's "time" field.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") ;

    public DepthLogUtil2(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
        sharedPref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        // A null default tells "never saved" apart from a stored array; a stored one is parsed
        // back so logging carries on across instances.
        String jString = sharedPref.getString(prefKey, null);
        if(jString != null){
            ja = new JsonParser().parse(jString).getAsJsonArray();
        }else{
            ja = new JsonArray();
        }
    }

    public void addLog(double depth, double depthValue, double ndl){
        JsonObject jo = new JsonObject();
        jo.addProperty("depth", depth);
        jo.addProperty("depthValue", depthValue);
        jo.addProperty("ndl", ndl);

        Date d = new Date();
        // The timestamp is taken at the moment addLog runs, not when the values were measured.
        jo.addProperty("time", df.format(d));

        ja.add(jo);
    }

    public void save() {
        // Overwrites the stored string with the whole array; commit() blocks until it is written.
        sharedPref.edit().putString(prefKey, ja.toString()).commit();
    }

    public void sendData() {
        final String url = "http://divelog.example:9506/divinglog/divinglog2.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the persisted string, not ja, so samples added since the last save() are
                // left out; if nothing was ever saved, the field is empty.
                String depthlog = sharedPref.getString(prefKey, "");
                Map<String, String> map = new HashMap<>();
                map.put("data", depthlog);
                return map;
            }
        };
        mQueue.add(postRequest);
    }

    /**
     * Shows the server's reply text, or the Volley error's text, in tv.
     */
    public void sendData(final TextView tv) {
        final String url = "http://divelog.example:9506/divinglog/divinglog2.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                tv.setText(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv.setText(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String depthlog = sharedPref.getString(prefKey, "");
                Map<String, String> map = new HashMap<>();
                map.put("data", depthlog);
                return map;
            }
        };
        mQueue.add(postRequest);
    }
    public void sendData(final WebView web) {
        final String url = "http://divelog.example:9506/divinglog/divinglog2.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    // The reply is rendered as HTML with no base URL, while an error is shown as
                    // plain text.
                    web.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                web.loadDataWithBaseURL(null, error.toString(), "text/plain", "utf-8", null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String depthlog = sharedPref.getString(prefKey, "");
                Map<String, String> map = new HashMap<>();
                map.put("data", depthlog);
                return map;
            }
        };
        mQueue.add(postRequest);
    }
    public void sendData2(final TextView tv) {
        // Sends nothing; it only writes a fixed placeholder into tv.
        tv.setText("??");
    }

    /**
     * Returns the saved JSON text, or an empty string if save() has never run.
     */
    public String getLog(){
        String depthlog = sharedPref.getString(prefKey, "");
        return depthlog;
    }
}
