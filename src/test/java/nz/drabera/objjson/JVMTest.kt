/*
 * Checks how JSON text is turned into Kotlin data class instances. Each test builds a JSON string
 * whose objects may carry a "__type__" entry, converts it with instanceFromJson or
 * instanceFromJsonWithType, and asserts on the resulting properties. The cases cover a flat
 * object, nesting up to four levels, lists and maps of objects, plain maps, defaults and nulls, a
 * type error, and a large mixed document. Most tests declare their data classes locally, so the
 * "__type__" names in each string refer to that test's own classes.
 */
package nz.drabera.objjson

import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.Test

class JVMTest {
    /**
     * Only "__type__" is quoted here; the other keys and values are bare words. The parse under
     * test must accept them, giving "seven" for str and the Int 7 for num.
     */
    val dcStr = """ { "__type__":DataClass , str:seven , num:7 }"""
    /**
     * Used by the first two tests; its simple name matches the "__type__" value in dcStr.
     */
    data class DataClass (val str:String, val num:Int)
    val clsMap = mapOf("DataClass" to DataClass::class)

    @Test
    fun testClsParse() {
        /**
         * No target class is passed, so the "__type__" entry in dcStr is the only thing that names
         * DataClass.
         */
        val dc = instanceFromJson(dcStr)
        if (dc is DataClass) {
            assertEquals(dc.str,"seven")
            return
        } else {
            print("oops- where is dataclass?")
        }
    }
    @Test
    fun testOneLevelObj(){
        // The result is cast at once, so a result of any other type fails the test with
        // ClassCastException before the asserts run.
        val dc = instanceFromJson(dcStr, DataClass::class) as DataClass
        assertEquals(dc.str, "seven")
        assertEquals(dc.num, 7)
    }
    @Test
    fun testTwoLevelObj(){
        data class Lesson(
            val title: String,
            val length: Int
        )
        data class Student(
            val name: String,
            val age: Int,
            val major: Lesson
        )

        // The nested "major" object has its own "__type__" entry. Its "title" and "length" fill
        // Lesson's constructor parameters of the same names.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "age":18,
                "major": {
                    "__type__":Lesson,
                    "title": "Deep learning",
                    "length": 6
                }
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals(student.name, "tom")
        assertEquals(student.age, 18)
        assertEquals(student.major.title, "Deep learning" )
        assertEquals(student.major.length, 6)
    }
    @Test
    fun testThreeLevelObj(){
        data class Teacher(
            val name: String,
            val age: Int
        )
        data class Lesson(
            val title: String,
            val length: Int,
            val teacher:Teacher
        )
        data class Student(
            val name: String,
            val age: Int,
            val major: Lesson
        )

        // The nesting goes one level deeper than the previous test: Student holds a Lesson, which
        // holds a Teacher. Each level names its class through its own "__type__" entry.
        val studentStr = """
            {
                "__type__":Student,
                "name":"Tom",
                "age":18,
                "major": {
                    "__type__":Lesson,
                    "title": "Deep learning",
                    "length": 6,
                    "teacher": {
                        "__type__":Teacher,
                        "name":"Jim",
                        "age":45
                    }
                }
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals("Tom", student.name)
        assertEquals(18, student.age)
        assertEquals("Deep learning", student.major.title )
        assertEquals(6, student.major.length)
        assertEquals("Jim", student.major.teacher.name)
        assertEquals(45, student.major.teacher.age)
    }

@Test
    fun testFourLevelObj(){
        data class Book(
            val name:String,
            val author:String
        )
        data class Teacher(
            val name: String,
            val age: Int,
            val book:Book
        )
        data class Lesson(
            val title: String,
            val length: Int,
            val teacher:Teacher
        )
        data class Student(
            val name: String,
            val age: Int,
            val major: Lesson
        )

        // The "book" object ends with a comma after "author". The test passes only if the parser
        // accepts that trailing comma.
        val studentStr = """
            {
                "__type__":Student,
                "name":"Tom",
                "age":18,
                "major": {
                    "__type__":Lesson,
                    "title": "Deep learning",
                    "length": 6,
                    "teacher": {
                        "__type__":Teacher,
                        "name":"Jim",
                        "age":45,
                        "book": {
                            "__type__":Book,
                            "name": "Tom & Jim",
                            "author": "Sam",
                        }
                    }
                }
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals("Tom", student.name)
        assertEquals(18, student.age)
        assertEquals("Deep learning", student.major.title )
        assertEquals(6, student.major.length)
        assertEquals("Jim", student.major.teacher.name)
        assertEquals(45, student.major.teacher.age)
        assertEquals("Tom & Jim", student.major.teacher.book.name)
        assertEquals("Sam", student.major.teacher.book.author)
    }

    @Test
    fun testObjWithListProperty(){
        data class Student(
            val name:String,
            val count:List<Int>
        )

        // The expected value is listOf(1,2,3,4,5) with Int elements. List equality compares
        // elements with equals, so the parsed numbers must come back as Int, not as Long or
        // Double.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "count": [1,2,3,4,5]
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals(student.name, "tom")
        assertEquals(listOf(1,2,3,4,5), student.count)
    }

    @Test
    fun testListOfObj(){
        data class Lesson(
            val title: String,
            val length: Int
        )
        data class Student(
            val name:String,
            val age:Int,
            val lessons: List<Lesson>
        )

        // Each array element carries its own "__type__". Both elements must become Lesson
        // instances, in order, giving a list of size 2.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "age":18,
                "lessons": [
                    {
                        "__type__":Lesson,
                        "title": "Deep Learning",
                        "length": 6
                    },
                    {
                        "__type__":Lesson,
                        "title": "Gradient Descent",
                        "length": 3
                    }
                ]
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals("tom", student.name)
        assertEquals(18, student.age)
        assertEquals(2, student.lessons.size)
        assertEquals("Deep Learning", student.lessons.get(0).title)
        assertEquals(6, student.lessons.get(0).length)
        assertEquals("Gradient Descent", student.lessons.get(1).title)
        assertEquals(3, student.lessons.get(1).length)
    }
    @Test
    fun testMapOfObj(){
        data class Lesson(
            val title:String,
            val length:Int
        )
        data class Student(
            val name:String,
            val age:Int,
            val lessons: Map<String, Lesson>
        )

        // Here the "__type__" values are quoted strings, unlike the bare words in earlier tests.
        // The keys "lesson1" and "lesson2" carry no type and stay as the map's String keys, while
        // each value becomes a Lesson.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "age":18,
                "lessons": {
                    "lesson1": {
                        "__type__":"Lesson",
                        "title": "Deep Learning",
                        "length": 6
                    },
                    "lesson2": {
                        "__type__":"Lesson",
                        "title": "Gradient Descent",
                        "length": 3
                    }
                }
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals("tom", student.name)
        assertEquals(18, student.age)
        assertEquals(2, student.lessons.keys.size)
        assertEquals(setOf("lesson1", "lesson2"), student.lessons.keys )
        assertEquals("Deep Learning", student.lessons["lesson1"]?.title)
        assertEquals(6, student.lessons["lesson1"]?.length)
        assertEquals("Gradient Descent", student.lessons["lesson2"]?.title)
        assertEquals(3, student.lessons["lesson2"]?.length)
    }
    @Test
    fun testPropertyIsPlainMap(){
        data class Student(
            val name: String,
            val age: Int,
            val score:Map<String,Int>
        )

        // The "score" object has no "__type__", so it stays a map from String to the Int values 99
        // and 100.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "age":18,
                "score": {
                    "lesson1": 99,
                    "lesson2": 100
                }
            }""".trimIndent()
        val student = instanceFromJson(studentStr, Student::class) as Student
        assertEquals("tom", student.name)
        assertEquals(18, student.age)
        assertEquals(2, student.score.keys.size)
        assertEquals(setOf("lesson1", "lesson2"), student.score.keys)
        assertEquals(99, student.score["lesson1"])
        assertEquals(100, student.score["lesson2"])
    }
    @Test
    fun testWithTypeDropsTypeEntry(){
        data class Lesson(
            val title: String,
            val length: Int
        )
        data class Student(
            val name: String,
            val major: Lesson,
            val lessons: List<Lesson>,
            val electives: Map<String, Lesson>,
            val score: Map<String, Int>
        )

        // The "score" map carries "__type__":"Score", yet the expected map holds only lesson1. The
        // type entry must therefore be dropped from a plain map rather than kept as a key, while
        // the typed objects in major, lessons and electives still become Lesson instances.
        val studentStr = """
            {
                "__type__":Student,
                "name":"tom",
                "major": {"__type__":Lesson, "title": "Deep learning", "length": 6},
                "lessons": [{"__type__":Lesson, "title": "Gradient Descent", "length": 3}],
                "electives": {"e1": {"__type__":Lesson, "title": "Statistics", "length": 2}},
                "score": {"__type__":"Score", "lesson1": 99}
            }""".trimIndent()
        val expected = Student("tom", Lesson("Deep learning", 6), listOf(Lesson("Gradient Descent", 3)),
            mapOf("e1" to Lesson("Statistics", 2)), mapOf("lesson1" to 99))
        // Compares the whole object with data class equality. Every nested Lesson, list and map
        // must match the expected value exactly.
        assertEquals(expected, studentStr.instanceFromJsonWithType(Student::class))
        // The cast is unchecked because the generic arguments of Map are erased at run time. The
        // same expected value must also come from parsing with loads first and then calling
        // instanceOfJson on the map.
        @Suppress("UNCHECKED_CAST")
        assertEquals(expected, (loads(studentStr) as Map<String, Any?>).instanceOfJson(Student::class))
    }

    @Test
    fun testClassPropertyMustBeMap(){
        data class Lesson(val title: String)
        data class Student(val major: Lesson)

        // The top-level object has no "__type__", so Student comes only from the class argument.
        // Giving 5 to a Lesson property must throw IllegalArgumentException from both entry
        // points.
        val studentStr = """{"major": 5}"""
        val errors = listOf(
            assertFailsWith<IllegalArgumentException> { instanceFromJson(studentStr, Student::class) },
            assertFailsWith<IllegalArgumentException> { studentStr.instanceFromJsonWithType(Student::class) })
        // The !! throws if an exception has no message, which also fails the test.
        errors.forEach { assertTrue("must be a Map" in it.message!!) }
    }

    @Test
    fun testDefaultAndNullProperties(){
        data class Lesson(val title: String)
        data class Student(
            val name: String,
            val age: Int = 18,
            val major: Lesson?,
            val score: Map<String, Int>?,
            val lessons: List<Lesson>?
        )

        // Only name and major are present. age must take its default of 18, the absent nullable
        // score and lessons must become null, and the explicit null for major must stay null.
        val studentStr = """{"name": "tom", "major": null}"""
        val expected = Student("tom", 18, null, null, null)
        assertEquals(expected, instanceFromJson(studentStr, Student::class))
        assertEquals(expected, studentStr.instanceFromJsonWithType(Student::class))
    }

    /**
     * topLevelMenu is declared in the class body, not the constructor, so the generated equals,
     * hashCode, toString and copy ignore it. Its initial value is the empty string.
     */
    data class MenuObject(
        val filters:Map<String,Any>,
        val products:Map<String,Any>,
        val optTemplates:Map<String,Any>,
        val bonusItems:Int ,
        val realItems:Int,
        val keyList:List<String>,

    ) {var topLevelMenu:String = ""

    }

    /**
     * rc and ticket_num have defaults and menu is nullable, so all three may be missing from the
     * JSON. dateTime, like topLevelMenu, sits outside the constructor.
     */
    data class MenuResponse(
        val rc:Int = 0,
        val ticket_num:String = "",
        val menu:MenuObject?
    ){var dateTime:Int = 0}
    @Test
    fun testTypedAliasSupport(){
        // Inner objects name types such as MenuFilter, MenuProduct and ValObj, which no class here
        // declares. They sit under MenuObject's Map<String, Any> properties. Some inner values are
        // null, arrays, or empty arrays.
        val testStr =
            """
            {
  "rc": 0,
  "ticket_num": "aaa56",
  "menu": {
    "filters": {
      "A": {
        "bonusDisc": 1,
        "hours": "05:00:00",
        "onFilters": "1131",
        "menuComment": "3231321",
        "menuCode": "A",
        "menuTitle": "Drinks",
        "store": 15,
        "__type__": "MenuFilter",
        "bonusBDaySpend": 10,
        "firstItemNum": 1,
        "whereFilter": "a",
        "workArea": "13131",
        "flags": "",
        "bonusCount": 10,
        "itemType": "",
        "foodtype": null,
        "sqlid": 66
      },
      "B": {
        "bonusDisc": 12,
        "hours": "00:00:00",
        "onFilters": "",
        "menuComment": "Comments for Sweet Things",
        "menuCode": "B",
        "menuTitle": "Sweet Things",
        "store": 15,
        "__type__": "MenuFilter",
        "bonusBDaySpend": 0,
        "firstItemNum": 1,
        "whereFilter": "a",
        "workArea": "",
        "flags": "",
        "bonusCount": 60,
        "itemType": "",
        "foodtype": null,
        "sqlid": 88
      }
    },
    "products": {
      "Tea": {
        "numOfSizes": null,
        "onFilters": ["A"],
        "sortOrder": 0,
        "store": {
          "id": 0,
          "stb": 15061
        },
        "__type__": "MenuProduct",
        "itemDesc": "",
        "dept": 0,
        "itemMasterCode": "",
        "options": [],
        "includedOnbanquet": "",
        "showLoyalty": "-",
        "foodtype": "",
        "itemLongDesc": "Tea Long Description",
        "itemType": "",
        "base": {
          "estCost": 75,
          "name": "Tea",
          "__type__": "ValObj",
          "price": 200
        },
        "itemCode": "Tea"
      }
    },
    "optTemplates": {
      "WineOpts": {
        "min": 0,
        "labelForCustomer": "",
        "max": 2,
        "values": [
          {
            "name": "Glass",
            "__type__": "ValObj"
          },
          {
            "bonusPointsGiven": 224,
            "name": "Bottle",
            "price": 315,
            "priceWithBonus": 1600,
            "bonusPointsNeeded": 112,
            "__type__": "ValObj"
          }
        ],
        "label": "WineOpts",
        "desc": "Wine options",
        "type": "s",
        "store": 15061,
        "__type__": "MenuOptTemplate",
        "showLoyalty": "y"
      }
    },
    "bonusItems": 0,
    "realItems": 0,
    "keyList": ["Tea"]
  }
}

        """.trimIndent()
        // Only rc and ticket_num are asserted. The test mainly checks that the whole document
        // converts without throwing and that the result casts to MenuResponse.
        val menu = instanceFromJson(testStr, MenuResponse::class) as MenuResponse
        assertEquals(0, menu.rc)
        assertEquals("aaa56", menu.ticket_num)
    }

}
