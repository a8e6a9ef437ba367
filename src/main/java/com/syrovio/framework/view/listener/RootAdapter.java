package com.syrovio.framework.view.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter holding its data; while a row is bound, convertView is that row's view.
 */
public abstract class RootAdapter<D> extends BaseAdapter {
    protected Context mContext;
    protected List<D> mDatas = new ArrayList<>();
    /**
     * Shared by all rows and valid only during bindView; a row's view must not be kept from it
     * afterwards.
     */
    protected View convertView;

    public RootAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<D> datas) {
        // The list is kept, not copied, so later edits to it show only after notifyDataSetChanged;
        // a null list makes getCount throw.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public D getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        }
        // Set before bindView, which gets no view of its own; subclasses find the row's children
        // through this field.
        this.convertView = convertView;
        bindView(position, getItem(position));
        return convertView;
    }

    /**
     * The row's layout.
     */
    protected abstract int getLayoutId();

    /**
     * Fills the row held in convertView with the item at position.
     */
    protected abstract void bindView(int position, D data);
}
