package nz.drabera.objjson

// Yields the positions of the special marks, skipping over quoted strings.
internal fun iterMarks(strng: String, specials: List<String>, idx: Int = 0): Sequence<Pair<Int, String>> {
    val inquotes = listOf<String>("\\",  "\"")
    return sequence<Pair<Int, String>> {
        var found: Pair<Int, String>? = null
        var index = idx
        var resumed = false

        while (true) {
            if (resumed) index = found!!.first +1
            else {
                found = strng.findAnyOf(specials, index)
                if (found?.second == "\"") {
                    //find the matching quote
                    index = found.first
                    inner@ do {
                        found = strng.findAnyOf(inquotes, index + 1)
                        if (found != null) {
                            when (found.second) {
                                "\\" -> index = found.first + 1
                                "\"" -> {
                                    index = found.first + 1
                                    break@inner
                                }
                            }
                        }
                    } while (found != null)
                }
                else if (found != null) {
                    yield(found)
                    resumed = true
                    continue
                }
            }
            if (found == null) return@sequence
            resumed = false
        }
    }

}

fun String.instanceFromJsonWithType() : Any = loads(this)

fun instanceFromJson(arg: String): Any = loads(arg)

fun loads(arg: String) : Any {
    return Parser(arg).parse().first
}

fun dumps(arg: Any) : String { return Dumper(arg).dumps() }
