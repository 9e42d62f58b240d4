/*
 * Sends one form POST off the main thread. doInBackground builds the body from every parameter
 * except "url", sends it and reads the whole reply as UTF-8. onPostExecute then passes that text,
 * or "" after any exception, to the HttpInterface callback.
 */
package com.veltanor.module;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the parameters as a UTF-8 form to the "url" parameter's address and hands the reply
 * text to onResult on the main thread. A failed request hands over "".
 */
public class HttpAsyncTask extends AsyncTask<HttpParam, Void, String> {
    HttpInterface httpInterface;

    public HttpAsyncTask(Context context, HttpInterface httpInterface) {
        this.httpInterface = httpInterface;
    }

    @Override
    protected String doInBackground(HttpParam... params) {
        String url = "";
        StringBuilder body = new StringBuilder();
        try {
            for (HttpParam param : params) {
                // The address is kept out of the body. If several parameters are named "url", the
                // last wins; with none, the empty address makes URL construction throw, giving "".
                if (param.name.equals("url")) {
                    url = param.value;
                    continue;
                }
                if (body.length() > 0) body.append('&');
                // Names and values are form-encoded, so ("q", "a b&c") becomes q=a+b%26c; a null
                // value is sent as an empty one.
                body.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // An error status of 400 or above makes getInputStream throw, so error replies also
            // come back as "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
            in.close();
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.d("HttpAsyncTask", url + " : " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the callback can update views.
        httpInterface.onResult(result);
    }
}
