/*
 * Holds four hex-encoded string values, one each for the real, sandbox, test and dev environments.
 * They are stored as mutable vars, not constants.
 */
package com.prilerex.hiveprotocol

object LoginCenterHexUrl {
    var real = "68747470733a2f2f6c6f67696e63656e7465722e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6c6f67696e63656e7465722e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6c6f67696e63656e7465722e636f6d3275732e6e6574"

    var dev = "68747470733a2f2f6465762d6c6f67696e63656e7465722e7170796f752e636e"
}
