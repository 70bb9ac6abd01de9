/*
 * The subscription guide screen: the base device-management UI with its own layout.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import com.galvivo.ui.R

class A1_SubscriptionGuideUi constructor(
    parentActivity: Activity
): A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a1_subscription_guide)
