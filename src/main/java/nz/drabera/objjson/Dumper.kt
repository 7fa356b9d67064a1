/*
 * Serializes a nested structure of strings, numbers, booleans, maps and lists into JSON-style
 * text. dumps starts at the stored root, dump picks an encoder by runtime type, and dumpMap and
 * dumpList call back into dump for each element, joining the results with ", ". Null elements
 * inside maps or lists become null, and a RawStr contributes its res() text without escaping.
 */
package nz.drabera.objjson

class Dumper (private val dataAll: Any) {

    private fun dumpString (strng: String): String {
        val escapes = mapOf('"' to "\\\"", '\\' to "\\\\", '\b' to "\\b", '\u000C' to "\\f", '\n' to "\\n", '\r' to "\\r", '\t' to "\\t")
        val escaped = strng.map { ch -> escapes[ch] ?: if (ch < ' ') "\\u%04x".format(ch.code) else ch.toString() }.joinToString("")
        return "\"${escaped}\""
    }

    private fun dump (data: Any?): String {
        return when (data) {
            is String -> dumpString(data)
            is Map<*, *> -> dumpMap(data)
            is Number -> data.toString()
            is Boolean -> data.toString()
            is List<*> -> dumpList(data)
            is RawStr -> data.res()
            else -> {
                "UnKnown"
            }
        }
    }

    private fun dumpMap (mapData: Map<*, *>): String {
        val lstStr = mapData.toList().map { it ->
            val (key, dat) = it
            val strdat = when (dat) {
                null -> "null"
                else -> dump(dat)
            }
            // Keys are turned into strings and quoted, so the integer key 1 is written as "1".
            return@map "${dumpString(key.toString())}: ${strdat}"
        }
        return when (lstStr.isEmpty()) {
            true -> "{}"
            false -> "{" + lstStr.reduce { v1, v2 -> "$v1, $v2"  } + "}"
        }
    }

    private fun dumpList (lstData: List<*>): String {
        val lstStr = lstData.map { dat ->
            when (dat) {
                null -> "null"
                else -> dump (dat)
            }
        }
        var redStr = ""
        if(lstStr.isNotEmpty()) {
            redStr = lstStr.reduce{v1, v2 -> "$v1, $v2"}
        }
        return "[$redStr]"
    }

    fun dumps(): String {
        return dump(this.dataAll)
    }
}
