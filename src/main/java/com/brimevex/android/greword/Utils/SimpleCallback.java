package com.brimevex.android.greword.Utils;

/**
 * Hands one result back to the caller once an asynchronous call has finished.
 */
public interface SimpleCallback<T> {
    void callback(T data);
}
