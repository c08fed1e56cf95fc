/*
 * Receives the outcome of an enqueued Call2: either a Response or, on failure, a Throwable.
 */
package net.eltaria;

import retrofit2.Response;

public interface Callback<T> {
    void onResponse(Call2<T> call, Response<T> response);
    void onFailure(Call2<T> call, Throwable t);
}
