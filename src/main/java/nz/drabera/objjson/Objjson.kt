package nz.drabera.objjson

fun instanceFromJson(arg: String): Any = loads(arg)
