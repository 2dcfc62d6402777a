/*
 * Tracks the deepest depth reached during one session. end() appends a line "start,end,maxDepth"
 * to text kept in private SharedPreferences, and sendData() posts all of that text to a server
 * through Volley. The order is: construct (which calls reset), call updateDepth repeatedly, call
 * end() to store the line, then optionally call sendData(); calling reset() starts the next
 * session.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DepthLogUtil {
    Context mContext;
    RequestQueue mQueue;
    SharedPreferences sharedPref;
    float depth;
    Date startTime;
    Date endTime;
    public DepthLogUtil(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
        sharedPref= context.getSharedPreferences("depthlog", Context.MODE_PRIVATE);
        reset();
    }

    public float getDepth() {
        return depth;
    }

    public void updateDepth(float depth) {
        // Only larger values are kept, so depth holds the session maximum; since it starts at 0,
        // negative readings are never recorded.
        if (depth > this.depth) {
            this.depth = depth;
        }
    }

    public void reset() {
        depth = 0;
        startTime = new Date();
        endTime = null;
    }

    public void end() {
        endTime = new Date();
        // Stored lines are never removed, so the log grows with every end(); commit() writes to
        // storage synchronously.
        String depthlog = sharedPref.getString("depthlog", "");
        String txt = startTime.toString() + "," + endTime.toString() + "," + depth + "\r\n";
        depthlog += txt;
        sharedPref.edit().putString("depthlog", depthlog).commit();
    }

    /**
     * The reply and any error are ignored, so the caller cannot tell whether the upload succeeded.
     */
    public void sendData() {
        final String url = "http://divelog.example:9506/divinglog/textlog.php";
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
                // Volley asks for the parameters when it builds the request body, so the log is
                // read when the request goes out, not when sendData() was called.
                String depthlog = sharedPref.getString("depthlog", "");
                Map<String, String> map = new HashMap<>();
                map.put("data", depthlog);
                return map;
            }
        };
        mQueue.add(postRequest);
    }
}
