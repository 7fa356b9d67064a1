/*
 * Exercises the package's JSON-style reader and writer with JUnit tests. Most tests hand a text to
 * instanceFromJson (or loads, or Parser.parse) and walk the nested Map and List values that come
 * back, checking sizes, exact key sets and leaf values. The helpers assertNestedList_testData2 and
 * assertListOfDict hold one expectation that several inputs must all meet, so the same structure
 * written with different whitespace, key order and bracket placement has to decode to equal
 * results. Numbers are expected back as Int, true as Boolean and empty brackets as empty
 * collections. The last two tests run the other way and check the text Dumper produces.
 */
package nz.drabera.objjson

import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail

class TestAll {
    @Test
    fun testMarks() {
        val specials = listOf("\"", "{", "]", ",", "[")
        for (p in iterMarks("{ abc, def, { ght, mmn }}", specials, 1)) {
            println(p)
        }
    }

    @Test
    fun testParse() {
        // parse() returns a pair: first is the decoded value, and second must be a Number, since
        // it is cast and compared at the end of this test.
        val res = Parser(testData).parse()
        println(res)
        val reshold = res.first
        // Any non-map result fails through the else branch rather than a cast exception.
        if (reshold is Map<*, *>) {
            println("keys " + reshold.keys)
            assertTrue(reshold.containsKey("abc"))
            // The Kotlin literal is the five characters 4, quote, a, backslash, b, so the parsed
            // value must keep both the quote and the backslash as plain characters.
            assertTrue(reshold["abc"] == "4\"a\\b")
            assertTrue(reshold.containsKey("lst"))
            val ls2 = reshold["lst2"]
            if (ls2 is List<*>) {
                // The expected value is the Int 2; a Long or Double 2 would not be equal, so list
                // numbers must decode to Int.
                assertEquals(ls2[1], 2)
            } else {
                assertTrue(false)
            }
            assertTrue(reshold.containsKey("eg3"))
            val eg3 = reshold["eg3"]
            // fail returns Nothing, so after this check eg3 is smart-cast to Map and can be
            // indexed below.
            if (eg3 !is Map<*, *>) {
                fail("eg3 wrong type")
            }
            // A quoted null must stay the four-letter string, not become Kotlin null.
            assertEquals("null", eg3["ght"])
            // Passes whether mmn is absent or maps to null; Map get returns null in both cases.
            assertEquals(null, eg3["mmn"])
            assertEquals(true, eg3["bool"])
        } else {
            assertTrue(false)
        }
        // The second pair element must exceed 24 once converted to Int.
        assertTrue((res.second as Number).toInt() > 24)
    }

    @Test
    fun testLoads() {
        // The input has no spaces around the colon, so the compact form must decode too.
        val o = loads("{\"abc\":2}")
        val res = o as Map<*, *>
        // Uses == rather than an assert on type, so the value must be the Int 2 for boxed equality
        // to hold.
        assertTrue(res["abc"] == 2)
    }

