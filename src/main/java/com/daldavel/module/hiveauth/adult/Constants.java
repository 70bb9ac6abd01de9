/*
 * Holds the fixed settings of the adult-authentication module. These are the log tag, the version
 * parts that VersionEx combines into a version string, the required permissions, the shared
 * network timeout, the gateway server addresses and the API names sent to the gateway.
 */
package com.daldavel.module.hiveauth.adult;

import android.Manifest;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.VersionEx;

public interface Constants {
    public static final String TAG = "HiveAdultAuth";

    /**
     * REVISION, the three version numbers and STATUS are all passed to VersionEx below.
     */
    public static final int REVISION = 0;

    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 0;
    public static final int VERSION_BUILD = 1;

    /**
     * Passed to VersionEx as the status part of the version.
     */
    public static final String STATUS = null;

    // HiveAuth Version
    public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();

    /**
     * Permissions the module declares it needs; INTERNET is the only one listed.
     */
    public static final String[] PERMISSION = {
            Manifest.permission.INTERNET // Android Manifest.permission
    };

    /**
     * HiveAdultAuth Us.1. Network 정의
     *
     */
    public interface Network {
        // 공통 타임아웃 시간 (Default 15초)
        public static final int TIMEOUT = 15 * 1000;

        /**
         * HiveAdultAuth Us.1.1. Gateway 서버관련 정의
         *
         */
        public interface Gateway {
            // GATEWAY_LIVE_SERVER
            public static final String GATEWAY_LIVE_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6164756c742d617574682e7170796f752e636e2f6170692f63616c6c");
            // GATEWAY_STAGING_SERVER
            public static final String GATEWAY_STAGING_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d6164756c742d617574682e636f6d3275732e6e65742f6170692f63616c6c");
            //GATEWAY_SANDBOX_SERVER
            public static final String GATEWAY_SANDBOX_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d6164756c742d617574682e7170796f752e636e2f6170692f63616c6c");
            //GATEWAY_DEV_SERVER
            public static final String GATEWAY_DEV_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d6164756c742d617574682e636f6d3275732e6e65742f6170692f63616c6c");

            /**
             * The four addresses above are resolved through ModuleManager when this interface is
             * first initialized. The staging address is the default target; HiveAdultAuthNetwork
             * copies it at start, and setStaging can replace it there.
             */
            public static final String GATEWAY_TARGET_SERVER = GATEWAY_STAGING_SERVER;

            /**
             * HiveAuth Us.1.1.1. Gateway 서버 REQUEST api REQUEST_ADULTAUTH_CHECK : 성인인증 점검 api
             *
             */
            public enum REQUEST_NETWORK_API {
                /**
                 * The string is the wire name that basePostBody sends as the "api" field.
                 */
                REQUEST_ADULTAUTH_CHECK("adult_auth_check");

                private void setValue(final String value) {
                    this.value = value;
                }

                private String value;

                /**
                 * Each constant stores its wire value through setValue when it is constructed, and
                 * getValue returns it.
                 */
                REQUEST_NETWORK_API(final String value) {
                    setValue(value);
                }

                public String getValue() {
                    return value;
                }
            } // Enum Gateway.REQUEST_NETWORK_API
        } // Interface Network.Gateway
    } // Interface Network
}
