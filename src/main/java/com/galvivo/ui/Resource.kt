/*
 * Holds UI helpers in one object. One part is a SAX handler that turns XML into nested JSONObject
 * trees. Others hand image URIs to Universal Image Loader, which logs every loading event, and map
 * resource names to ids and values through getIdentifier in the context's package. Reflection
 * reads the package's R$styleable class, and thin file helpers pass reads and writes to
 * FileStorage. readXmlToJSON drives the handler: startDocument, then
 * startElement/characters/endElement for each node, then endDocument, after which the handler's
 * json holds the root object.
 */
package com.galvivo.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.prilerex.hivecore.FileStorage
import com.prilerex.hivecore.Logger
import java.io.File
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler
import com.nostra13.universalimageloader.core.DisplayImageOptions as c
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason as b
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener as a

object Resource {

    class SAXJsonParser : DefaultHandler() {
        /**
         * Final result, set only by endDocument; it stays an empty object until a parse completes.
         */
        internal var json: JSONObject = JSONObject()
        internal var stack = kotlin.collections.ArrayList<JSONObject>()

        override fun startDocument() {
            // A fresh stack means a reused handler carries no state from an earlier parse. The
            // pushed empty object is the document root that receives the top-level element.
            stack = java.util.ArrayList()
            stack.add(0, JSONObject())
        }

        override fun endDocument() {
            // By now every element has been popped and attached, so only the root is left at index
            // 0.
            json = stack.removeAt(0)
        }

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            val element = JSONObject()

