/*
 * Base presenter that holds its view through a WeakReference, so it does not keep the view alive;
 * getView returns null once the view is collected.
 */
package mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    protected WeakReference<V> view;

    @Override
    public void setView(V view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void start() {

    }

    protected V getView() {
        return view.get();
    }
}
