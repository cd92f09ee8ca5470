/*
 * Contract for every presenter: it receives its view, and it can be started.
 */
package mvp;

public interface MvpPresenter<V extends MvpView> {

    void setView(V view);

    void start();
}
