/*
 * Exercises the JSON reader and writer. Literal texts go to loads, instanceFromJson and Parser,
 * and the resulting nested maps, lists, strings, numbers, booleans and nulls are compared with
 * expected values. Maps go through Dumper and dumps, and the exact output text is compared. Two
 * shared helpers, assertNestedList_testData2 and assertListOfDict, hold one set of expectations
 * that several inputs must meet, so those inputs differ only in key order, line breaks and
 * spacing. Map and list equality calls equals on each element, so the expected values also fix
 * number types: small integers must come back as Int, large ones as Long, and fractions or
 * exponents as Double.
 */
package nz.drabera.objjson

import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * testParse, testJsonLoads and testDumps read the shared testData and testData2 values. Every
 * other test declares its input locally, shadowing testData where it reuses that name.
 */
class CommonTest {
    @Test
    fun testMarks() {
        // iterMarks gets these five specials and the start argument 1. The test only prints each
        // item it yields, so it fails only if iterMarks throws.
        val specials = listOf("\"", "{", "]", ",", "[")
        iterMarks("{ abc, def, { ght, mmn }}", specials, 1).forEach {
            println(it)
        }
    }

    @Test
    fun testParse() {
        // parse returns a pair. Its first element is the parsed value, which must be a map here.
        // Its second element is cast to Number at the end and must exceed 24.
        val res = Parser(testData).parse()
        println(res)
        val reshold = res.first
        if (reshold is Map<*, *>) {
            println("keys ${reshold.keys}")
            assertTrue(reshold.containsKey("abc"))
            // Kotlin's == on Any? calls equals, so the value must be a String holding a literal
            // double quote and a backslash.
            assertTrue(reshold["abc"] == "4\"a\\b")

            assertTrue(reshold.containsKey("lst"))
            val ls2 = reshold!!["lst2"]
            if (ls2 is List<*>) {
                // assertEquals compares with equals, so the element at index 1 must be the Int 2;
                // a Long 2 would not match.
                assertEquals(ls2[1], 2)
            } else {
                assertTrue(false)
            }

            assertTrue(reshold.containsKey("eg3"))
            val eg3 = reshold!!["eg3"]
            // fail returns Nothing, so when eg3 is not a map the lines below never run, and Kotlin
            // smart-casts eg3 to Map for the lookups.
            if (eg3 !is Map<*, *>) {
                fail("eg3 wrong type")
            }
            // The string value "null" must be kept as text, distinct from mmn, which must read as
            // null, and bool must be the Boolean true rather than a string.
            assertEquals("null", eg3["ght"])
            assertEquals(null, eg3["mmn"])
            assertEquals(true, eg3["bool"])
        } else {
            assertTrue(false)
        }

        assertTrue((res.second as Number).toInt() > 24)
    }

    @Test
    fun testLoads() {
        // The escaped Kotlin string gives the JSON text {"abc":2} with no spaces, and == needs the
        // value to equal the Int 2.
        val o = loads("{\"abc\":2}") as Map<*, *>
        assertTrue(o["abc"] == 2)
    }

    /**
     * Holds the expectations shared by testJsonLoads and testJsonLoads_DoubleCheck. The key-set
     * comparison ignores order, so the inputs may list the four keys in any order.
     */
    fun assertNestedList_testData2(res: Map<*, *>) {
        assertEquals(4, res.size)
        assertEquals(setOf("fmform", "subtitle", "title", "bp"), res.keys)

        val fmform = res!!["fmform"] as Map<*, *>
        val fmActionButtons = fmform!!["fmActionButtons"] as List<*>
        assertEquals(2, fmActionButtons.size)
        // The first button entry is a list of strings and the second a list of Ints, so nested
        // lists must keep their element types.
        assertEquals(listOf("a", "b"), fmActionButtons[0])
        assertEquals(listOf(1, 2), fmActionButtons[1])

        assertEquals("Member Cards", res!!["subtitle"])
        assertEquals("Examplico", res!!["title"])

        val bp = res!!["bp"] as Map<*, *>
        assertEquals(bp.size, 1)
        assertTrue("staticPrefix" in bp)
        assertEquals("/html/images/", bp["staticPrefix"])
    }

    @Test
    fun testJsonLoads() {
        val res = instanceFromJson(testData2) as Map<*, *>
        assertNestedList_testData2(res)
    }

