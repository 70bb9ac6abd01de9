/*
 * Keeps four hex-encoded strings as mutable vars, one for each environment: real, sandbox, test
 * and dev.
 */
package com.prilerex.hiveprotocol

object MembershipHexUrl {
    var real = "68747470733a2f2f6d656d6265722e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6d656d6265722e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6d656d6265722e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6d656d6265722e7170796f752e636e"
}
