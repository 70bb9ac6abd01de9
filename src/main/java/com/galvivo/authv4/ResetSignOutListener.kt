/*
 * Resets local AuthV4 state once a sign-out finishes. If the sign-out failed, it also logs out
 * every provider with an ignored callback. It then resets the lifecycle, deletes the property
 * file, clears the setup and in-progress flags and the provider list, and resets memory state.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

internal class ResetSignOutListener : AuthV4.AuthV4SignOutListener {

    override fun onAuthV4SignOut(result: ResultAPI) {

        // Provider logout runs only on failure. The reset below runs in both cases and does not
        // wait for the provider callback.
        if (result.isFailure) {
            AuthV4ProviderAdapter.allLogout(object : AuthV4ProviderAdapter.ProviderLogoutListener {

                override fun onProviderLogoutListener(result: ResultAPI) {
                    // Nothing todo.
                }
            })
        }

        HiveLifecycle.onReset()
        // 프로퍼티 파일 삭제
        Property.INSTANCE.deletePropertyFile()

        // 설정 플래그 초기화
        AuthV4Impl.isSetup = false
        AuthV4Impl.isInProgressSetup = false

        // 계정 리스트 초기화
        AuthV4Impl.idpList.clear()
        // AuthV4 상태값 정보초기화
        AuthV4Impl.memoryReset()
    }
}
