package com.calridex.XYNetCarPassenger.controller.journey.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calridex.XYNetCarPassenger.R;

/**
 * Status layer over a list: loading, empty ("rv_empty") or error ("rv_error"). While it shows a
 * status, the bound content view is hidden; showSuccess hides the layer and shows the content.
 * A tap on the empty or error view goes to the refresh listener with that view, so the screen can
 * reload by its id.
 */
public class LoadDataLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View bindView;
    private OnClickListener refreshListener;

    public LoadDataLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_load_data_layout, this, true);
        loadingView = findViewById(R.id.rv_loading);
        emptyView = findViewById(R.id.rv_empty);
        errorView = findViewById(R.id.rv_error);
        OnClickListener retry = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                }
            }
        };
        emptyView.setOnClickListener(retry);
        errorView.setOnClickListener(retry);
    }

    public void setRefreshListener(OnClickListener listener) {
        refreshListener = listener;
    }

    /**
     * The content shown on success and hidden while a status shows.
     */
    public void setBindView(View view) {
        bindView = view;
    }

    public void showLoading() {
        showStatus(loadingView);
    }

    public void showEmpty() {
        showStatus(emptyView);
    }

    public void showError() {
        showStatus(errorView);
    }

    public void showSuccess() {
        setVisibility(GONE);
        if (bindView != null) {
            bindView.setVisibility(VISIBLE);
        }
    }

    private void showStatus(View status) {
        loadingView.setVisibility(status == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(status == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(status == errorView ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        if (bindView != null) {
            bindView.setVisibility(GONE);
        }
    }
}
