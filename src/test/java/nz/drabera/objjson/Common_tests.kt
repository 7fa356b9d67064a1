/*
 * Test helpers that assert a parsed value is a List or Map of a given size, and optionally with
 * given contents, plus two JSON-like inputs with escapes, unquoted keys, nesting and arrays.
 */
package nz.drabera.objjson

import kotlin.test.assertEquals
import kotlin.test.assertTrue

fun assertList(listToAssert : Any?, expectedSize : Int, expectedData :  List<Any>? = null) {
    // The assertTrue runs before the cast, so a value that is not a list fails the assertion
    // instead of throwing ClassCastException.
    assertTrue( listToAssert is List<*> )
    val listToAssert = listToAssert as List<*>
    assertEquals(expectedSize, listToAssert.size, "Size of list:" + listToAssert )
    if ( expectedData != null) {
        assertEquals(expectedData,listToAssert, "Items in list")
    }
}

fun assertMap(mapToAssert : Any?, expectedSize : Int, expectedKeys :  Set<Any>? = null, expectedData :  Map<*, *>? = null) {
    assertTrue( mapToAssert is Map<*,*> )
    val mapToAssert = mapToAssert as Map<*,*>
    assertEquals(expectedSize, mapToAssert.size, "Size of keys in map:" + mapToAssert )
    expectedKeys?.let {assertEquals(it,mapToAssert.keys, "Assert the keys in map")}
    expectedData?.let {
        // Only keys in expectedData are compared, and extra map entries are caught only by the
        // size check.
        for( key in it.keys) assertEquals(it[key], mapToAssert[key], "Value of map[$key]")
    }
}

const val testData =
        """
{ abc:  "4\"a\\b", "d[e]f":5,lst:[1,2,3], eg3:{ "ght":"null", mmn:null, bool: true },lst2:[1,2,3]}"""

fun getTestData(): String {
    return testData
}

const val testData2 =  """
    {
        "fmform":{"fmActionButtons": [ ["a","b"],[1,2] ]},
        "subtitle": "Member Cards", "title": "Examplico",
        "bp":{
            "staticPrefix": "/html/images/"
        }
    }
"""

fun getTestData2(): String {
    return testData2
}