            if (attributes != null && attributes.length > 0) {
                for (i in 0 until attributes.length) {
                    // The "@" prefix keeps attribute keys from colliding with child element names
                    // or the text key.
                    val attr = attributeName(attributes.getLocalName(i))
                    try {
                        element.put(attr, attributes.getValue(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // Pushing the element lets later characters calls and child endElement calls reach it
            // as stack[0].
            stack.add(0, element)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // Popping here makes the parent available as stack[0] for the attach step below.
            val element = stack.removeAt(0)
            var value: Any = element
            try {
                if (element.has(TEXTKEY)) {
                    var text = element.getString(TEXTKEY)
                    // Trim characters <= ' ' from both ends
                    var start = 0
                    // Hand-written trim: start moves right past chars with code <= 0x20 until a
                    // visible char is found, then end moves left until the next visible char.
                    // Example: "  ab \n" gives start 2, end 3, so "ab". All-whitespace text leaves
                    // start > end, which yields "".
                    var end = text.length - 1
                    var started = false
                    while (start <= end) {
                        val c = if (!started) text[start] else text[end]
                        if (c.code <= 0x0020) {
                            if (!started)
                                ++start
                            else
                                --end
                        } else {
                            if (!started)
                                started = true
                            else
                                break
                        }
                    }
                    text = text.subSequence(start, end + 1).toString()

                    // An element holding only text (no attributes or children) collapses to a
                    // plain string, so <b>hi</b> becomes "hi". Otherwise the object is kept, and
                    // empty text is dropped, such as whitespace between child tags. An element
                    // with no character data at all never gets TEXTKEY and stays an empty object.
                    if (element.length() == 1) {
                        value = text
                    } else if (text == null || text.isEmpty()) {
                        element.remove(TEXTKEY)
                    }
                }

                // For a top-level element this parent is the document root pushed in
                // startDocument.
                val parent = stack[0]
                // The first child with a name is stored directly. A second one replaces it with a
                // JSONArray holding both in document order, and later ones are appended.
                if (!parent.has(localName)) {
                    parent.put(localName, value)
                } else {
                    val current = parent.get(localName)
                    if (current is JSONArray) {
                        current.put(value)
                    } else {
                        parent.put(localName, JSONArray())
                        parent.getJSONArray(localName).put(current)
                        parent.getJSONArray(localName).put(value)
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * A parser may deliver one text node in several chunks, so text is appended to what is
         * already stored. Text before and after a child element is concatenated into the same
         * value.
         */
        override fun characters(ch: CharArray?, start: Int, length: Int) {
            val data = stack[0]
            try {
                data.put(TEXTKEY, (if (data.has(TEXTKEY)) data.getString(TEXTKEY) else "") + (ch?.let { String(it, start, length) }))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun warning(e: SAXParseException) {
            println("warning  e=" + e.message)
        }

        override fun error(e: SAXParseException) {
            System.err.println("error  e=" + e.message)
        }

        /**
         * Rethrowing aborts the parse, and readXmlToJSON turns that into a null result. warning
         * and error only print, and parsing continues.
         */
        override fun fatalError(e: SAXParseException) {
            System.err.println("fatalError  e=" + e.message)
            throw e
        }

        fun attributeName(name: String): String {
            val buf = StringBuilder().append("@").append(name)
            return buf.toString()
        }

        companion object {
            internal val TEXTKEY = "_text"
        }
    }


    /**
     * A blank URI, whether empty or whitespace only, is logged and ignored. Otherwise the loader
     * shows the image in imageView, and the listener only logs each lifecycle event.
     */
    fun displayImage(uri: String, imageView: ImageView) {
        if (uri.isBlank()) {
            Logger.d("Resource.displayImage() uri is blank")
            return
        }

        ImageLoader.getInstance().displayImage(uri, imageView, object : a {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                Logger.d("Resource.displayImage() onLoadingStarted (imageUri: $imageUri)")
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: b?) {
                Logger.d("Resource.displayImage() onLoadingFailed (imageUri: $imageUri, type: ${failReason?.type}, cause: ${failReason?.cause})")
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                Logger.d("Resource.displayImage() onLoadingComplete (imageUri: $imageUri)")
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                Logger.d("Resource.displayImage() onLoadingCancelled (imageUri: $imageUri)")
            }
        })
    }

    /**
     * Same blank check as displayImage, but there is no target view. The loaded Bitmap is only
     * reported as complete in the log and is neither kept nor returned.
     */
    fun loadImage(uri: String, options: c) {
        if (uri.isBlank()) {
            Logger.d("Resource.loadImage() uri is blank")
            return
        }

        ImageLoader.getInstance().loadImage(uri, options, object : a {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                Logger.d("Resource.loadImage() onLoadingStarted (imageUri: $imageUri)")
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: b?) {
                Logger.d("Resource.loadImage() onLoadingFailed (imageUri: $imageUri, type: ${failReason?.type}, cause: ${failReason?.cause})")
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                Logger.d("Resource.loadImage() onLoadingComplete (imageUri: $imageUri)")
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                Logger.d("Resource.loadImage() onLoadingCancelled (imageUri: $imageUri)")
            }
        })
    }

    @JvmStatic
    fun getViewId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    @JvmStatic
    fun getLayoutId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    @JvmStatic
    fun getDrawableId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getAnimId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "anim", context.packageName)
    }

    fun getStyleId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun getStringId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    fun getString(context: Context, name: String): String? {
        val resId = getStringId(context, name)
        // Identifiers are positive, so 0 means the name was not found, and the caller gets null
        // instead of an exception.
        if (resId <= 0)
            return null
        return context.resources.getString(resId)
    }

    fun getString(context: Context, name: String, vararg obj: Any): String? {
        val resId = getStringId(context, name)
        if (resId <= 0)
            return null
        // The args fill the string's format placeholders.
        return context.resources.getString(resId, *obj)
    }

    fun getString(name: String): String? {
        // Returns null when no resource context has been configured.
        val context = Configuration.resourceContext ?: return null
        return getString(context, name)
    }

    fun getColorId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    fun getColor(context: Context, name: String): Int {
        val resId = getColorId(context, name)
        // resId is not checked here. For an unknown name, 0 goes straight to Resources.getColor,
        // which throws NotFoundException for an invalid id.
        return context.resources.getColor(resId)
    }

    fun getThemeName(name: String): String {
        // Example: "Hive.Dialog" becomes "Hive.Dialog.Light" under hiveLight. Every other theme
        // value gets the ".Dark" suffix.
        return if (Configuration.hiveTheme == Configuration.HiveTheme.hiveLight)
            "$name.Light"
        else
            "$name.Dark"
    }

    fun getDimenId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "dimen", context.packageName)
    }

    fun getDimensionPixelSize(context: Context, name: String): Int {
        val resId = getDimenId(context, name)
        // The id is resolved in the given context's package, but the size is read through
        // Configuration.resourceContext. The method returns 0 when that is unset.
        val resourceContext = Configuration.resourceContext ?: return 0
        return resourceContext.resources.getDimensionPixelSize(resId)
    }

    @JvmOverloads
    fun openRawResource(context: Context, name: String, defType: String = "raw"): InputStream? {
        val resId = context.resources.getIdentifier(name, defType, context.packageName)
        if (resId <= 0)
            return null
        return context.resources.openRawResource(resId)
    }

    fun getResourceDeclareStyleableIntArray(context: Context, name: String): IntArray? {
        try {
            // Reads the generated <package>.R$styleable class by reflection and returns the static
            // IntArray field with exactly this name. Any failure, such as a missing class or a
            // field that is not an IntArray, is swallowed, and the method ends at null.
            val className = context.packageName + ".R\$styleable"
            val clazz = Class.forName(className)
            val fields = clazz.fields
            for (field in fields) {
                if (field.name == name) {
                    return field.get(null) as IntArray
                }
            }
        } catch (t: Throwable) {
        }

        return null
    }

    /**
     * Collects the int index fields of a styleable, whose names start with the styleable name and an
     * underscore, while skipping the array field of that exact name. Failures leave whatever was
     * collected so far.
     */
    fun getResourceDeclareStyleableIntIndexArray(context: Context, name: String): HashMap<String, Int> {
        val result = HashMap<String, Int>()
        try {
            val className = context.packageName + ".R\$styleable"
            val clazz = Class.forName(className)
            val fields = clazz.fields

            for (field in fields) {
                if (field.name == name) {
                    continue
                } else if (field.name.startsWith(name + "_") && field.type == Int::class.javaPrimitiveType) {
                    // Example: for "Btn", a field "Btn_android_text" is collected and "Btn" itself
                    // is skipped. "BtnX_y" does not match because the prefix requires the
                    // underscore right after the name.
                    result[field.name] = field.get(null) as Int
                }
            }
        } catch (t: Throwable) {
        }

        return result
    }

    fun isExistFile(context: Context, fileName: String): Boolean {
        // The name is resolved inside the app's private files directory.
        val targetFile = File(context.filesDir, fileName)
        return FileStorage.isExistFile(targetFile)
    }

    fun readXmlToJSON(input: InputStream): JSONObject? {
        try {
            val factory = SAXParserFactory.newInstance().apply {
                // Namespace awareness makes SAX fill localName, which endElement uses as the JSON
                // key. Without it, localName can arrive empty.
                isNamespaceAware = true
            }
            // Do not resolve external entities where the parser supports turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ignored: Exception) {
            }
            val saxParser = factory.newSAXParser()

            val handler = SAXJsonParser()
            // The handler builds the tree during this call. Any parse or IO failure, including the
            // rethrow from fatalError, ends in the catch and a null result.
            saxParser.parse(input, handler)

            return handler.json
        } catch (e: Exception) {
            return null
        }
    }

    fun readFile(sourceFile: File): ByteArray? {
        // A missing file gives null without calling FileStorage.
        if (!sourceFile.exists()) {
            return null
        }
        return FileStorage.read(sourceFile)
    }

    fun readFile(input: InputStream?): String? {
        return try {
            // A null stream yields null. use closes the reader, and a read failure prints its
            // trace and returns null.
            input?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun writeFile(targetFile: File, jsonObject: JSONObject): Boolean {
        // The object is written in the compact form from JSONObject.toString.
        return writeFile(targetFile, jsonObject.toString())
    }

    fun writeFile(targetFile: File, contents: String): Boolean {
        // Kotlin's toByteArray encodes the text as UTF-8 before FileStorage writes it.
        return FileStorage.write(targetFile, contents.toByteArray())
    }
}
