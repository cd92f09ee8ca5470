package util.network;

/**
 * Outcome of a NetworkUtils request, delivered on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    void onFail(Exception e);
}
