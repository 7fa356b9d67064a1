package nz.drabera.objJSON

import kotlin.coroutines.experimental.buildSequence

fun iterMarks(strng:String, specials:List<String>, idx:Int=0) : Sequence<Pair<Int, String>> {
    return buildSequence{
        var index = idx
        val inquotes = listOf("\\", "\"")
        while (true) {
            var found = strng.findAnyOf(specials, index)
            if (found?.second == "\"") {  // skip over a quoted string, honouring backslash escapes
                index = found.first
                while (true) {
                    found = strng.findAnyOf(inquotes, index + 1)
                    if (found?.second == "\"") {
                        index = found.first + 1
                        break
                    } else if (found?.second == "\\") {
                        index = found.first + 1
                    } else if (found == null) break
                }
            } else if (found != null) {
                yield(found)
                index = found.first + 1
            }
            if (found == null) return@buildSequence
        }
    }
}

fun loads(arg: String): Any {
    val parser = Parser(arg)
    return parser.parse().first
}

fun String.instanceFromJson(): Any = loads(this)

fun dumps(arg: Any): String = Dumper(arg).dumps()
