package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.interfaces.ResultListener;

/**
 * Base for the fragments shown inside MainDrawerActivity's contain_frame. It hands subclasses the
 * host activity as drawerActivity; subclasses take the server replies and the clicks.
 */
public abstract class BaseDrawerFragment extends Fragment implements ResultListener,
        View.OnClickListener {
    protected MainDrawerActivity drawerActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerActivity = (MainDrawerActivity) getActivity();
    }
}
