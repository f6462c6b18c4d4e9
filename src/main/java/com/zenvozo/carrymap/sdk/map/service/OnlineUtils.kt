package com.zenvozo.carrymap.sdk.map.service

import com.zenvozo.carrymap.sdk.Native

/**
 * Helpers for services that load their data over the network.
 */
class OnlineUtils {
    companion object {
        /**
         * Puts the custom HTTP headers on the service so that its connection request carries them.
         */
        fun setBeforeConnectHeaders(service: ImageService, headers: Map<String, String>?) {
            // Makes the same call as setAfterConnectHeaders. Only the moment the caller picks
            // differs.
            setHeaders(service.handle, headers)
        }

        /**
         * Puts the custom HTTP headers on the service again after it connected, so every later
         * request of the service carries them too.
         */
        fun setAfterConnectHeaders(service: ImageService, headers: Map<String, String>?) {
            setHeaders(service.handle, headers)
        }

        private fun setHeaders(handle: Long, headers: Map<String, String>?) {
            // A null map sets nothing. Each entry sets one header, and headers set earlier are not
            // removed here.
            headers?.forEach { (name, value) ->
                Native.IOnlineServiceSetCustomHeader(handle, name, value)
            }
        }
    }
}