    @Test
    fun testJsonLoads_DoubleCheck() {
        // Gives the shared helper an inline text whose keys come in a different order from the key
        // set it checks, with both nested button lists on one line and spaces around them.
        val testData3 = """
        {
            "subtitle": "Member Cards",
            "title": "Examplico",
            "bp":{
                "staticPrefix": "/html/images/"
            },
            "fmform":{"fmActionButtons": [ ["a","b"],[1,2] ]}
        }
        """
        val res = instanceFromJson(testData3) as Map<*, *>
        assertNestedList_testData2(res)
    }

    /**
     * Shared by the seven listOfDict cases. They place title before or after view, close the list
     * on its own line or right after the last object, start the first object on the bracket's line
     * or not, and break lines inside the objects or not.
     */
    fun assertListOfDict(res: Map<*, *>) {
        assertEquals(2, res.size)
        assertEquals(setOf("title", "view"), res.keys)

        val view = res["view"] as List<*>
        assertEquals(3, view.size)

        val viewItem1 = view[0] as Map<*, *>
        assertEquals(2, viewItem1.size)
        assertEquals("a b", viewItem1["A"])
        assertEquals(1, viewItem1["v"])

        val viewItem2 = view[1] as Map<*, *>
        assertEquals(2, viewItem2.size)
        // The leading space in " b" must survive, so whitespace inside quotes is kept.
        assertEquals(" b", viewItem2["B"])
        assertEquals(2, viewItem2["v"])

        val viewItem3 = view[2] as Map<*, *>
        assertEquals(2, viewItem3.size)
        assertEquals("c", viewItem3["C"])
        assertEquals(3, viewItem3["v"])

        assertEquals("test", res["title"])
    }

