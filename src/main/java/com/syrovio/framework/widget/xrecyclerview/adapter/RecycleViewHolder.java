/*
 * Row holder that finds the child views of its row by id.
 */
package com.syrovio.framework.widget.xrecyclerview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.framework.utils.ViewUtils;

public class RecycleViewHolder extends RecyclerView.ViewHolder {

    public RecycleViewHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V getElement(int id) {
        // Each lookup goes through ViewUtils on the row's itemView; nothing is cached here.
        return ViewUtils.getElement(itemView, id);
    }
}
