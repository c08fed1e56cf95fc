package app.net2;

public abstract class ResponseCallback<T> implements ne.b_2<T> {

    public abstract void onSuccess(ne.a_2<T> call, retrofit2.Response<T> response);

    @Override
    public abstract void onFailure(ne.a_2<T> call, Throwable t);

    public abstract void onLoading(long total, long progress);

    @Override
    public void onResponse(ne.a_2<T> call, retrofit2.Response<T> response) {
        // Non-2xx responses reach onFailure with the HTTP message; onLoading is never called from
        // here.
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new Throwable(response.message()));
        }
    }
}
