/*
 * Fragment counterpart of the MVP activity base. It caches 30dp in pixels on create, calls
 * initializeView once the view exists, and attaches a presenter that callers pass to setPresenter.
 */
package mvp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import mvp.MvpPresenter;
import mvp.MvpView;

import util.Utils;

public abstract class BaseFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment implements MvpView {

    public int _30dp;
    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converted with the attached activity, so getActivity must be non-null at this point.
        _30dp = (int) Utils.convertDpToPixel(30, getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView();
    }

    public abstract void initializeView();

    /**
     * Nothing here creates the presenter; a caller must supply it, and the fragment must implement
     * V for the cast below.
     */
    public void setPresenter(P presenter) {
        Utils.checkNotNull(presenter);
        this.presenter = presenter;
        this.presenter.setView((V) this);
    }
}
