/*
 * Turns JSON-style text into nested MutableMap and MutableList values whose leaves are Int, Long,
 * Double, Boolean, null or unquoted strings with escapes expanded. parse builds a map and parseLst
 * a list by walking the marks that iterMarks yields over rawStr. Text between the current index
 * and a later mark becomes a key/value pair or a list element, "{" and "[" recurse into each
 * other, and each call returns its container with the index where its caller resumes. Every mark
 * first goes through checkDoubleBrackets, which updates lastMark, realLastMark, symbols,
 * nestedDicts and the two flags. That state lives on the instance, is shared by all recursive
 * calls, is not reinitialised when parse starts, and drives the closing cases of both loops.
 */
package nz.drabera.objjson

class Parser(private val rawStr: String) {
    /**
     * Most recent mark that lay beyond every earlier one; starting at -1 makes the first mark
     * count as new.
     */
    private var lastMark: Pair<Int, String> = Pair(-1, "")
    /**
     * Symbol stored just before the latest one; the loops read it to tell whether the preceding
     * element ended with "]" or "}".
     */
    private var realLastMark: Pair<Int, String> = Pair(-1, "")
    /**
     * Raised when "]" directly follows "]" in mark order; the loop that meets it at idx consumes
     * the mark and clears the flag.
     */
    private var isDoubleBracketsEnd = false
    /**
     * Raised when "}" sits exactly one character after "{", as in "{}".
     */
    private var isEmptyDict = false
    /**
     * An entry is pushed true when "{" follows "[", set false once that dict closes, and popped by
     * parseLst.
     */
    private val nestedDicts = mutableListOf<Boolean>() // to keep track of nested dictionaries and if they've been used
    /**
     * Marks kept in rising position order; a mark at or before the last stored position is not
     * stored again.
     */
    private val symbols = mutableListOf<Pair<Int, String>>()

    /**
     * True only while the innermost list-held dict is still open; an empty stack gives false.
     */
    private fun isNestDict(): Boolean {
        if (nestedDicts.isEmpty()) { return false }
        return nestedDicts.last()
    }

    /**
     * True when the innermost entry is closed but not yet popped, which parseLst uses to step past
     * that dict's "}".
     */
    private fun isNestDictEnd(): Boolean {
        if (nestedDicts.isEmpty()) { return false }
        return !nestedDicts.last()
    }

    private fun addRecentNestDict() {
        nestedDicts.add(true)
    }

    private fun removeRecentNestDict() {
        if (nestedDicts.isNotEmpty()) {
            nestedDicts.removeAt(nestedDicts.lastIndex)
        }
    }

    /**
     * Marks the top entry closed instead of removing it, so the enclosing parseLst can still see
     * it and pop it.
     */
    private fun closeRecentNestDict() {
        if (nestedDicts.isNotEmpty()) {
            nestedDicts[nestedDicts.lastIndex] = false
        }
    }

    /**
     * Only space, tab and newline count, so a carriage return is kept as text.
     */
    private fun whiteSpace(ch: Char): Boolean {
        return " \t\n".contains(ch)
    }

    /**
     * Finds the next ",", "}" or "]" after start, and only a comma moves the index past itself:
     * "}, x" at 0 gives 2, while "}]" at 0 gives 1.
     */
    private fun consume(start: Int): Int {
        val res = rawStr.findAnyOf(listOf(",", "}", "]"), start+1, false)

        return if (res != null) {
            if (res.second == ",") {
                res.first + 1
            } else { start + 1 }
        } else { start + 1 }
    }

    /**
     * Blank input yields an empty string; otherwise one quote is dropped from each end that has
     * one, and escapes are then expanded.
     */
    private fun stripQuotes(fullstrng: String): String {
        if (fullstrng.isNotEmpty() && fullstrng.isNotBlank()) {
            // strip front and back and then leading and trailing white spaces
            val s1 = fullstrng.trim().dropWhile { whiteSpace(it) }

            // skip a leading quote if it exists
            val start = when (s1[0] == '"') { true -> 1 else -> 0 }

            // remove back quotes if they exist
            val end = when (s1.last() == '"') { true -> 2 else -> 1 }
            // For "ab" in quotes, start is 1 and end is 2, so the slice 1..2 gives ab; for
            // unquoted ab it is 0..1.
            return mapEscapeChars(s1.slice(IntRange(start, s1.length - end)))
        } else { return "" }

    }

