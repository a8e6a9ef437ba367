/*
 * Returns each framework manager from one access point: HTTP, image loading, preferences,
 * environment, account, network status and transfer cache.
 */
package com.syrovio.framework.core;

public interface IAppProxyManager {

    IHttpManager getHttpManager();

    IImageManager getImgLoadManager();

    IPrefManager getPrefManager();

    IEnvManager getEnvManager();

    IAccountManager getAccountManager();

    INetStatusManager getNetStatusManager();

    ITransferCache getTransferCache();
}
