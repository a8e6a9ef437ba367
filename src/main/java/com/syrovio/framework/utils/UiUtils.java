package com.syrovio.framework.utils;

/**
 * UI helpers shared by the screens.
 */
public class UiUtils {

    /**
     * Hides the loading dialog. The project shows loading only in the controllers' load container
     * (cleared by their own callbacks) and has no loading dialog, so there is nothing to hide.
     */
    public static void dismissLoading() {
    }
}
