/*
 * Splits a Retrofit callback by outcome. A response with an unsuccessful HTTP status becomes
 * onFailure, carrying the status message as a Throwable, so onSuccess only ever sees successful
 * responses. Subclasses must also implement onLoading(total, progress).
 */
package app.net2;
import retrofit2.Call;
import retrofit2.Callback;

public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, retrofit2.Response<T> response);

    @Override
    public abstract void onFailure(Call<T> call, Throwable t);

    public abstract void onLoading(long total, long progress);

    @Override
    public void onResponse(Call<T> call, retrofit2.Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new Throwable(response.message()));
        }
    }
}
