/*
 * Builds Kotlin objects from parsed JSON-like maps by calling each target class's primary
 * constructor through reflection. Two converters exist: origInstanceFromMap picks a conversion
 * from the text of each parameter's declared type, while instanceFromMap picks one from the
 * runtime value and the KClass names, and drops "__type__" entries from plain maps. Both recurse
 * into nested custom classes and lists of them. The JSON entry points parse text with oloads and
 * give the top-level map to one converter each.
 */
package nz.drabera.objjson

import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.full.primaryConstructor

/**
 * Each constructor parameter takes vals[param.name] and converts it by its type string. For
 * example, with type "kotlin.collections.List<com.x.Item>", the text after
 * "kotlin.collections.List<" with ">" removed is "com.x.Item". That name does not start with
 * "kotlin", so every element map becomes an Item.
 */
fun <T: Any> origInstanceFromMap(cls: KClass<T>, vals: Map<*, *>): T {
    val generateValue = { param: KParameter ->
        val isListOfObjects = { paramName: String ->
            var result = false
            if (paramName.startsWith("kotlin.collections.List")) {
                val itemTypeName =
                    paramName.substring("kotlin.collections.List<".length).removeSuffix(">")
                if (!itemTypeName.startsWith("kotlin")) {
                    result = true
                }
            }
            result
        }
        val isCustomClass = { paramName: String ->
            !paramName.startsWith("kotlin")
        }
        var value: Any? = vals[param.name]
        val paramName = param.type.toString()
        if (paramName.startsWith("kotlin.collections.Map")) {
            // The map's value class is its second type argument. It counts as custom when its
            // KClass string lacks the "class kotlin" prefix, and MapValueConverter fills result
            // per entry.
            val valueClassType = param.type.arguments[1].type?.classifier as KClass<*>
            val isValueParamCustomClass = !valueClassType.toString().startsWith("class kotlin")
            val result = mutableMapOf<Any?, Any?>()
            (value as Map<*, *>?)?.forEach(MapValueConverter(isValueParamCustomClass,
                valueClassType, result))
            // An empty result keeps the original value, so a null or empty map passes through
            // unchanged.
            if (result.isNotEmpty()) {
                value = result
            }
        } else if (isListOfObjects(paramName)) {
            val itemClass = param.type.arguments[0].type?.classifier as KClass<*>
            val result = mutableListOf<Any>()
            for (item in (value as List<*>?).orEmpty()) {
                // Every element must be a Map, or the cast throws ClassCastException.
                result.add(origInstanceFromMap(itemClass, item as Map<*, *>))
            }
            if (result.isNotEmpty()) {
                value = result
            }
        } else if (isCustomClass(paramName) && (value != null || !param.type.isMarkedNullable)) {
            // This branch is reached for a non-nullable custom parameter even when its value is
            // null, so a missing value throws here.
            if (!(value is Map<*, *>)) throw IllegalArgumentException("The according value for a class type parameter(${param.type}) must be a Map<String, Any>, the current value is $value")
            val classifier = param.type.classifier as KClass<*>
            value = origInstanceFromMap(classifier, value)
        }
        value
    }
    // A class without a primary constructor fails here with NullPointerException.
    val cons = cls.primaryConstructor!!
    val valmap =
        cons.parameters.filter { !it.isOptional || vals.containsKey(it.name) }.associateWith { generateValue(it) }
    return cons.callBy(valmap)
}

/**
 * Same constructor-driven conversion, but the branch is chosen by the runtime value. A class with
 * a simple name but no qualified name counts as custom; otherwise the class is custom unless its
 * qualified name starts with "kotlin.". For example, kotlin.String is not custom and com.x.Point
 * is.
 */
