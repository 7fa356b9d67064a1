package nz.drabera.objJSON
