/*
 * Copies each map entry it is given into the shared result map, first turning the value into an
 * instance of valueClassType via origInstanceFromMap when isValueParamCustomClass is set.
 */
package nz.drabera.objjson

import java.util.function.BiConsumer
import kotlin.reflect.KClass

internal class MapValueConverter constructor(
        private val isValueParamCustomClass: Boolean,
        private val valueClassType : KClass<*>,
        private val result: MutableMap<Any?, Any?>) : BiConsumer<Any?, Any?>
{
    override fun accept(key: Any?, item: Any?) {
        //TODO add check of item is a MutableMap<Any, Any>
        val value = if (isValueParamCustomClass) origInstanceFromMap(valueClassType, item as Map<*, *>)
        else item
        result[key] = value
    }
}
