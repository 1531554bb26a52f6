/*
 * Wraps Apache HttpClient for the screens' background tasks. Each call builds a fresh
 * DefaultHttpClient, so no cookies or connections carry over between calls.
 */
package com.ixbera.com;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
    public final static int GET = 1;
    public final static int POST = 2;

    // Calls url with the pairs (GET: in the query, POST: as a form) and returns the body, null when the call fails
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        // Callers run this in doInBackground, since it blocks on the network.
        try {
            HttpUriRequest request;
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                request = httpPost;
            } else {
                // Any method other than POST lands here. With an empty list the URL ends in a bare
                // '?'.
                request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8"));
            }
            // The body is returned whatever the HTTP status, so an error page comes back as text,
            // not null.
            return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
