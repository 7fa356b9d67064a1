package nz.drabera.objjson

import java.util.function.BiConsumer
import kotlin.reflect.KClass

internal class ObjjsonJVMOrigInstanceFromMapClosure1x3 constructor(
        private val isValueParamCustomClass: Boolean,
        private val valueClassType : KClass<*>,
        private val result: MutableMap<Any?, Any?>) : BiConsumer<Any?, Any?>
{
    override fun accept(t: Any?, u: Any?) {
        //TODO add check of u is a MutableMap<Any, Any>
        val value = if (isValueParamCustomClass) origInstanceFromMap(valueClassType, u as Map<*, *>)
        else u
        result[t] = value
    }
}
