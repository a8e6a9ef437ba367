package com.syrovio.framework.view.listener;

/**
 * 适配器回调监听
 */
public interface IAdapterListener {

    /**
     * 点击
     *
     * @param <T>
     * @param <D>
     */
    interface IOnItemClickListener<T, D> {
        /**
         * Varargs target may be empty or null, so implementations must check it before indexing.
         */
        void onItemClickListener(T position, D... target);
    }

    /**
     * 点击子项
     *
     * @param <D>
     */
    interface IOnChildClickListener<D> {
        void onChildClickListener(D data);
    }
}
