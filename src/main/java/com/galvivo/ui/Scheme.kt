package com.galvivo.ui

import android.net.Uri

/**
 * A link that a web page asks the library to handle: its [scheme], [host] and [path], the query's [parameter]s and
 * the whole [url].
 */
class Scheme(
    val scheme: String?,
    val host: String?,
    val path: String?,
    val parameter: Map<String, String>,
    val url: String
) {
    constructor(url: String) : this(Uri.parse(url), url)

    private constructor(uri: Uri, url: String) : this(
        uri.scheme, uri.host, uri.path,
        LinkedHashMap<String, String>().apply {
            if (uri.isHierarchical) uri.queryParameterNames.forEach { name -> put(name, uri.getQueryParameter(name) ?: "") }
        },
        url
    )

    override fun toString() = "Scheme(scheme=$scheme, host=$host, path=$path, parameter=$parameter, url=$url)"
}
