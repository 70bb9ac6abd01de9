/*
 * Builds and sends the device-management and SMS verification requests, one method per Protocol
 * request type. Every method fills a fresh Protocol in the same order. If the account has an
 * access token, it first adds the Authorization header, the player id and the vid type. It then
 * always adds the app id, followed by that request's own parameters. Methods that take a listener
 * call request with a callback that passes the typed response to the listener, while deviceGet and
 * deviceGetSeq take the response straight from request() and return it. The object keeps no state
 * between calls.
 */
package com.galvivo.authv4.devicemanagement

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.authv4.DeviceAdd
import com.prilerex.hiveprotocol.authv4.DeviceDelete
import com.prilerex.hiveprotocol.authv4.DeviceDeleteUser
import com.prilerex.hiveprotocol.authv4.DeviceGet
import com.prilerex.hiveprotocol.authv4.DeviceGetSeq
import com.prilerex.hiveprotocol.authv4.DeviceModify
import com.prilerex.hiveprotocol.authv4.DeviceModifyUser
import com.prilerex.hiveprotocol.authv4.DeviceSetUser
import com.prilerex.hiveprotocol.authv4.SmsSend
import com.prilerex.hiveprotocol.authv4.SmsVerify
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle

/**
 * Every method here gets its app id from Configuration at call time, so a change to
 * Configuration.appId affects the next request built.
 */
object DeviceManagementNetwork {

  fun deviceAdd(
    account: HiveLifecycle.HiveAccount,
    signature: String,
    deviceKey: String,
    deviceName: String,
    listener: (DeviceAdd.DeviceAddResponse) -> Unit,
  ) {

    val p = Protocol<DeviceAdd>().apply {
      val accessToken = account.accessToken
      // With no access token the request still goes out, but without the Authorization header,
      // player id or vid type, so it carries only the app id and the request-specific parameters.
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      setParam(HiveKeys.KEY_signature, signature)
      setParam(HiveKeys.KEY_device_key, deviceKey)
      // The OS and device model are not supplied by the caller. They are read from Platform and
      // Android each time the request is built, so deviceAdd, deviceModifyUser and deviceSetUser
      // all report the current device.
      setParam(HiveKeys.KEY_os, Platform.platform)
      setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
      setParam(HiveKeys.KEY_device_name, deviceName)
    }

    // The callback's parameter shadows the outer p, so listener receives the response from the
    // protocol object that request hands back, not from the local variable.
    p.request { p -> listener(p.response) }
  }

  fun deviceDelete(
    account: HiveLifecycle.HiveAccount,
    seq: String,
    listener: (DeviceDelete.DeviceDeleteResponse) -> Unit,
  ) {

    val p = Protocol<DeviceDelete>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      // This method identifies the device only by the seq string, with no device key, signature or
      // name. The string is sent exactly as given, with no blank check.
      setParam(HiveKeys.KEY_seq, seq)
    }

