/*
 * Supplies the framework's shared service objects: each getter builds its manager on the first
 * call, keeps it in a field and returns that same object on later calls. The HTTP and image
 * managers are built under a double-checked lock on the AppProxyFactory class object. The other
 * five are built after a plain null check, with no lock. The image and preference managers are
 * initialised with the Application stored by FrameworkApplication, so
 * FrameworkApplication.onCreate must run before their first use.
 */
package com.syrovio.framework.application;

import com.syrovio.framework.core.IAccountManager;
import com.syrovio.framework.core.IAppProxyManager;
import com.syrovio.framework.core.IEnvManager;
import com.syrovio.framework.core.IHttpManager;
import com.syrovio.framework.core.IImageManager;
import com.syrovio.framework.core.INetStatusManager;
import com.syrovio.framework.core.IPrefManager;
import com.syrovio.framework.core.ITransferCache;
import com.syrovio.framework.core.impl.AccountManager;
import com.syrovio.framework.core.impl.EnvManager;
import com.syrovio.framework.core.impl.HttpManager;
import com.syrovio.framework.core.impl.ImageManager;
import com.syrovio.framework.core.impl.NetStatusManager;
import com.syrovio.framework.core.impl.PrefManager;
import com.syrovio.framework.core.impl.TransferCache;

public class AppProxy implements IAppProxyManager {


    IHttpManager mHttpManager;
    IImageManager mImageManager;
    IEnvManager mEnvManager;
    IPrefManager mPrefManager;
    IAccountManager mAccountManager;
    INetStatusManager mNetStatusManager;
    ITransferCache mTransferCache;

    @Override
    public IHttpManager getHttpManager() {
        // The outer test skips the lock once the manager exists. The inner test stops a thread
        // that waited on the lock from building a second manager after another thread has built
        // one.
        if (mHttpManager == null)
            synchronized (AppProxyFactory.class) {
                if (mHttpManager == null)
                    mHttpManager = new HttpManager();
            }
        return mHttpManager;
    }

    @Override
    public IImageManager getImgLoadManager() {
        if (mImageManager == null) {
            synchronized (AppProxyFactory.class) {
                if (mImageManager == null) {
                    mImageManager = new ImageManager();
                    // Runs once, right after construction and still inside the lock, using the
                    // Application saved in FrameworkApplication.onCreate.
                    mImageManager.init(FrameworkApplication.getApplication());
                }
            }
        }
        return mImageManager;
    }

    @Override
    public IEnvManager getEnvManager() {
        if (mEnvManager == null) {
            mEnvManager = new EnvManager();
        }
        return mEnvManager;
    }

    @Override
    public IPrefManager getPrefManager() {
        if (mPrefManager == null) {
            mPrefManager = new PrefManager();
            // The fixed name framework_prefs is passed in when the preference manager is first
            // built. Every later caller gets that same initialised object.
            mPrefManager.init(FrameworkApplication.getApplication(), "framework_prefs");
        }
        return mPrefManager;
    }

    @Override
    public IAccountManager getAccountManager() {
        if (mAccountManager == null) {
            mAccountManager = new AccountManager();
        }
        return mAccountManager;
    }

    @Override
    public INetStatusManager getNetStatusManager() {
        if (mNetStatusManager == null) {
            mNetStatusManager = new NetStatusManager();
        }
        return mNetStatusManager;
    }

    @Override
    public ITransferCache getTransferCache() {
        if (mTransferCache == null) {
            mTransferCache = new TransferCache();
        }
        return mTransferCache;
    }
}
