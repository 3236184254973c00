/*
 * Generic listener whose type T is the parsed response class of the call it is handed to.
 */
package com.obbedex.services.external.hex;

/**
 * The result of one server call: onFinish with the parsed response, or onException when the call
 * failed (no connection, a non-2xx status or a body that does not parse). MumuApiClient calls
 * exactly one of them, on a background thread.
 */
public interface Callback<T> {
    void onFinish(T result);

    void onException(Exception e);
}
