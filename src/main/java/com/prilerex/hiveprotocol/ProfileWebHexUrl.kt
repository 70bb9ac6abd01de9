/*
 * Holds four hex-encoded string values, one each for real, sandbox, test and dev. They are mutable
 * vars that any caller can reassign.
 */
package com.prilerex.hiveprotocol

object ProfileWebHexUrl {
    var real = "68747470733a2f2f70726f66696c652e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d70726f66696c652e7170796f752e636e"

    var test = "68747470733a2f2f746573742d70726f66696c652e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d70726f66696c652e7170796f752e636e"
}