    /**
     * Walks the text once, turning a backslash plus the next character into one character and
     * dropping lone backslashes.
     */
    private fun mapEscapeChars(str: String): String {
        var lastChar: Char? = null
        val chMap = mapOf('n' to '\n', 't' to '\t', 'r' to '\r', 'b' to '\b', 'f' to '\u000C')
        val out = mutableListOf<Char?>()
        var hexLeft = 0

        for ((i, ch) in str.withIndex()) {
            if (hexLeft > 0) { hexLeft--; continue }
            when (lastChar) {
                '\\' -> {
                    // Clearing here stops an escaped backslash from escaping the character after
                    // it, so a doubled backslash yields one.
                    lastChar = null
                    val hex = if (ch == 'u') Regex("[0-9a-fA-F]{4}").matchAt(str, i + 1)?.value else null
                    if (hex != null) hexLeft = 4
                    // Precedence is hex code unit, then the n t r b f table, then the character
                    // itself, so \" and \/ yield " and /.
                    out.add(hex?.toInt(16)?.toChar() ?: chMap[ch] ?: ch)
                }
                else -> {
                    lastChar = ch
                    if (ch != '\\') {
                        out.add(ch)
                    }
                }
            }
        }
        return out.joinToString("")
    }

    /**
     * Converts a scalar's text to Int, then the null/false/true literals, then Long, then Double,
     * or else an unquoted string.
     */
    private fun toType(instrng: String): Any? {
        // trim surrounding white space, including leading tabs and newlines
        val strng = instrng.trim().dropWhile { whiteSpace(it) }

        val litVals = mapOf(
            "null" to null,
            "false" to false,
            "true" to true
        )
        // Int is tried first, so 42 stays Int, while 3000000000 overflows it and becomes Long, and
        // 1.5 becomes Double via BigDecimal.
        return when (strng.trim(' ').toIntOrNull()) {
            null -> {
                // Literals must be bare; a quoted true fails here and comes back from stripQuotes
                // as the string true.
                when (litVals.containsKey(strng)) {
                    true -> litVals[strng]
                    else -> strng.toLongOrNull() ?: strng.toBigDecimalOrNull()?.toDouble() ?: stripQuotes(strng)
                    }
            }
            else -> strng.trim(' ').toIntOrNull()
            }
    }

    /**
     * Stores one segment: the text before the first mark found for a quote or colon becomes the
     * key via stripQuotes, and the text after it becomes the value.
     */
    private fun MutableMap<String, Any?>.adder(adStr: String, obj: Any? = null) {
        val colon = iterMarks(adStr, listOf("\"", ":")).firstOrNull()?.first ?: adStr.length
        val adStrSafe = stripQuotes(adStr.take(colon))
        // A segment whose key strips to empty is dropped; a repeated key overwrites the earlier
        // value.
        if (adStrSafe != "") {
            // if we need to put it in raw if not put it "mutated" as the correct type
            when (obj) {
                // Without a prebuilt obj, the value is parsed from the text; a nested map or list
                // passed as obj is stored as is.
                null -> {
                    // A segment with no such mark gets a null value.
                    val o = when (colon < adStr.length) {
                            true -> toType(adStr.drop(colon + 1))
                            else -> null
                            }
                    this[adStrSafe] = o
                }
                else -> this[adStrSafe] = obj
            }
        }
    }

    /**
     * Skips leading space, tab and newline and at most one "{", so "  {x" returns 3.
     */
    private fun getStart(): Int {
        var count = 0
        while (count < rawStr.length && whiteSpace(rawStr[count])) { count++ }
        when (count < rawStr.length && rawStr[count] == '{') {
            true -> count++
            false -> {}
        }
        return count
    }

    /**
     * Updates all shared tracking state for one mark; a null mark changes nothing.
     */
    private fun checkDoubleBrackets(mark: Pair<Int, String>?) {
        val lastMarkFirst = lastMark.first
        // track bracket transitions so sublists and nested dicts can be parsed
        mark?.let {
            when {
                // for symbols we end up storing below
                symbols.isEmpty() || it.first > symbols.last().first -> symbols.add(it)
            }
            // Marks not past lastMark were already handled, so they trigger no transition twice.
            when (it.first > lastMarkFirst) {
                true -> {
                    when {
                        lastMark.second == "]" && it.second == "]" -> {
                            isDoubleBracketsEnd = true
                        }
                        // A dict opening straight after "[" is a list element, so it gets an open
                        // entry on the nested stack.
                        lastMark.second == "[" && it.second == "{" -> {
                            addRecentNestDict()
                        }
                        // Either ",}" here or "}]" below ends the open list-held dict, marking it
                        // closed for parseLst.
                        lastMark.second == "," && it.second == "}" && isNestDict() -> {
                            closeRecentNestDict()
                        }
                        lastMark.second == "}" && it.second == "]" && isNestDict() -> {
                            closeRecentNestDict()
                        }
                        // Positions must be adjacent, so "{ }" with a space does not raise
                        // isEmptyDict.
                        lastMark.second == "{" && it.second == "}" && lastMarkFirst + 1 == it.first -> {
                            isEmptyDict = true
                        }
                    }
                    lastMark = it
                    // the symbol recorded before the latest one
                    realLastMark = if (symbols.size > 1) {
                        symbols[symbols.lastIndex - 1]
                    } else {
                        symbols.last()
                    }
                }
                false -> {}
            }
        }
    }

