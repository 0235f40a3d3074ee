package com.dorbevan.framework.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * A RecyclerView holder whose fields are bound with ButterKnife from the item view, and which
 * hands out the ViewBinder that renders a model into that view.
 *
 * @param <B> the binder type
 */
public abstract class ViewHolder<B extends ViewBinder<?, ?>> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public abstract B getBinder();

    public Context getContext() {
        return itemView.getContext();
    }
}
