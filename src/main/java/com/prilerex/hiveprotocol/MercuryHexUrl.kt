/*
 * Holds four hex-encoded string values, one per environment (real, sandbox, test, dev). They are
 * mutable vars that callers can overwrite.
 */
package com.prilerex.hiveprotocol

object MercuryHexUrl {
    var real = "68747470733a2f2f6d2d6d6572637572792e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6d2d6d6572637572792e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6d6572637572792e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6d2d6d6572637572792e7170796f752e636e"
}