    // a negative idxIn parses the rawStr from the front
    // any other value is assumed to be the first char after the relevant "{"
    fun parse(idxIn: Int = -1): Pair<Any, Int> {
        val specials = listOf("\"", "{", "}", ",", "[")
        val hold = mutableMapOf<String, Any?>()
        var idx = when { idxIn < 0 -> getStart() else -> idxIn }
        // A top-level "[" is handed to parseLst, whose list is never null, so the !! holds.
        if (idxIn < 0 && rawStr.getOrNull(idx) == '[') return parseLst(idx + 1).let { Pair(it.first!!, it.second) }

        // The label lets the nested when branches end this dict with break@outter.
        outter@ for (mark in iterMarks(rawStr, specials, idx)) {
            checkDoubleBrackets(mark)
            mark?.let {
                // A mark at or before idx was already reached by a nested call or consume; a later
                // mark closes a segment that starts at idx.
                when (it.first <= idx) {
                    true -> {
                        when {
                            // After "]]", a "}" at idx closes this dict and is consumed.
                            isDoubleBracketsEnd && it.first == idx && it.second == "}" -> {
                                idx = consume(it.first)  // next m
                                isDoubleBracketsEnd = false
                                break@outter
                            }
                    // A comma just before idx only clears the flag, because idx already sits past
                    // it.
                    isDoubleBracketsEnd && it.first + 1 == idx && it.second == "," -> isDoubleBracketsEnd = false  // no change to idx
                    // Leaves idx on the "}" of a list-held dict so the calling parseLst sees it;
                    // skipped when the previous symbol was "]" or "}" or the dict was empty.
                    it.first == idx && it.second == "}" && isNestDict() && realLastMark.second != "]" && !isEmptyDict && realLastMark.second != "}" -> { closeRecentNestDict(); break@outter } // no change to idx
                    // After "{}", any mark at idx ends the empty dict and is consumed.
                    isEmptyDict && it.first == idx -> {
                        idx = consume(it.first) // next m
                        isEmptyDict = false
                        break@outter }
                    // A plain "}" at idx is consumed along with any comma that follows it.
                    it.first == idx && it.second == "}" -> { idx = consume(it.first); break@outter} // next m
                        }
                    }
                    else -> {
                        when (it.second) {
                            "[" -> {
                                val res = parseLst(it.first + 1)
                                // The slice before "[" holds the key text, such as "k": , which
                                // names the nested list.
                                hold.adder(rawStr.slice(idx until it.first), res.first)
                                idx = res.second
                            }
                            "{" -> {
                                val res = parse(it.first + 1)
                                hold.adder(rawStr.slice(idx until it.first), res.first)
                                idx = res.second
                            }
                            "," -> when {
                                // After "]]" the list is already stored, so the comma only
                                // separates.
                                isDoubleBracketsEnd -> {
                                    isDoubleBracketsEnd = false
                                    idx = it.first + 1
                                }
                                else -> {
                                    // The slice holds one key: value pair.
                                    hold.adder(rawStr.slice(idx until it.first), null)
                                    idx = it.first + 1
                                }
                            }
                            "}" -> {
                                // Needs at least two characters before the brace: for {"a":1}, idx
                                // is 1 and "}" is at 6, so "a":1 goes to adder and idx becomes 7.
                                if (it.first - 1 > idx) {
                                    hold.adder(rawStr.slice(idx until it.first), null)
                                }
                                idx = consume(it.first); break@outter
                            }
                        }
                    }
                }
            }
        }
        // idx is where the caller resumes, past the brace and any comma after it.
        return Pair(hold, idx)
    }