    /**
     * Checks an exact key set, so any extra or missing top-level key fails, not just wrong values.
     */
    fun assertNestedList_testData2(res: Map<*, *>) {
        assertEquals(4, res.size)
        assertEquals(setOf("fmform", "subtitle", "title", "bp"), res.keys)
        val fmform = res["fmform"] as Map<*, *>
        val fmActionButtons = fmform["fmActionButtons"] as List<*>
        assertEquals(2, fmActionButtons.size)
        // List equality compares element by element, so the inner lists must be the strings a and
        // b and the Ints 1 and 2, in that order.
        assertEquals(listOf("a", "b"), fmActionButtons[0])
        assertEquals(listOf(1, 2), fmActionButtons[1])

        assertEquals("Member Cards", res["subtitle"])
        assertEquals("Examplico", res["title"])
        val bp = res["bp"] as Map<*, *>
        // bp must hold exactly one key, so nothing after the nested map may leak into it.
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
        // Spreads the objects over several lines and puts the nested list last; the shared helper
        // requires the same result as testData2.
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
     * Shared by the listOfDict cases, which differ only in layout, so each must yield a title
     * string and a three-item list of two-key maps.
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
        // The leading space sits inside the quotes, so whitespace inside strings must survive
        // while whitespace between tokens is dropped.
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
        // Title comes first and each list item sits on its own line, with the closing bracket
        // alone on a line.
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
        // View comes first, so the list's closing bracket is followed by a comma and another key.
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
        // The closing bracket follows the last object on the same line, giving "}]," before the
        // next key.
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
        // Like the case before, but view is the last key, so "}]" is followed directly by the
        // outer closing brace.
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
        // Every list item is spread over several lines, so braces and values sit on separate lines
        // from their neighbours.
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
        // Same multi-line items as case5, but with view first, so the list end is followed by a
        // comma and title.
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
        // The first object starts on the same line as the opening bracket.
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
        // A map two levels deep, holding a number and a string, followed by a sibling key at the
        // top level.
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
        val res = instanceFromJson(testData4) as Map<*, *>
        assertMap(res, expectedSize = 2, expectedKeys = setOf("title", "fields"))
        assertMap(res["fields"], expectedSize = 2, expectedKeys = setOf("postID", "fmt"))
        val view = res["fields"] as Map<*, *>
        // The innermost map must hold the Int 16 and the string field, checked by value through
        // expectedData.
        assertMap(view["fmt"], expectedSize = 2, expectedKeys = setOf("max", "postPrefix"),
                expectedData = mapOf("max" to 16, "postPrefix" to "field"))
    }

    @Test
    fun testJsonLoads_LoadMap_After_NestedList() {
        // A map following a nested list, with an empty string as its last value; the empty value
        // must come back as an empty string and the key count must stay at two.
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
        assertMap(res, expectedSize = 2, expectedKeys = setOf("fmform", "bp"))
        val bp = res["bp"] as Map<*, *>
        assertMap(bp, expectedSize = 2, expectedKeys = setOf("title", "localStyles"),
                expectedData = mapOf("title" to "Cards", "localStyles" to ""))
    }

