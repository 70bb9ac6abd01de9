package com.galvivo.ui

import android.net.Uri

/**
 * A link a web page opens that is no web address, e.g. hive://signin?idp=google: its parts and query.
 */
class Scheme(val scheme: String?, val host: String?, val path: String?, val parameter: Map<String, String>, val url: String) {

    /** The parts of [url]. */
    constructor(url: String) : this(Uri.parse(url), url)

    private constructor(uri: Uri, url: String) : this(uri.scheme, uri.host, uri.path,
        LinkedHashMap<String, String>().apply {
            if (uri.isHierarchical) uri.queryParameterNames.forEach { name -> put(name, uri.getQueryParameter(name) ?: "") }
        }, url)

    override fun toString() = url
}
