package nz.drabera.objjson

class Dumper (private val dataAll: Any) {

    private fun dumpString (strng: String): String {
        val withEscapedDoubleQuotes = strng.replace("\"", "\\\"")
        return "\"${withEscapedDoubleQuotes}\""
    }

    private fun dump (data: Any?): String {
        return when (data) {
            is String -> dumpString(data)
            is Map<*, *> -> dumpMap(data)
            is Int -> data.toString()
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
            return@map "\"${key}\": ${strdat}"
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
