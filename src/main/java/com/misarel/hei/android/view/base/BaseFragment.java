/*
 * Base page: subclasses give a layout id and fill initView and initData, and look up views by id
 * through getViewById.
 */
package com.misarel.hei.android.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misarel.hei.android.view.passport.utils.RRUtils;

/**
 * Inflates the page's layout, then runs initView and initData.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    protected abstract int initLayoutRes();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The id goes through RRUtils.layout before inflating; the root is kept for getViewById.
        rootView = inflater.inflate(RRUtils.layout(requireContext(), initLayoutRes()), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so data callbacks can rely on the views being found.
        initView();
        initData();
    }

    public View getViewById(int id) {
        // Only valid after onCreateView; before it rootView is null.
        return rootView.findViewById(RRUtils.id(requireContext(), id));
    }
}
