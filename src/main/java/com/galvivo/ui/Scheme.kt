package com.galvivo.ui

/**
 * A link a web page opens that is no web address, e.g. hive://signin?idp=google: its parts and query.
 */
class Scheme(val scheme: String?, val host: String?, val path: String?, val parameter: Map<String, String>, val url: String) {
    override fun toString() = url
}
