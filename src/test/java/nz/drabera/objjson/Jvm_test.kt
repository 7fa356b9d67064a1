package nz.drabera.objjson