fun <T: Any> instanceFromMap(cls: KClass<T>, vals: Map<*, *>): T {
    val generateValue = { param: KParameter ->
        val isCustomClass = { classDef: KClass<*> ->
            val qualifiedName = classDef.qualifiedName
            val simpleName = classDef.simpleName
            var result = false;
            if (qualifiedName == null && simpleName != null) {
                result = true
            } else if (qualifiedName != null) {
                result = !qualifiedName.startsWith("kotlin.")
            }
            result
        }
        val getClassDef = { paramIn: KParameter, isList: Boolean, isMap: Boolean ->
            if (isList) {
                // List and map type arguments are read from the enclosing param, not paramIn.
                param.type.arguments[0].type?.classifier as KClass<*>
            } else if (isMap) {
                param.type.arguments[1].type?.classifier as KClass<*>
            } else {
                paramIn.type.classifier as KClass<*>
            }
        }
        val isListOfObjects = { candidate: Any?, paramIn: KParameter ->
            var result = false;
            if (candidate is List<*>) {
                val itemClassDef = getClassDef(paramIn, true, false)
                if (isCustomClass(itemClassDef)) {
                    result = true
                }
            }
            result
        }
        var value: Any? = vals[param.name]
        if (value is Map<*,*>) {
            // A map value becomes the declared class when that class is custom. Otherwise the
            // parameter is treated as a Map whose second type argument decides how entries
            // convert.
            val valueClassDef = getClassDef(param, false, false)
            val isCustom = isCustomClass(valueClassDef)
            val result = mutableMapOf<Any?, Any?>()
            if (isCustom) {
                value = instanceFromMap(valueClassDef, value)
            } else {
                val subValueClassDef = getClassDef(param, false, true)
                val isValueCustom = isCustomClass(subValueClassDef)
                if (isValueCustom) {
                    // Each entry value must itself be a Map.
                    value.forEach { key, value_ ->
                        result[key] = instanceFromMap(subValueClassDef, value_ as Map<*, *>)
                    }
                } else {
                    // the "__type__" entry carries type information, not data
                    value.forEach { key, value_ ->
                        if (key.toString() == "__type__") return@forEach
                        result[key] = value_
                    }
                }
                if (result.isNotEmpty()) {
                    value = result
                }
            }
        } else if (isListOfObjects(value, param)) {
            val itemClass = param.type.arguments[0].type?.classifier as KClass<*>
            val result = mutableListOf<Any>()
            for (item in value as List<*>) {
                result.add(instanceFromMap(itemClass, item as Map<*, *>))
            }
            if (result.isNotEmpty()) {
                value = result
            }
        } else if (isCustomClass(getClassDef(param, false, false)) && (value != null || !param.type.isMarkedNullable)) {
            // A non-nullable custom parameter whose value is neither a map nor a list of custom
            // objects ends here and throws.
            if (!(value is Map<*, *>)) throw IllegalArgumentException("The according value for a class type parameter(${param.type}) must be a Map<String, Any>, the current value is $value")
            value = instanceFromMap(getClassDef(param, false, false), value)
        }
        value
    }
    val cons = cls.primaryConstructor!!
    val valmap =
        cons.parameters.filter { !it.isOptional || vals.containsKey(it.name) }.associateWith { generateValue(it) }
    return cons.callBy(valmap)
}

fun <T: Any> instanceFromJson(arg: String, cls: KClass<T>): T {
    // A top-level result that is not a map becomes an empty map, so construction relies only on
    // defaults and nulls.
    val res = oloads(arg);
    val map = if (res is Map<*, *>) res else mapOf<Any?, Any?>()
    return origInstanceFromMap(cls, map)
}

fun oloads(arg: String, mp: Map<String, KClass<Any>> = mapOf<String, KClass<Any>>()): Any {
    // Returns the first component of the Parser's result.
    return Parser(arg).parse().first
}

fun <T: Any> String.instanceFromJsonWithType(cls: KClass<T>): T {
    val res = oloads(this);
    val map = if (res is Map<*, *>) res else mapOf<Any?, Any?>()
    // Uses instanceFromMap, so "__type__" entries in plain maps are dropped.
    return instanceFromMap(cls, map)
}

fun <T: Any> Map<String, Any?>.instanceOfJson(cls: KClass<T>): T {
    // The map is used as-is, with no parsing.
    return instanceFromMap(cls, this)
}