    @Test
    fun testJsonLoads_listOfDict_case1() {
        // title comes first, and the closing bracket of view sits on its own line before the
        // closing brace.
        val testData4 = """
        {
            "title": "test",
            "view": [
                { "A": "a b", "v": 1 },
                { "B": " b", "v": 2 },
                { "C": "c", "v": 3 }
            ]
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case2() {
        // view comes first, so a further key must be read after the list of objects closes.
        val testData4 = """
        {
            "view": [
                { "A": "a b", "v": 1 },
                { "B": " b", "v": 2 },
                { "C": "c", "v": 3 }
            ],
            "title": "test"
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case3() {
        // The closing bracket follows the last object's brace directly, and title comes after it.
        val testData4 = """
        {
            "view": [
                { "A": "a b", "v": 1 },
                { "B": " b", "v": 2 },
                { "C": "c", "v": 3 }],
            "title": "test"
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case4() {
        // The last object's brace and the list's bracket both close the final entry, directly
        // before the outer closing brace.
        val testData4 = """
        {
            "title": "test",
            "view": [
                { "A": "a b", "v": 1 },
                { "B": " b", "v": 2 },
                { "C": "c", "v": 3 }]
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case5() {
        // Each object spreads its two entries over separate lines, with title before view.
        val testData4 = """
        {
            "title": "test",
            "view": [
                {
                    "A": "a b",
                    "v": 1
                },
                {
                    "B": " b",
                    "v": 2
                },
                {
                    "C": "c",
                    "v": 3
                }
            ]
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case6() {
        // Multi-line objects again, this time with title after the list.
        val testData4 = """
        {
            "view": [
                {
                    "A": "a b",
                    "v": 1
                },
                {
                    "B": " b",
                    "v": 2
                },
                {
                    "C": "c",
                    "v": 3
                }
            ],
            "title": "test"
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_listOfDict_case7() {
        // The first object starts right after the opening bracket, and the last one closes the
        // list with no space.
        val testData4 = """
        {
            "view": [{ "A": "a b", "v": 1 },
                { "B": " b", "v": 2 },
                { "C": "c", "v": 3 }],
            "title": "test"
        }
        """
        val res = instanceFromJson(testData4) as Map<*, *>

        assertListOfDict(res)
    }

    @Test
    fun testJsonLoads_dictInDict() {
        val testData4 = """
        {
            "fields": {
                "postID": "testField",
                "fmt": {
                    "max": 16,
                    "postPrefix": "field"
                }
            },
            "title": "test"
        }
        """
        // fields holds a map whose fmt entry is itself a map, so two maps must close and the outer
        // map must still pick up title.
        val res = instanceFromJson(testData4) as Map<*, *>

        assertMap(res, 2, setOf("title", "fields"))
        assertMap(res["fields"], 2, setOf("postID", "fmt"))

        val view = res["fields"] as Map<*, *>
        // max must come back as the Int 16 for the expected entries to match.
        assertMap(view["fmt"], 2, setOf("max", "postPrefix"), mapOf("max" to 16, "postPrefix" to "field"))
    }

    @Test
    fun testJsonLoads_LoadMap_After_NestedList() {
        // bp follows a map whose last value is a list holding a list, so the parser must return to
        // the outer map after two brackets and a brace close.
        val testData = """
        {
            "fmform": {
                "fmActionButtons": [
                    ["Update", "Save", "1"]
                ]
            },
            "bp": {
                "title": "Cards",
                "localStyles": ""
            }
        }
        """
        val res = instanceFromJson(testData) as Map<*, *>

        assertMap(res, 2, setOf("fmform", "bp"))
        val bp = res["bp"] as Map<*, *>
        // localStyles holds an empty string, which must load as "".
        assertMap(bp, 2, setOf("title", "localStyles"), mapOf("title" to "Cards", "localStyles" to ""))
    }

    @Test
    fun testJsonLoads_LoadList_After_NestedList() {
        // Same shape, but the value after the nested list is a plain list of Ints.
        val testData = """
        {
            "fmform": {
                "fmActionButtons": [
                    ["Update", "Save", "1"]
                ]
            },
            "bp": [1,2,3]
        }
        """
        val res = instanceFromJson(testData)

        assertMap(res, 2, setOf("fmform", "bp"))
        assertList((res as Map<*, *>)["bp"], 3, listOf(1, 2, 3))
    }

    @Test
    fun testJsonLoads_realData_case1() {
        // Dense one-line data with many nested lists and maps. The id value contains a colon
        // inside its quotes, which must not split it into a key and a value.
        val testData = """
    {"fmform": {"recLinks": ["member3"], "fmActionButtons": [["Update", "Save", ""]]}, "view": {"viewName": "MemberView", "idx": 0, "data": [{"id": "_ObjectId:57038330fead63072498287d", "sqlid": 8, "priorRequests": ["make it quick", "no2"], "priorPickUps": ["a salts order"], "cards": [{"key": {"sqlid": 98}, "flags": "C", "label": "card2"}], "stores": [{"key": {"sqlid": 3}, "status": "C"}, {"key": {"sqlid": 4}, "status": "C"}], "locations": [{"key": {"sqlid": 1}, "status": ""}, {"key": {"sqlid": 3}, "status": ""}]}]}}
        """
        val res = instanceFromJson(testData) as Map<*, *>
        assertMap(res, 2, setOf("fmform", "view"))
        val fmform = res["fmform"] as Map<*, *>
        val recLinks = fmform["recLinks"]
        assertList(recLinks, 1, listOf("member3"))
        assertList(fmform["fmActionButtons"], 1, listOf(listOf("Update", "Save", "")))

        val view = res["view"] as Map<*, *>
        // view holds viewName, idx and data, hence 3. Its single data object holds id, sqlid,
        // priorRequests, priorPickUps, cards, stores and locations, hence 7.
        assertMap(view, 3)
        assertEquals("MemberView", view["viewName"])
        assertEquals(0, view["idx"])
        assertList(view["data"], 1)
        assertMap((view["data"] as List<*>)[0], 7)
    }

    @Test
    fun testJsonLoads_realData_case2() {
        // The same record without the top-level id and sqlid, using distinct flag and status
        // letters so each nested object can be told apart.
        val testData = """
     {"view": {"data": [{"priorRequests": ["make it quick", "no2"], "priorPickUps": ["a salts order"], "cards": [{"key": {"sqlid": 0}, "flags": "A", "label": "card2"}], "stores": [{"key": {"sqlid": 1}, "status": "B"}, {"key": {"sqlid": 2}, "status": "C"}], "locations": [{"key": {"sqlid": 3}, "status": "D"}, {"key": {"sqlid": 4}, "status": "E"}]}]}}
        """
        val res = instanceFromJson(testData) as Map<*, *>
        assertEquals(1, res.size)
        assertEquals(setOf("view"), res.keys)

        val view = res["view"] as Map<*, *>
        val dataItem = (view["data"] as List<*>)[0] as Map<*, *>

        assertMap(dataItem, 5, setOf("priorRequests", "priorPickUps", "cards", "stores", "locations"))
        assertList(dataItem["priorRequests"], 2, listOf("make it quick", "no2"))
        assertList(dataItem["priorPickUps"], 1, listOf("a salts order"))
        assertList(dataItem["cards"], 1)
        // The expected value nests mapOf("sqlid" to 0) under key, and map equality compares
        // entries, not implementation classes.
        assertMap(
            (dataItem["cards"] as List<*>)[0],
            3,
            setOf("key", "flags", "label"),
            mapOf("key" to mapOf("sqlid" to 0), "flags" to "A", "label" to "card2")
        )
        assertList(dataItem["stores"], 2)
        assertMap(
            (dataItem["stores"] as List<*>)[0],
            2,
            setOf("key", "status"),
            mapOf("key" to mapOf("sqlid" to 1), "status" to "B")
        )
        assertList(dataItem["locations"], 2)
        assertMap(
            (dataItem["locations"] as List<*>)[0],
            2,
            setOf("key", "status"),
            mapOf("key" to mapOf("sqlid" to 3), "status" to "D")
        )
    }

    @Test
    fun test_realData_case3() {
        // cases and misc are empty objects. They must load as empty maps, which equal
        // mapOf<String, Any>() because map equality ignores type arguments.
        val testData = """
     {"locations": {"idx": 0, "cases": {}, "hint": "", "label": "locations", "misc": {}, "name": "locations"}}
        """

        val res = instanceFromJson(testData) as Map<*, *>

        assertMap(res, 1)
        val o1 = res["locations"]
        assertMap(o1, 6, setOf("idx", "cases", "hint", "label", "misc", "name"), mapOf("idx" to 0, "cases" to mapOf<String, Any>(), "hint" to "", "label" to "locations", "misc" to mapOf<String, Any>(), "name" to "locations"))
    }

    @Test
    fun test_realData_case4() {
        // misc is an empty object placed between a map of string lists and a plain string entry.
        val testData = """
     {"fmt": {"values": ["e", "c"], "names": ["European", "Chinese"]}, "misc": {}, "postPrefix": "field"}
        """

        val res = instanceFromJson(testData)

        assertMap(res, 3, setOf("fmt", "misc", "postPrefix"))
        assertMap((res as Map<*, *>)["fmt"], 2, setOf("values", "names"), mapOf<String, Any>("values" to listOf("e", "c"), "names" to listOf("European", "Chinese")))
    }

    @Test
    fun test_realData_case5() {
        // Each list element is a one-entry map, and the key None is an ordinary string key. dob
        // must still be read after the closing brace of plan.
        val testData = """
     {"plan": {"items": [{"None": 0}, {"Budget": 1}, {"Business": 2}, {"Trial": 3}]}, "dob":"name"}
        """

        val res = instanceFromJson(testData)

        assertMap(res, 2, setOf("plan", "dob"), mapOf("dob" to "name"))
        assertMap((res as Map<*, *>)["plan"], 1)
        val o = res["plan"] as Map<*, *>
        val items = o["items"]
        assertList(items, 4, listOf(mapOf("None" to 0), mapOf("Budget" to 1), mapOf("Business" to 2), mapOf("Trial" to 3)))
    }

    @Test
    fun test_realData_case6() {
        // The lists spread over several lines, with no space between each colon and its opening
        // bracket.
        val testData = """
        {
            "data": [
                {
                    "priorRequests":[
                        "make it quick",
                        "no2"
                    ],
                    "priorPickUps":[
                        "a salts order"
                    ]
                }
            ]
        }
        """

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("data"))
        val dataItem = (res as Map<*, *>)["data"] as List<*>
        assertMap(dataItem[0], 2, setOf("priorRequests", "priorPickUps"), mapOf("priorRequests" to listOf("make it quick", "no2"), "priorPickUps" to listOf("a salts order")))
    }

    @Test
    fun testJsonData_add_space_when_nested_dict_end() {
        // A space sits between the last object's closing brace and the list's closing bracket, and
        // another key follows after it.
        val testData =
            """
     {"plan": {"a": [{"A": 1}, {"B": 2} ]}, "b":"name"}
        """

        val res = instanceFromJson(testData)

        assertMap(res, 2, setOf("plan", "b"), mapOf("b" to "name"))
        assertMap((res as Map<*, *>)["plan"], 1)
        val o = res["plan"] as Map<*, *>
        val items = o["a"]
        assertList(items, 2, listOf(mapOf("A" to 1), mapOf("B" to 2)))
    }

    @Test
    fun testJsonData_escape() {
        // A raw Kotlin string keeps the backslash, so the JSON text holds an escaped quote. The
        // expected normal string is a, a quote, then b.
        val testData =
            """{"plan": "a\"b"}"""

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("plan"), mapOf("plan" to "a\"b"))
    }

    @Test
    fun testJsonData_escapesNumbersAndColonKeys() {
        val testData = """{"a:b": "c:d", "t": "x\ty\u00e9\\", "f": 1.5, "e": -2e3, "big": 5000000000, "s": "1.5"}"""

        val res = loads(testData)

        assertEquals(mapOf("a:b" to "c:d", "t" to "x\ty\u00e9\\", "f" to 1.5, "e" to -2000.0, "big" to 5000000000L, "s" to "1.5"), res)
    }

    // lists parse the same whatever their spacing: compact, spaced, or the root of the text
    @Test
    fun testJsonData_listsInLists() {
        val cases = mapOf(
            """{"a":[1,[2]]}""" to mapOf("a" to listOf(1, listOf(2))),
            """{"a": [[], 1]}""" to mapOf("a" to listOf(listOf<Any>(), 1)),
            """{"a":[1,{"b":2}]}""" to mapOf("a" to listOf(1, mapOf("b" to 2))),
            """{"a":[{"b":1,"c":2},{}]}""" to mapOf("a" to listOf(mapOf("b" to 1, "c" to 2), mapOf<Any, Any>())),
            """{"a": [[[1]], 3]}""" to mapOf("a" to listOf(listOf(listOf(1)), 3)),
            """{"a": [[[1] ], 3]}""" to mapOf("a" to listOf(listOf(listOf(1)), 3)),
            """{"a": [{"b": 1, "c": 2}, ""]}""" to mapOf("a" to listOf(mapOf("b" to 1, "c" to 2), "")),
            """[1, {"a": [2]}]""" to listOf(1, mapOf("a" to listOf(2)))
        )
        // The third argument is the failure message, so a failing case reports its own input text.
        cases.forEach { (testData, expected) -> assertEquals(expected, loads(testData), testData) }
    }

    @Test
    fun testJsonData_case7() {
        // The empty list comes first in the object and is followed by two string entries.
        val testData = """
            {"links": [{"entries": [], "label": "Profiles", "pageName": "Profiles"}]}
            """

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("links"))
        val item = (res as Map<*, *>)["links"]
        assertList(item, 1)
        val insideMap = (item as List<*>)[0] as Map<*, *>
        assertMap(insideMap, 3, setOf("entries", "label", "pageName"))
        val entries = insideMap["entries"]
        assertList(entries, 0, listOf())
        assertEquals(insideMap["label"], "Profiles")
        assertEquals(insideMap["pageName"], "Profiles")
    }

    @Test
    fun testJsonData_case8() {
        // links holds two objects, the first with an empty list. The entry strings contain spaces,
        // a hyphen, an exclamation mark and parentheses. fmform follows with a list whose last
        // item is an empty string.
        val testData = """
{"links": [{"entries": [], "pageName": "Profiles"}, {"entries": ["the 1st one - use at yourperil!", "Testing Store (no opad)", "Cafe Example"], "pageName": "Stores"}], "fmform": {"recLinks": ["member3"], "fmActionButtons": [["Update", "Save", ""]]}}
"""

        val res = instanceFromJson(testData)

        assertMap(res, 2, setOf("links", "fmform"))

        val links = (res as Map<*, *>)["links"]
        assertList(links, 2)
        // The is check smart-casts links to List so it can be indexed below.
        if (links is List<*>) {
            val item1 = links[0] as Map<*, *>
            assertEquals(item1["entries"], listOf<Any>())
            assertEquals(item1["pageName"], "Profiles")

            val item2 = links[1] as Map<*, *>
            assertEquals(item2["entries"], listOf("the 1st one - use at yourperil!", "Testing Store (no opad)", "Cafe Example"))
            assertEquals(item2["pageName"], "Stores")
        }

        val fmform = res!!["fmform"]
        assertMap(
            fmform,
            2,
            setOf("recLinks", "fmActionButtons"),
            mapOf("recLinks" to listOf("member3"), "fmActionButtons" to listOf(listOf("Update", "Save", "")))
        )
    }

    @Test
    fun testJsonData_case9() {
        // Empty and filled en lists alternate, and each object has its own second key, so every
        // object must receive only its own entries.
        val testData = """
{"links": [{"en": [], "l1": "a"}, {"en": [], "l2": "b"}, {"en": ["c", "d"], "l3": "e"}, {"en": ["f", "g"], "l4": "h"}], "fmform": "test"}
"""

        val res = instanceFromJson(testData)

        assertMap(res, 2, setOf("links", "fmform"))

        val links = (res as Map<*, *>)["links"]
        assertList(links, 4)
        if (links is List<*>) {
            val item1 = links[0] as Map<*, *>
            assertEquals(item1["en"], listOf<String>())
            assertEquals(item1["l1"], "a")

            val item2 = links[1] as Map<*, *>
            assertEquals(item2["en"], listOf<String>())
            assertEquals(item2["l2"], "b")

            val item3 = links[2] as Map<*, *>
            assertEquals(item3["en"], listOf("c", "d"))
            assertEquals(item3["l3"], "e")

            val item4 = links[3] as Map<*, *>
            assertEquals(item4["en"], listOf("f", "g"))
            assertEquals(item4["l4"], "h")
        }

        val fmform = (res as Map<*, *>)["fmform"]
        assertEquals("test", fmform)
    }

    @Test
    fun testJsonData_case10() {
        // The empty array spans a blank line, so whitespace alone between the brackets must give
        // an empty list.
        val testData = """
           {
                "embedded":[

                ]
           }
        """

        val res = instanceFromJson(testData) as Map<*, *>

        val emb = res["embedded"] as List<*>
        assertList(emb, 0)
    }

    @Test
    fun testJsonData_case11() {
        // Empty lists sit inside maps inside a list inside a map inside a list, so five closers
        // follow the last empty list in a row.
        val testData = """
{"side_nav": [{"i1": [{"i2": []}, {"i3": []}]}]}
        """

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("side_nav"))

        val listValue = (res as Map<*, *>)["side_nav"]
        assertList(listValue, 1)
        val i1 = (listValue as List<*>)[0]
        assertMap(i1, 1, setOf("i1"))
        val i1Value = (i1 as Map<*, *>)["i1"]
        assertList(i1Value, 2)
        // A cast used as a statement throws if i1Value is not a list; otherwise it smart-casts
        // i1Value, so the indexing below compiles.
        i1Value as List<*>
        val i2 = i1Value[0]
        assertMap(i2, 1, setOf("i2"))
        assertEquals((i2 as Map<*, *>)["i2"], listOf<Any>())

        val i3 = i1Value[1]
        assertMap(i3, 1, setOf("i3"))
        assertEquals((i3 as Map<*, *>)["i3"], listOf<Any>())
    }

    @Test
    fun testJsonData_case11_to_ensure() {
        // Adds a further level: i3 holds a list of maps whose values are empty lists.
        val testData = """
{"side_nav": [{"i1": [{"i2": []}, {"i3": [{"i4": []}, {"i5": []}]}]}]}
        """

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("side_nav"))

        val listValue = (res as Map<*, *>)["side_nav"]
        assertList(listValue, 1)
        val i1 = (listValue as List<*>)[0]
        assertMap(i1, 1, setOf("i1"))
        val i1Value = (i1 as Map<*, *>)["i1"]
        assertList(i1Value, 2, listOf(mapOf("i2" to listOf<Any>()), mapOf("i3" to listOf(mapOf("i4" to listOf<Any>()), mapOf("i5" to listOf<Any>())))))
    }

    @Test
    fun testJsonData_case12() {
        // An empty object is followed by another entry in the same map, so reading must resume
        // after {} without losing h.
        val testData = """{"x": [{"g": {}, "h": "H"}]}"""

        val res = instanceFromJson(testData)

        assertMap(res, 1, setOf("x"))

        val data = (res as Map<*, *>)["x"]
        assertList(data, 1, listOf(mapOf("g" to mapOf<Any, Any?>(), "h" to "H")))
    }

    @Test
    fun testJsonData_case_empty_dict() {
        // The second items map has the key "1", which must stay a String key for the expected map
        // to match.
        val testData = """{"favourites": [{"items": {}}, {"items": {"1": {"sz": ""}}}]}"""
        val res = instanceFromJson(testData)
        println(res)
        val favList = (res as Map<*, *>)["favourites"] as List<*>
        assertList(
            favList,
            2,
            listOf(
                mapOf("items" to mapOf<Any, Any?>()),
                mapOf("items" to mapOf("1" to mapOf("sz" to "")))
            )
        )
    }

    @Test
    fun testJsonData_complex_nestDict() {
        // trimIndent strips the common indentation. Two nested maps close after the empty list,
        // and e belongs to the same object as b.
        val testData = """
            {"a": [{"b": {"c": {"d": []}}, "e": 2}]}
            """.trimIndent()

        val res = instanceFromJson(testData)
        println(res)
        assertMap(
            res,
            1,
            setOf("a"),
            mapOf<Any, Any?>("a" to listOf(mapOf("b" to mapOf("c" to mapOf("d" to listOf<Any?>())), "e" to 2)))
        )
    }

    @Test
    fun testJsonData_complex_nestDict1() {
        // The options list is followed by a comma before the closing brace, and the test still
        // expects the text to load with the first num list holding the Int 2.
        val testData = """
            {
              "ordItems": [
                {
                  "options": [
                    {
                      "num": [
                        2
                      ]
                    },
                    {
                      "num": [
                        0,
                        2
                      ]
                    }
                  ],
                }
              ]
            }
            """.trimIndent()

        val res = instanceFromJson(testData) as Map<*, *>

        val o = res["ordItems"] as List<*>
        val o1 = o[0] as Map<*, *>
        val o2 = o1["options"] as List<*>
        val o3 = o2[0] as Map<*, *>
        val firstNum = o3["num"] as List<*>

        assertEquals(2, firstNum[0])
    }

    @Test
    fun testDumps() {
        // Parses the shared testData and dumps it again. The check needs keys written with a colon
        // and one space, and the lst list starting with 1 right after its bracket.
        val res = Parser(testData).parse().first
        val end = Dumper(res).dumps()

        assertTrue("\"lst\": [1" in end)
    }

    @Test
    fun testDumps_case1() {
        // mapOf keeps insertion order, so the dumped entries must follow name, age, work,
        // separated by a comma and a space, with the empty list written as [].
        val testData = mapOf(
            "name" to "albert",
            "age" to 26,
            "work" to listOf<Any>()
        )

        val res = Dumper(testData).dumps()
        assertEquals("""{"name": "albert", "age": 26, "work": []}""", res)
    }

    @Test
    fun testDumps_case2_boolean() {
        val testData = mapOf("isTrue" to true, "isFalse" to false)
        // Booleans must be written bare, not quoted.
        val res = Dumper(testData).dumps()
        assertEquals("""{"isTrue": true, "isFalse": false}""", res)
    }

    // an empty map must be dumped as {}
    @Test
    fun testDumps_case3_Map() {
        val testData = mapOf("products" to mapOf<Any, Any>())
        val res = Dumper(testData).dumps()
        assertEquals("""{"products": {}}""", res)
    }

    @Test
    fun testDumps_case4_RawStr() {
        // RawStr content must appear verbatim and unquoted, so the dumped value reads as a list.
        assertEquals("""{"raw": [1, 2]}""", dumps(mapOf("raw" to RawStr("[1, 2]"))))
    }

    @Test
    fun testDumps_case5_escapesAndNumbers() {
        // The normal string holds a backslash, newline, tab and quote, and the raw expected text
        // shows each as its JSON escape. Loading the output must give back an equal map, so
        // 5000000000 must return as a Long and 1.5 as a Double.
        val testData = mapOf("s" to "a\\b\n\t\"c", "l" to 5000000000L, "d" to 1.5)

        val res = dumps(testData)

        assertEquals("""{"s": "a\\b\n\t\"c", "l": 5000000000, "d": 1.5}""", res)
        assertEquals(testData, loads(res))
    }

    @Test
    fun emptyList_should_be_empty_list() {
        // An extra closing brace follows the root object, and the test still expects a map whose a
        // entry is an empty list despite the spaces between the brackets.
        val data = "{ \"a\": [ ] } }"
        val res = instanceFromJson(data) as Map<*, *>
        val o = res["a"]
        assertEquals(0, (o as List<*>).size)
    }

    @Test
    fun dump_empty_list() {
        val data = mapOf("a" to listOf<Any>())
        val res = Dumper(data).dumps()
        // The escaped Kotlin string is {"a": []}, the same layout testDumps_case1 expects for an
        // empty list.
        assertEquals("{\"a\": []}", res)
    }
}
