package ui.main.presenters;

/**
 * Result of an asynchronous operation: exactly one of the two methods is called.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
