/*
 * Once logout completes, ignores its result and wipes SDK state: it resets the lifecycle, deletes
 * the stored properties file, clears the initialization flag, and then resets memory.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

class ResetLogoutListener : Auth.AuthLogoutListener {
    override fun onAuthLogout(result: ResultAPI) {
        HiveLifecycle.onReset()
        Property.INSTANCE.deletePropertyFile()
        AuthImpl.isInitialize = false
        AuthImpl.memoryReset()
    }
}