    @Test
    fun testJsonLoads_LoadList_After_NestedList() {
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
        // The result is left untyped so assertMap checks it before the cast below.
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 2, expectedKeys = setOf("fmform", "bp"))
        val map = res as Map<*, *>
        // The list after the nested list must hold exactly the Ints 1, 2 and 3.
        assertList(map["bp"], expectedSize = 3, expectedData = listOf(1,2,3))
    }

    @Test
    fun testJsonLoads_realData_case1() {
        // A single-line payload where one quoted value contains a colon, so splitting keys from
        // values must respect quotes.
        val testData = """
    {"fmform": {"recLinks": ["user3"], "fmActionButtons": [["Update", "Save", ""]]}, "view": {"viewName": "MemberView", "idx": 0, "data": [{"id": "_ObjectId:57038330fead63072498287d", "sqlid": 8, "priorRequests": ["make it quick", "no2"], "priorPickUps": ["a salts order"], "cards": [{"key": {"sqlid": 98}, "flags": "C", "label": "card2"}], "stores": [{"key": {"sqlid": 3}, "status": "C"}, {"key": {"sqlid": 4}, "status": "C"}], "locations": [{"key": {"sqlid": 1}, "status": ""}, {"key": {"sqlid": 3}, "status": ""}]}]}}
        """
        val res = instanceFromJson(testData) as Map<*, *>
        assertMap(res, expectedSize = 2, expectedKeys = setOf("fmform", "view"))
        val fmform = res["fmform"] as Map<*, *>
        val recLinks = fmform["recLinks"]
        assertList(recLinks, expectedSize = 1, expectedData = listOf("user3"))
        assertList(fmform["fmActionButtons"], expectedSize = 1, expectedData = listOf(listOf("Update", "Save", "")))
        val view = res["view"] as Map<*, *>
        // view holds viewName, idx and data, so three keys.
        assertMap(view, expectedSize = 3)
        assertEquals("MemberView", view["viewName"])
        assertEquals(0, view["idx"])
        assertList(view["data"], expectedSize = 1)
        val data = view["data"] as List<*>
        // The one data item has seven keys: id, sqlid, priorRequests, priorPickUps, cards, stores
        // and locations.
        assertMap(data[0], 7)
    }

    @Test
    fun testJsonLoads_realData_case2() {
        val testData = """
     {"view": {"data": [{"priorRequests": ["make it quick", "no2"], "priorPickUps": ["a salts order"], "cards": [{"key": {"sqlid": 0}, "flags": "A", "label": "card2"}], "stores": [{"key": {"sqlid": 1}, "status": "B"}, {"key": {"sqlid": 2}, "status": "C"}], "locations": [{"key": {"sqlid": 3}, "status": "D"}, {"key": {"sqlid": 4}, "status": "E"}]}]}}
        """
        val res = instanceFromJson(testData) as Map<*, *>
        assertEquals(1, res.size)
        assertEquals(setOf("view"), res.keys)
        val view = res["view"] as Map<*, *>
        val o2 = view["data"] as List<*>
        val dataItem = o2[0] as Map<*, *>
        assertMap(dataItem, expectedSize = 5, expectedKeys = setOf("priorRequests", "priorPickUps", "cards", "stores", "locations"))
        assertList(dataItem["priorRequests"], expectedSize = 2, expectedData = listOf("make it quick", "no2"))
        assertList(dataItem["priorPickUps"], expectedSize = 1, expectedData = listOf("a salts order"))
        assertList(dataItem["cards"], expectedSize = 1)
        val cards = dataItem["cards"] as List<*>
        // Nested expected maps compare by contents through Map equality, so the decoded inner map
        // may be any Map type.
        assertMap(cards[0], expectedSize = 3, expectedKeys = setOf("key", "flags", "label"),
                expectedData = mapOf("key" to mapOf("sqlid" to 0), "flags" to "A", "label" to "card2"))
        assertList(dataItem["stores"], expectedSize = 2)
        val stores = dataItem["stores"] as List<*>
        // Only the first element of stores and of locations is checked by value; the second is
        // covered by the size check.
        assertMap(stores[0], expectedSize = 2, expectedKeys = setOf("key", "status"),
                expectedData = mapOf("key" to mapOf("sqlid" to 1), "status" to "B"))
        assertList(dataItem["locations"], expectedSize = 2)
        val locations = dataItem["locations"] as List<*>
        assertMap(locations[0], expectedSize = 2, expectedKeys = setOf("key", "status"),
                expectedData = mapOf("key" to mapOf("sqlid" to 3), "status" to "D"))
    }

    @Test
    fun test_realData_case3() {
        val testData = """
     {"locations": {"idx": 0, "cases": {}, "hint": "", "label": "locations", "misc": {}, "name": "locations"}}
        """
        val res = instanceFromJson(testData) as Map<*, *>
        assertMap(res, expectedSize = 1)
        val o1 = res["locations"]
        val set = setOf("idx", "cases", "hint", "label", "misc", "name")
        // Empty maps are equal regardless of type parameters, so mapOf<Any, Any>() matches a
        // decoded empty object.
        val map = mapOf("idx" to 0, "cases" to mapOf<Any, Any>(), "hint" to "", "label" to "locations", "misc" to mapOf<Any, Any>(), "name" to "locations")
        assertMap(o1, expectedSize = 6, expectedKeys = set,  expectedData = map)
    }

    @Test
    fun test_realData_case4() {
        val testData = """
     {"fmt": {"values": ["e", "c"], "names": ["European", "Chinese"]}, "misc": {}, "postPrefix": "field"}
        """
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 3, expectedKeys = setOf("fmt", "misc", "postPrefix"))
        val map = res as Map<*, *>
        assertMap(map["fmt"], expectedSize = 2, expectedKeys = setOf("values", "names"),
            expectedData = mapOf("values" to listOf("e", "c"), "names" to listOf("European", "Chinese")))
    }

    @Test
    fun test_realData_case5() {
        // A list of single-key maps, each closing right before a comma and the next object, with a
        // plain key after the outer map.
        val testData = """
     {"plan": {"items": [{"None": 0}, {"Budget": 1}, {"Business": 2}, {"Trial": 3}]}, "dob":"name"}
        """
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 2, expectedKeys = setOf("plan", "dob"), expectedData = mapOf("dob" to "name"))
        val map = res as Map<*, *>
        assertMap(map["plan"], expectedSize = 1)
        val o = map["plan"] as Map<*, *>
        val items = o["items"]
        // The key None must decode as the four-letter string, not as a null key.
        assertList(items, expectedSize = 4, expectedData = listOf(mapOf("None" to 0), mapOf("Budget" to 1), mapOf("Business" to 2), mapOf("Trial" to 3)))
    }

    @Test
    fun test_realData_case6() {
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
        assertMap(res, expectedSize = 1, expectedKeys = setOf("data"))
        val map = res as Map<*, *>
        val o = map["data"] as List<*>
        val dataItem = o[0]
        assertMap(dataItem, expectedSize = 2, expectedKeys = setOf("priorRequests", "priorPickUps"),
                expectedData = mapOf("priorRequests" to listOf("make it quick", "no2"),
                "priorPickUps" to listOf("a salts order")))
    }

    @Test
    fun testJsonData_add_space_when_nested_dict_end() {
        // A space comes between the last nested map and the closing bracket, which must not add an
        // extra list item.
        val testData = """
     {"plan": {"a": [{"A": 1}, {"B": 2} ]}, "b":"name"}
        """
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 2, expectedKeys = setOf("plan", "b"), expectedData = mapOf("b" to "name"))
        val map = res as Map<*, *>
        assertMap(map["plan"], expectedSize = 1)
        val o = map["plan"] as Map<*, *>
        val items = o["a"]
        assertList(items, expectedSize = 2, expectedData = listOf(mapOf("A" to 1), mapOf("B" to 2)))
    }

    @Test
    fun testJsonData_escape() {
        // In the raw string the input holds a backslash before the quote; the expected value is a,
        // quote, b, so the escape must decode to a bare quote.
        val testData = """{"plan": "a\"b"}"""
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 1, expectedKeys = setOf("plan"), expectedData = mapOf("plan" to "a\"b"))
    }

    @Test
    fun testJsonData_case7() {
        // An empty list opens an object and is followed by two more keys.
        val testData = """
            {"links": [{"entries": [], "label": "Profiles", "pageName": "Profiles"}]}
            """
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 1, expectedKeys = setOf("links"))
        val map = res as Map<*, *>
        val item = map["links"]
        assertList(item, expectedSize = 1)
        val list = item as List<*>
        val insideMap = list[0] as Map<*, *>
        assertMap(insideMap, expectedSize = 3, expectedKeys = setOf("entries", "label", "pageName"))
        val entries = insideMap["entries"]
        // An empty list must decode to a list of size zero, not null or a string.
        assertList(entries, expectedSize = 0, expectedData = listOf<Any>())
        assertEquals(insideMap["label"], "Profiles")
        assertEquals(insideMap["pageName"], "Profiles")
    }

    @Test
    fun testJsonData_case8() {
        // Strings hold apostrophes, parentheses, a hyphen and an exclamation mark, none of which
        // may be read as structure.
        val testData = """
{"links": [{"entries": [], "pageName": "Profiles"}, {"entries": ["the 1st one - use at yourperil!", "Testing Store (no opad)", "The Baker's Shop"], "pageName": "Stores"}], "fmform": {"recLinks": ["user3"], "fmActionButtons": [["Update", "Save", ""]]}}
"""
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 2, expectedKeys = setOf("links", "fmform"))
        val map = res as Map<*, *>
        val links = map["links"]
        assertList(links, expectedSize = 2)
        // The cast to List of Map is unchecked for the elements; a non-map element would only fail
        // when read as a map.
        @Suppress("UNCHECKED_CAST")
        val list = links as List<Map<*, *>>
        val item1 = list[0]
        assertEquals(item1["entries"], listOf<Any>())
        assertEquals(item1["pageName"], "Profiles")
        val item2 = list[1]
        assertEquals(item2["entries"], listOf("the 1st one - use at yourperil!", "Testing Store (no opad)", "The Baker's Shop"))
        assertEquals(item2["pageName"], "Stores")
        val fmform = map["fmform"]
        assertMap(fmform, expectedSize = 2, expectedKeys = setOf("recLinks", "fmActionButtons"),
                expectedData = mapOf("recLinks" to listOf("user3"), "fmActionButtons" to listOf(listOf("Update", "Save", ""))))
    }

    @Test
    fun testJsonData_case9() {
        // Four objects alternate empty and filled lists, followed by a plain string key after the
        // list.
        val testData = """
{"links": [{"en": [], "l1": "a"}, {"en": [], "l2": "b"}, {"en": ["c", "d"], "l3": "e"}, {"en": ["f", "g"], "l4": "h"}], "fmform": "test"}
"""
        val res = instanceFromJson(testData)
        assertMap(res, expectedSize = 2, expectedKeys = setOf("links", "fmform"))
        val map = res as Map<*, *>
        val links = map["links"]
        assertList(links, expectedSize = 4)
        @Suppress("UNCHECKED_CAST")
        val list = links as List<Map<*, *>>
        val item1 = list[0]
        assertEquals(item1["en"], listOf<Any>())
        assertEquals(item1["l1"], "a")
        val item2 = list[1]
        assertEquals(item2["en"], listOf<Any>())
        assertEquals(item2["l2"], "b")
        val item3 = list[2]
        assertEquals(item3["en"], listOf("c", "d"))
        assertEquals(item3["l3"], "e")
        val item4 = list[3]
        assertEquals(item4["en"], listOf("f", "g"))
        assertEquals(item4["l4"], "h")
        val fmform = map["fmform"]
        // fmform must decode to a plain string here, not a map.
        assertEquals("test", fmform)
    }

    @Test
    fun testJsonData_case10() {
        // An empty list whose brackets are split over lines with a blank line between them.
        val testData = """
           {
                "embedded":[

                ]
           }
        """
        val res = instanceFromJson(testData) as Map<*, *>
        val emb = res["embedded"] as List<*>
        // The list must be empty, so whitespace between the brackets must yield no item.
        assertList(emb, expectedSize = 0)
    }

    @Test
    fun testJsonData_case11() {
        // Lists of maps of empty lists, three levels deep, with two sibling maps at the innermost
        // list level.
        val testData = """
{"side_nav": [{"i1": [{"i2": []}, {"i3": []}]}]}
        """
        val res = instanceFromJson(testData)
        assertMap(res, 1, setOf("side_nav"))
        val map = res as Map<*, *>
        val listValue = map["side_nav"]
        assertList(listValue, 1)
        val list0 = listValue as List<*>
        val i1 = list0[0]
        assertMap(i1, 1, setOf("i1"))
        val i1Map = i1 as Map<*, *>
        val i1Value = i1Map["i1"]
        assertList(i1Value, 2)
        val list = i1Value as List<*>
        val i2 = list[0]
        assertMap(i2, 1, setOf("i2"))
        val i2Map = i2 as Map<*, *>
        assertEquals(i2Map["i2"], listOf<Any>())
        val i3 = list[1]
        assertMap(i3, 1, setOf("i3"))
        val i3Map = i3 as Map<*, *>
        assertEquals(i3Map["i3"], listOf<Any>())
    }

    @Test
    fun testJsonData_case11_to_ensure() {
        // Adds one more level under i3, so two nested lists close one after the other before the
        // outer brackets.
        val testData = """
{"side_nav": [{"i1": [{"i2": []}, {"i3": [{"i4": []}, {"i5": []}]}]}]}
        """
        val res = instanceFromJson(testData)
        assertMap(res, 1, setOf("side_nav"))
        val map = res as Map<*, *>
        val listValue = map["side_nav"]
        assertList(listValue, 1)
        val list0 = listValue as List<*>
        val i1 = list0[0]
        assertMap(i1, 1, setOf("i1"))
        val i1Map = i1 as Map<*, *>
        val i1Value = i1Map["i1"]
        // The full expected tree is checked through List and Map equality in one call.
        assertList(i1Value, 2, listOf(mapOf("i2" to listOf<Any>()),
                                 mapOf("i3" to listOf(mapOf("i4" to listOf<Any>()),
                                                 mapOf("i5" to listOf<Any>() )))))
    }

    @Test
    fun testJsonData_case12() {
        // An empty map is followed by another key in the same object.
        val testData = """{"x": [{"g": {}, "h": "H"}]}"""
        val res = instanceFromJson(testData)
        assertMap(res, 1, setOf("x"))
        val map = res as Map<*, *>
        val data = map["x"]
        assertList(data, 1, listOf(mapOf("g" to mapOf<Any, Any>(), "h" to "H")))
    }

    @Test
    fun testJsonData_case_empty_dict() {
        // An empty map then a filled one under the same key name in two list items.
        val testData = """{"favourites": [{"items": {}}, {"items": {"1": {"sz": ""}}}]}"""
        val res = instanceFromJson(testData)
        println(res)
        val map = res as Map<*, *>
        val favList = map["favourites"] as List<*>
        // The key "1" must stay the String "1"; a numeric key would not equal the expected map.
        assertList(favList, 2, listOf(mapOf("items" to mapOf<Any, Any>()), mapOf("items" to mapOf("1" to mapOf("sz" to "")))))
    }

    @Test
    fun testJsonData_complex_nestDict() {
        // trimIndent strips the shared leading indent; the text closes three maps in a row before
        // a comma and the key e.
        val testData = """
            {"a": [{"b": {"c": {"d": []}}, "e": 2}]}
            """.trimIndent()
        val res = instanceFromJson(testData)
        println(res)
        assertMap(res, 1, setOf("a"), mapOf("a" to listOf(mapOf("b" to mapOf("c" to mapOf("d" to listOf<Any>())), "e" to 2))))
    }

    @Test
    fun testJsonData_complex_nestDict1() {
        // A long flat record mixing null, empty maps, empty lists, numbers and strings, one of
        // which holds bracket characters inside the quotes.
        val testData = """
            {"id": "_ObjectId:57038334fead630724982a7c", "sqlid": 1, "storeBarCode": "42061", "salt": 8, "device": 0, "store": 1, "phhash": 0, "card": 0, "expenses": {}, "tzoneDone": 0, "orderDateTime": {}, "dateDone": "2005-04-18 00:00:00", "timeDone": 0, "bonusAmount": 0, "amount": 500, "tip": 0, "creditAdj": 0, "tableNumber": 0, "joining": 0, "openTime": 0, "sittingOpenDate": "2005-04-18 00:00:00", "closeTime": 0, "tableTime": 0, "orderNumber": 0, "orderName": "", "shakerNum": 0, "grains": 0, "bonusGrains": 0, "trustFloat": "au-test", "topUp": 0, "members": [], "bankflag": "0", "ordpadflag": 1, "reprints": 0, "paylink": "", "settleDay": 1, "whereDeliv": "", "whereSimple": "@", "whereDetail": 0, "ticket": "", "trackNum": "", "trans": "", "status": null, "memberID": "", "cardUsed": "", "adjustLog": [], "txnitems": "[{'price': 500, 'qty': 1, 'desc': 'coffee'}]"}
            """.trimIndent()
        // There are no assertions, so the test passes as long as decoding and printing do not
        // throw.
        val res = instanceFromJson(testData)
        println(res)
    }

    @Test
    fun testDumps() {
        // Round trip: the parsed value is handed back to Dumper to produce text.
        val res = Parser(testData).parse()
        val end = Dumper(res.first).dumps()
        // The dumped text must quote the key, put one space after the colon and start the list
        // with no space before its first element, 1.
        assertTrue(end.contains("\"lst\": [1"))
    }

    @Test
    fun testDumps_case1() {
        // mapOf keeps insertion order, so the dump must list name, age and work in that order.
        val testData = mapOf("name" to "jane", "age" to 26, "work" to listOf<Any>())
        val res = Dumper(testData).dumps()
        // The expected form uses a comma and space between entries, a colon and space after each
        // key, quotes around strings only, and [] for the empty list.
        assertEquals("""{"name": "jane", "age": 26, "work": []}""", res)
    }
}
