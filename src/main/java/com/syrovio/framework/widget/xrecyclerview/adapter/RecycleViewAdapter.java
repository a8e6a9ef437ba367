package com.syrovio.framework.widget.xrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovio.framework.view.action.OnSingleClickListener;
import com.syrovio.framework.view.listener.IAdapterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that inflates one layout per row and binds each item in convert. It keeps
 * the list it is given, so changes to that list show after notifyDataSetChanged.
 */
public abstract class RecycleViewAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {
    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    private int mLayoutId;
    private IAdapterListener.IOnItemClickListener mItemClickListener;

    public RecycleViewAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    protected abstract void convert(RecycleViewHolder holder, T data, int position);

    public void invalidateData(List<T> data) {
        // A null list becomes a new empty one, so mData is never null. Any other list is kept as
        // given.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(IAdapterListener.IOnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * A click on the view hands the type and the data to the item click listener.
     */
    protected <TT, TD> void setOnItemClickListener(View view, final TT type, final TD... data) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void singleClick(View v) {
                // The item click listener must be set before the view is clicked. data reaches it
                // as an array.
                mItemClickListener.onItemClickListener(type, data);
            }
        });
    }

    @NonNull
    @Override
    public RecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the row's layout params, and RecyclerView
        // adds the row itself.
        return new RecycleViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        // position is the adapter position here; subclasses with extra cells shift it before
        // calling this.
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
