/*
 * Holds four hex-encoded string values, one for each environment (real, sandbox, test, dev). They
 * are mutable vars, so any code can replace them.
 */
package com.prilerex.hiveprotocol

object LebiApiV2HexUrl {
    var real = "68747470733a2f2f6d2d62696c6c6170692e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6d2d62696c6c6170692e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6d2d62696c6c6170692e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6d2d62696c6c6170692e7170796f752e636e"
}
