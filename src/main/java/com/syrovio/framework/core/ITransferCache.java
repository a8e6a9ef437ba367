/*
 * Declares an object-keyed cache for handing data along, with typed reads, a default-value read,
 * an existence check and removal.
 */
package com.syrovio.framework.core;

public interface ITransferCache {

    void putTransferData(Object key, Object value);

    Object getTransferData(Object key);

    boolean existTransferData(Object key);

    <T> T getTransferData(Object key, T defValue);

    <T> T removeTransferData(Object key);
}
