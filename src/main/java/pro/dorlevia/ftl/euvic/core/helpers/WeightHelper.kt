/*
 * Formats a weight divided by 1000 with two decimals and a " t" suffix.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

val df = DecimalFormat("0.00")
    .apply {
        roundingMode = RoundingMode.HALF_UP
    }
/**
 * Going through the double's string makes 1235 exactly 1.235, which rounds half up to 1.24 t.
 */
fun formatWeight(weight: Double) = "${df.format(BigDecimal((weight / 1000).toString()))} t"
