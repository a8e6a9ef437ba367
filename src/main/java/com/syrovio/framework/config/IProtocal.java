/*
 * Holds route path strings in nested interfaces; the URL and API interfaces declare no members.
 */
package com.syrovio.framework.config;

public interface IProtocal {

    interface IUrl {
    }

    interface IApi {
    }

    interface IRoute {
        /****browser***/
        String ROUTE_BROWSER = "/main/activity/browser";
        /****filter***/
        String ROUTE_FILTER = "/main/activity/filter";
    }
}
