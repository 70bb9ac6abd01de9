/*
 * Holds four hex-encoded string values, keyed by environment: real, sandbox, test and dev. They
 * are mutable vars that any code may reassign.
 */
package com.prilerex.hiveprotocol

object LebiWebHexUrl {
    var real = "68747470733a2f2f6d2d62696c6c2e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6d2d62696c6c2e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6d2d62696c6c2e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6d2d62696c6c2e7170796f752e636e"
}
