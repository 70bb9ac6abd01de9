/*
 * Runs the full sign-in setup as a suspending extension on a coroutine scope and reports through
 * the given listener. It first rejects a call when setup is already initialized or already
 * running, then marks setup as in progress and waits for the XML configuration to parse.
 * Permissions, metadata and agreement run in parallel, and blocked-country or agreement processing
 * can end setup early. Integration and the IDP list are then fetched together but handled in a
 * fixed order: integration, maintenance, IDP list, then sign-in type. Time spent waiting on
 * UI-gated checks is tracked apart so the logged setup time excludes it.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.authV4ImplSetup1(
    setupListener: AuthV4.AuthV4SetupListener
) {
    // Start of the whole call; endTime below is measured from here.
    val funStartTime = System.currentTimeMillis()

    // check setup

    if (AuthImpl.isInitialize()) {
        // The rejection is delivered on the main thread and returns before isInProgressSetup is
        // touched.
        withContext(Dispatchers.Main) {
            alreadyInitializedSetup(setupListener)
        }
        return
    } else if (AuthV4Impl.isInProgressSetup) {
        withContext(Dispatchers.Main) {
            alreadyInProgressSetup(setupListener)
        }
        return
    }

    // Set before the first suspension point, so a second call arriving while this one waits takes
    // the in-progress branch.
    AuthV4Impl.isInProgressSetup = true

    // -----------------------------------------------------------------------------

    // Internal setup listener

    val internalSetupName = LoggerImpl.getCallMethodName(2)
    // The listener is wrapped with the caller's method name and stored on AuthV4Impl before any
    // setup step starts.
    AuthV4Impl.internalAuthV4SetupListener = MainThreadSetupListener(internalSetupName, setupListener)

    // Setup preparation

    launch(AuthV4Impl.defaultDispatcher) {
        // Not awaited, so this logging never holds up or stops setup.
        logVersionInfo()
    }

    val fileReadJob = async(AuthV4Impl.defaultDispatcher) {
        parseXml(setupListener)
    }

    // Stop when the XML configuration could not be parsed

    if (!fileReadJob.await()) {
        return
    }

    // UI ready notify

    launch(AuthV4Impl.defaultDispatcher) {
        logAdvertisingIdSetup(setupListener)
    }

    // Emulator check

    AuthV4Impl.mainLooperHandler.post {
        // Posted to the main looper, so this runs on its own schedule and does not gate any later
        // step.
        Android.isEmulator()
        AuthV4Impl.checkEmulator()
    }

    // Load I/O resources

    launch(AuthV4Impl.ioDispatcher) { provisionDownloadSetup() }

    // -----------------------------------------------------------------------------

    // Setup flow

    var uiDelayedTime: Long

    // run is inline, so each return inside it leaves authV4ImplSetup1 itself, not just this block.
    run {
        // Check permissions

        val permissionsJob = async(Dispatchers.Main) {
            // Runs on the main dispatcher, while metadata and agreement load on the IO dispatcher
            // at the same time.
            checkPermissionFlow()
        }

        // MetaData

        val metaDataJob = async(AuthV4Impl.ioDispatcher) {
            getMetaDataFlow()
        }

        // Agreement

        val agreementJob = async(AuthV4Impl.ioDispatcher) {
            getAgreementFlow()
        }

        // Taken after all three jobs start, so uiDelayedTime covers waiting on their results and
        // processing them.
        val readyTime = System.currentTimeMillis()

        // Permission

        permissionsJob.await()

        // MetaData

        if (!AuthV4Impl.processProvisionBlockedCountry(metaDataJob.await())) {
            return
        }

        // Agreement

        if (!AuthV4Impl.processAgreementWithMaintenance(agreementJob.await())) {
            return
        }

        // For example, readyTime 1000 and a finish at 1350 give 350 ms.
        uiDelayedTime = System.currentTimeMillis() - readyTime
    }

    // Integration

    val integrationJob = async(AuthV4Impl.ioDispatcher) {
        integrationFlow()
    }

    // Requested alongside integration, but its result is processed only after the maintenance
    // check passes.
    val getIDPListJob = async(AuthV4Impl.ioDispatcher) {
        idpFlow()
    }

    // -----------------------------------------------------------------------------

    // Provision Integration / Maintenance check

    val integrationData = integrationJob.await()
    AuthV4Impl.processProvisionIntegration(integrationData)
    // Started after integration is processed and before the maintenance check, and it is not
    // awaited.
    launch(AuthV4Impl.defaultDispatcher) { requestPromotionDownloadInfoSetup() }

    run {
        val maintenanceCheckTime = System.currentTimeMillis()
        // The third component of the integration result holds the maintenance data.
        val maintenance = integrationData.third
        if (!AuthV4Impl.processProvisionIntegrationMaintenance(maintenance)) {
            return
        }
        // Adds the maintenance check duration to the earlier wait; for example, 350 plus 120 gives
        // 470 ms.
        uiDelayedTime += System.currentTimeMillis() - maintenanceCheckTime
    }

    // -----------------------------------------------------------------------------

    // Process GetIDPList

    AuthV4Impl.processGetIDPList(getIDPListJob.await())

    // -----------------------------------------------------------------------------

    // Process SignInType

    AuthV4Impl.processSignInType()

    // -----------------------------------------------------------------------------

    // Setup completed.

    val endTime = System.currentTimeMillis() - funStartTime

    LoggerImpl.i("Setup flow ui delayed $uiDelayedTime ms")
    // For example, endTime 2000 and uiDelayedTime 470 log 1530 ms of setup work.
    LoggerImpl.i("Setup flow time is ${endTime - uiDelayedTime} ms")
    LoggerImpl.i("Setup flow full completed in $endTime ms")
}