    p.request { p -> listener(p.response) }
  }

  fun deviceDeleteUser(
    account: HiveLifecycle.HiveAccount,
    signature: String,
    listener: (DeviceDeleteUser.DeviceDeleteUserResponse) -> Unit,
  ) {

    val p = Protocol<DeviceDeleteUser>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      // deviceDeleteUser sends only the shared account fields and the signature, with no device or
      // phone parameters.
      setParam(HiveKeys.KEY_signature, signature)
    }

    p.request { p -> listener(p.response) }
  }

  fun deviceGet(account: HiveLifecycle.HiveAccount): DeviceGet.DeviceGetResponse {
    val p = Protocol<DeviceGet>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
    }
    // No callback is passed here. The response is read from the value request() returns, so this
    // method hands its result back to the caller instead of to a listener.
    return p.request().response
  }

  fun deviceGetSeq(
    account: HiveLifecycle.HiveAccount,
    deviceKey: String,
  ): DeviceGetSeq.DeviceGetSeqResponse {

    val p = Protocol<DeviceGetSeq>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      // deviceGetSeq adds a device key to the deviceGet parameters and returns its response in the
      // same way as deviceGet.
      setParam(HiveKeys.KEY_device_key, deviceKey)
    }

    return p.request().response
  }

  fun deviceModify(
    account: HiveLifecycle.HiveAccount,
    seq: String,
    deviceName: String,
    listener: (DeviceModify.DeviceModifyResponse) -> Unit,
  ) {

    val p = Protocol<DeviceModify>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      setParam(HiveKeys.KEY_seq, seq)
      // deviceModify sends both seq and the new name, so both are needed to rename a device. The
      // OS and model fields are not resent here.
      setParam(HiveKeys.KEY_device_name, deviceName)
    }

    p.request { p -> listener(p.response) }
  }

  fun deviceModifyUser(
    account: HiveLifecycle.HiveAccount,
    phoneCode: String?,
    phoneNumber: String?,
    signature: String,
    deviceKey: String?,
    deviceName: String?,
    listener: (DeviceModifyUser.DeviceModifyUserResponse) -> Unit,
  ) {

    val p = Protocol<DeviceModifyUser>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      // A phone code that is null or blank (for example "" or "  ") is left out of the request
      // entirely, while a value such as "1" is sent unchanged. The phone number below follows the
      // same rule.
      if (phoneCode != null) {
        phoneCode.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_code, it)
        }
      }
      if (phoneNumber != null) {
        phoneNumber.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_number, it)
        }
      }
      setParam(HiveKeys.KEY_signature, signature)
      // Unlike the phone fields, deviceKey and deviceName are passed to setParam without any null
      // or blank check, even though both are nullable.
      setParam(HiveKeys.KEY_device_key, deviceKey)
      setParam(HiveKeys.KEY_os, Platform.platform)
      setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
      setParam(HiveKeys.KEY_device_name, deviceName)
    }

    p.request { p -> listener(p.response) }
  }


  fun deviceSetUser(
    account: HiveLifecycle.HiveAccount,
    phoneCode: String?,
    phoneNumber: String?,
    signature: String,
    deviceKey: String?,
    deviceName: String?,
    listener: (DeviceSetUser.DeviceSetUserResponse) -> Unit,
  ) {

    // deviceSetUser sets the same parameters in the same order as deviceModifyUser. The only
    // difference is the Protocol type, so a change to one parameter list usually belongs in both.
    val p = Protocol<DeviceSetUser>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      if (phoneCode != null) {
        phoneCode.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_code, it)
        }
      }
      if (phoneNumber != null) {
        phoneNumber.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_number, it)
        }
      }
      setParam(HiveKeys.KEY_signature, signature)
      setParam(HiveKeys.KEY_device_key, deviceKey)
      setParam(HiveKeys.KEY_os, Platform.platform)
      setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
      setParam(HiveKeys.KEY_device_name, deviceName)
    }

    p.request { p -> listener(p.response) }
  }

  fun smsSend(
    account: HiveLifecycle.HiveAccount,
    phoneCode: String?,
    phoneNumber: String?,
    useApi: String,
    listener: (SmsSend.SmsSendResponse) -> Unit,
  ) {

    val p = Protocol<SmsSend>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      if (phoneCode != null) {
        phoneCode.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_code, it)
        }
      }
      if (phoneNumber != null) {
        phoneNumber.takeUnless { it.isBlank() }?.also {
          setParam(HiveKeys.KEY_phone_number, it)
        }
      }
      // Every SMS sent from here is marked with type "DEVICE". useApi is passed through unchanged,
      // and the phone fields above are omitted when null or blank.
      setParam(HiveKeys.KEY_type, "DEVICE")
      setParam(HiveKeys.KEY_use_api, useApi)
    }

    p.request { p -> listener(p.response) }
  }

  fun smsVerify(
    account: HiveLifecycle.HiveAccount,
    signature: String,
    code: String,
    listener: (SmsVerify.SmsVerifyResponse) -> Unit,
  ) {

    val p = Protocol<SmsVerify>().apply {
      val accessToken = account.accessToken
      if (accessToken != null) {
        setHeader(HiveKeys.KEY_Authorization, accessToken)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_vid_type, account.vidType)
      }
      setParam(HiveKeys.KEY_appid, Configuration.appId)
      setParam(HiveKeys.KEY_signature, signature)
      // The signature and the code are sent together with no local validation, so an empty code
      // still reaches the server and the listener gets whatever response comes back.
      setParam(HiveKeys.KEY_code, code)
    }

    p.request { p -> listener(p.response) }
  }
}
