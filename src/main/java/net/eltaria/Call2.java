/*
 * Declares a call contract shaped like Retrofit's Call, with synchronous execute, asynchronous
 * enqueue with a Callback, cancellation and cloning.
 */
package net.eltaria;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Response;

public interface Call2<T> extends Cloneable {
    void cancel();
    boolean isCanceled();
    boolean isExecuted();
    Request request();
    void enqueue(Callback<T> callback);
    Call2<T> clone();
    Response<T> execute() throws IOException;
}
