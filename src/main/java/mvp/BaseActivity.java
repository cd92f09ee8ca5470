/*
 * Base activity for MVP: each subclass builds its presenter, which is then attached with the
 * activity as its view.
 */
package mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import util.Utils;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity
        implements MvpView {

    protected P presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Attached before super.onCreate, so the presenter is set by the time a subclass's
        // onCreate continues past its super call.
        setPresenter(createPresenter());
        super.onCreate(savedInstanceState);
    }

    public void setPresenter(P presenter) {
        Utils.checkNotNull(presenter);
        this.presenter = presenter;
        // Unchecked cast: the subclass must itself implement V.
        this.presenter.setView((V) this);
    }

    protected abstract P createPresenter();
}
