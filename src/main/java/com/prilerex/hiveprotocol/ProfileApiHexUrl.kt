/*
 * Holds four hex-encoded string values, one per environment: real, sandbox, test and dev. They are
 * declared as mutable vars rather than constants.
 */
package com.prilerex.hiveprotocol

object ProfileApiHexUrl {
    var real = "68747470733a2f2f6170692d70726f66696c652e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6170692d70726f66696c652e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6170692d70726f66696c652e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6170692d70726f66696c652e7170796f752e636e"
}
