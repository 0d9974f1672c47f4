/*
 * Wraps a loopj SyncHttpClient to send GET, POST, PUT and DELETE requests and pass each outcome to
 * a RequestListener. Each public method gives the library an anonymous response handler. That
 * handler logs the URL at start and logs failures and retries. It passes success or failure to the
 * listener unchanged. The two POST overloads share post_Request and differ only in content type,
 * while PUT and DELETE always send application/json. Because the client is synchronous, a request
 * runs on the thread that calls the method, and the listener is invoked before the call returns.
 */
package it.zalberel.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

public class RequestHandler {
    private static final boolean SHOW_DEBUG_ALERT_DIALOG = true;
    private static RequestHandler instance;
    /**
     * Built once per RequestHandler in the constructor and reused for every request it sends.
     */
    private AsyncHttpClient client;

    private RequestHandler() {
        // SyncHttpClient extends AsyncHttpClient, so the field keeps the async type while requests
        // block the calling thread.
        client = new SyncHttpClient();
        // With two retries, a failing request can be tried up to three times before onFailure
        // runs.
        client.setMaxRetriesAndTimeout(2, 2000); // 2 retry every 2 seconds
    }

    /**
     * Shared body of both make_post_Request overloads; entity is sent as the request body, with
     * contentType as its content type.
     */
    private void post_Request(final Context context, StringEntity entity, final String url, final RequestListener listener, String contentType) {
        client.post(context, url, entity, contentType, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("▒▒▒▒▒▒▒ POST ", url);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                listener.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("▒▒▒▒▒▒▒ POST FAILED ", url);
                // Names the caller's Context class so the log shows which screen issued the failed
                // POST.
                Log.e("▒▒▒▒▒▒▒ POST FAILED ", context.getClass().getSimpleName() + " -> " + e.getLocalizedMessage());
                listener.onFailure(statusCode, headers, errorResponse, e);
            }
            @Override
            public void onRetry(int retryNo) {
                Log.e("▒▒▒▒▒▒▒ RETRYING ", "....." + String.valueOf(retryNo));
            }
            @Override
            public void onUserException(Throwable error) {
                Log.e("▒▒▒▒▒▒▒ EXCEPTION ", "....." + error.getMessage());
                Header[] headers = new Header[0];
                // Reports the error to the listener as a failure with a made-up status of 500 and
                // an empty header array. String.valueOf turns a null message into the text null,
                // so getBytes always has a string to encode.
                listener.onFailure(500, headers, String.valueOf(error.getMessage()).getBytes(), error);
            }
        });
    }

    /**
     * Each call builds a new handler with its own client and overwrites the static instance field,
     * so separate callers never share one client.
     */
    public static RequestHandler getInstance() {
        return (instance = new RequestHandler());
    }

    /**
     * Sends url as a GET; the listener receives the raw response bytes and decodes them itself.
     */
    public void make_get_Request(final Context context, final String url, final RequestListener listener) {
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("▒▒▒▒▒▒▒ GET ", url);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                listener.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("▒▒▒▒▒▒▒ GET FAILED ", url);
                Log.e("▒▒▒▒▒▒▒ GET FAILED ", e.getLocalizedMessage());
                listener.onFailure(statusCode, headers, errorResponse, e);
            }
            @Override
            public void onRetry(int retryNo) {
                Log.e("▒▒▒▒▒▒▒ RETRYING ", "....." + String.valueOf(retryNo));
            }
            @Override
            public void onUserException(Throwable error) {
                Log.e("▒▒▒▒▒▒▒ EXCEPTION ", "....." + error.getMessage());
                Header[] headers = new Header[0];
                listener.onFailure(500, headers, String.valueOf(error.getMessage()).getBytes(), error);
            }
        });
    }


    /**
     * Defaults the POST body's content type to application/json.
     */
    public void make_post_Request(final Context context, StringEntity entity, final String url, final RequestListener listener) {
        post_Request(context, entity, url, listener, "application/json");
    }

    /**
     * Use this overload to send the entity with any other content type, passed explicitly.
     */
    public void make_post_Request(final Context context, StringEntity entity, final String url, final RequestListener listener, String contentType) {
        post_Request(context, entity, url, listener, contentType);
    }

    /**
     * Sends entity as a PUT body labelled application/json, with the same logging and listener
     * forwarding as POST.
     */
    public void make_put_Request(final Context context, StringEntity entity, final String url, final RequestListener listener) {
        client.put(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("▒▒▒▒▒▒▒ PUT ", url);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                listener.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("▒▒▒▒▒▒▒ PUT FAILED ", url);
                Log.e("▒▒▒▒▒▒▒ PUT FAILED ", context.getClass().getSimpleName() + " -> " + e.getLocalizedMessage());
                listener.onFailure(statusCode, headers, errorResponse, e);
            }
            @Override
            public void onRetry(int retryNo) {
                Log.e("▒▒▒▒▒▒▒ RETRYING ", "....." + String.valueOf(retryNo));
            }
            @Override
            public void onUserException(Throwable error) {
                Log.e("▒▒▒▒▒▒▒ EXCEPTION ", "....." + error.getMessage());
                Header[] headers = new Header[0];
                listener.onFailure(500, headers, String.valueOf(error.getMessage()).getBytes(), error);
            }
        });
    }


    /**
     * Sends a DELETE that carries entity as a body labelled application/json; failures and handler
     * exceptions reach the listener the same way as for PUT.
     */
    public void make_delete_Request(final Context context, StringEntity entity, final String url, final RequestListener listener) {
        client.delete(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("▒▒▒▒▒▒▒ DELETE ", url);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                listener.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("▒▒▒▒▒▒▒ DELETE FAILED ", url);
                Log.e("▒▒▒▒▒▒▒ DELETE FAILED ", context.getClass().getSimpleName() + " -> " + e.getLocalizedMessage());
                listener.onFailure(statusCode, headers, errorResponse, e);
            }
            @Override
            public void onRetry(int retryNo) {
                Log.e("▒▒▒▒▒▒▒ RETRYING ", "....." + String.valueOf(retryNo));
            }
            @Override
            public void onUserException(Throwable error) {
                Log.e("▒▒▒▒▒▒▒ EXCEPTION ", "....." + error.getMessage());
                Header[] headers = new Header[0];
                listener.onFailure(500, headers, String.valueOf(error.getMessage()).getBytes(), error);
            }
        });
    }
}
