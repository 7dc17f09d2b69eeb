/*
 * Hour, minute and second triple with a lenient parser for colon-separated text.
 */
package pro.dorlevia.ftl.euvic.core.models

class TimeModel {

    var hour: Int = 0
    var minutes: Int = 0
    var seconds: Int = 0

    companion object {
        /**
         * Splits the text on ":" and fills the fields by part count. A part that is not numeric
         * becomes 0, four or more parts leave every field 0, and no range check is made. For
         * example, "8:30" gives hour 8, minutes 30 and seconds 0.
         */
        fun parse(str: String): TimeModel {

            var result = TimeModel()
            val resultstr = str.split(":")
            when (resultstr.size) {
                1 -> {
                    result.hour = resultstr[0].toIntOrNull() ?: 0
                }
                2 -> {
                    result.hour = resultstr[0].toIntOrNull() ?: 0
                    result.minutes = resultstr[1].toIntOrNull() ?: 0
                }
                3 -> {
                    result.hour = resultstr[0].toIntOrNull() ?: 0
                    result.minutes = resultstr[1].toIntOrNull() ?: 0
                    result.seconds = resultstr[2].toIntOrNull() ?: 0
                }
            }
            return result
        }
    }
}