    // skips values that are only newlines once spaces are trimmed
    fun MutableList<Any?>.adder(adStr: String, obj: Any? = null) {
        // Adds obj directly when given; otherwise text that is only newlines after trimming spaces
        // is dropped, and any other text, even blank text, goes through toType.
        when (obj) {
            null -> {
                val thing = adStr.trim(' ')
                when (thing.matches(Regex("""[\n]+"""))) {
                    true -> {}  // ie if it has after being trimmed, a bunch of \n wanna skip
                    else -> add(toType(adStr)) }
                }
            else -> add(obj)
        }
    }

    /**
     * Builds one list starting just after its "[", returning it with the index past the closing
     * "]" and any comma.
     */
    private fun parseLst(idxIn: Int = 1): Pair<Any?, Int> {
        val specials = listOf("\"", "{", "]", ",", "[")
        val lst: MutableList<Any?> = mutableListOf()
        var idx = idxIn

        // As in parse, each mark first updates the shared state.
        for (mark in iterMarks(rawStr, specials, idx)) {
            checkDoubleBrackets(mark)

            mark?.let {
                when (it.first <= idx) {
                    true -> {
                        when {
                            // A "[" exactly at idx opens a nested list where the previous element
                            // ended.
                            it.first == idx && it.second == "[" -> {
                                val res = parseLst(it.first + 1)
                                lst.adder(rawStr.slice(idx until it.first), res.first)
                                idx = res.second
                            }
                        }
                        when {
                            // After "]]", the mark at idx also closes this list.
                            isDoubleBracketsEnd && it.first == idx -> {
                                idx = consume(it.first) // next m
                                isDoubleBracketsEnd = false
                                break
                            }
                        // A closed list-held dict followed by "]" ends this list and pops the
                        // dict's stack entry.
                        isNestDictEnd() && it.first == idx && it.second == "]" -> {
                            idx = consume(it.first)  // next m
                            removeRecentNestDict()
                            break
                        }
                        else -> {
                            when {
                                // Steps past the mark left at idx by a closed dict and pops its
                                // entry, but keeps looping.
                                isNestDictEnd() && it.first == idx && it.second != "{" -> {
                                    idx = consume(it.first)  // next
                                    removeRecentNestDict()
                                }
                            }
                            when {
                                // we have met with a nested dict lets fully parse it and add it
                                it.first == idx && it.second == "{" -> {
                                    val res = parse(it.first + 1)
                                    lst.adder(rawStr.slice(idx .. it.first - 1), res.first)
                                    idx = res.second
                                }
                            }
                            when {
                                // "[]" closes at once.
                                rawStr[it.first - 1] == '[' && it.second == "]" && it.first == idx -> {
                                    idx = consume(it.first) // next m
                                    break
                                }
                                it.first == idx && it.second == "]" -> {
                                    idx = consume(it.first) // next m
                                    break
                                }
                            }
                        }
                        }
                    }
                    else -> {
                        when (it.second) {
                            "[" -> {
                                val res = parseLst(it.first + 1)
                                lst.adder(rawStr.slice(idx until it.first), res.first)
                                idx = res.second
                            }
                            "{" -> {
                                val res = parse(it.first + 1)
                                lst.adder(rawStr.slice(idx until it.first), res.first)

                                idx = res.second
                            }
                            "," -> when {
                                // After "}" the element was already added as a dict, so the comma
                                // only moves idx.
                                realLastMark.second != "}" -> {
                                    lst.adder(rawStr.slice(idx until it.first), null)
                                    idx = it.first + 1
                                }
                                else -> idx = it.first + 1
                            }
                            "]" -> {
                                when {
                                    // The inner list already used up its content, so this "]" only
                                    // ends the list.
                                    isDoubleBracketsEnd -> {
                                        idx = consume(it.first)
                                        isDoubleBracketsEnd = false
                                        break
                                    }
                                    isNestDictEnd() -> {
                                        val currentLast = rawStr.slice(idx until it.first).trim()
                                        when {
                                            // Leftover "}" or blank text means the last element
                                            // was the dict; any other text is the last element.
                                            currentLast == "}" || currentLast == "" -> {
                                                idx = consume(it.first)
                                                removeRecentNestDict()
                                            }
                                            else -> {
                                                lst.adder(rawStr.slice(idx until it.first), null)
                                                idx = consume(it.first)
                                            }
                                        }
                                        break
                                    }
                                    else -> {
                                        // Blank trailing text adds nothing, so "[1, ]" yields only
                                        // 1.
                                        val part = rawStr.slice(idx until it.first)
                                        when (part.isNotBlank()) {
                                            true -> lst.adder(part, null)
                                            false -> {}
                                        }

                                        idx = consume(it.first) // next m
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return Pair(lst, idx)
    }
}
