/*
 * Exception that carries a ResultAPI; each other constructor builds one and delegates to the
 * ResultAPI constructor, which hands the result's message and any cause to Exception.
 */
package com.galvivo.iapv4

import com.galvivo.ResultAPI

class IAPException : Exception
{
    var iapResult: ResultAPI
        internal set

    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String) : this(ResultAPI(resultCode, code, resultMsg))
    // The message is taken from e.toString(), and e is kept as the cause.
    constructor(resultCode: Int, code: ResultAPI.Code, e: Exception) : this(ResultAPI(resultCode, code, e.toString()), e)
    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String, e: Exception) : this(ResultAPI(resultCode, code, resultMsg), e)

    @JvmOverloads
    constructor(result: ResultAPI, e: Exception? = null) : super(result.message, e)
    {
        this.iapResult = result
    }
}
