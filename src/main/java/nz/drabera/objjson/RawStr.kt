/*
 * Wraps a string and returns it unchanged from res().
 */
package nz.drabera.objjson

class RawStr(val str: String) {
    fun res(): String {
        return str
    }
}
