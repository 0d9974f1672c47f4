/*
 * Receives a RequestHandler result: status, headers and raw body bytes, plus the error on failure.
 */
package it.zalberel.http;

import cz.msebera.android.httpclient.Header;

public interface RequestListener {
    void onSuccess(int statusCode, Header[] headers, byte[] response);
    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);
}
