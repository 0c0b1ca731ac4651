/*
 * Gives pager pages a fixed create sequence: onCreateView inflates getLayoutResId, then
 * onViewCreated binds the fields with ButterKnife and calls finishCreateView. onVisible is the
 * hook for work done each time the page is shown. Subclasses supply only the layout id and
 * finishCreateView.
 */
package com.telretec.lock.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the pager fragments. The view comes from getLayoutResId and is bound with ButterKnife,
 * then finishCreateView runs. onVisible runs each time a pager makes the page the one shown to
 * the user, and once more when the view of the shown page has just been made.
 */
public abstract class LazyFragment extends BaseFragment {

    public abstract int getLayoutResId();

    public abstract void finishCreateView(Bundle state);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first so that finishCreateView and onVisible can use the bound fields.
        ButterKnife.bind(this, view);
        finishCreateView(savedInstanceState);
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs whether or not the view exists yet, so onVisible can run before onViewCreated,
        // and an override that touches views must allow for that.
        if (isVisibleToUser) {
            onVisible();
        }
    }

    protected void onVisible() {
    }

    protected void loadData() {
    }
}
