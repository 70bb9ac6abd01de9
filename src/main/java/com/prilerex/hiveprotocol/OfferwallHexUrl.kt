/*
 * Keeps four hex-encoded strings as mutable vars, one for each environment: real, sandbox, test
 * and dev.
 */
package com.prilerex.hiveprotocol

object OfferwallHexUrl {
    var real = "68747470733a2f2f6d2d77616c6c2e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6d2d77616c6c2e7170796f752e636e"

    var test = "68747470733a2f2f746573742d77616c6c2e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6d2d77616c6c2e7170796f752e636e"
}
