package pro.dorlevia.ftl.euvic.core.filters

import android.text.InputFilter
import android.text.Spanned

class MinMaxValueFilter : InputFilter {
    private var mIntMin: Int = 0
    private var mIntMax: Int = 0

    constructor(minValue: Int, maxValue: Int) {
        this.mIntMin = minValue
        this.mIntMax = maxValue
    }

    constructor(minValue: String, maxValue: String) {
        this.mIntMin = Integer.parseInt(minValue)
        this.mIntMax = Integer.parseInt(maxValue)
    }

    /**
     * Appends the typed text to the whole current value, so it only checks correctly when typing
     * at the end. Returning null accepts the edit and "" rejects it.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        try {
            // Non-numeric text, and numbers too large for Int, throw here and fall through to
            // rejection.
            val input = Integer.parseInt(dest.toString() + "" + source.toString())
            if (isInRange(mIntMin, mIntMax, input) || canGrowIntoRange(input))
                return null
        } catch (nfe: NumberFormatException) {
            // non-numeric input is rejected below
        }

        return ""
    }

    /**
     * A partial entry below the minimum is kept while typing more digits can still bring it into
     * range, e.g. 1 on the way to 15 in 10..20, but not 3 there.
     */
    private fun canGrowIntoRange(value: Int): Boolean {
        val low = minOf(mIntMin, mIntMax)
        var from = value.toLong()
        var to = from
        while (value in 0 until low && to < low) {
            from *= 10
            to = to * 10 + 9
        }
        return value >= 0 && from <= maxOf(mIntMin, mIntMax)
    }

    private fun isInRange(first: Int, second: Int, value: Int): Boolean {
        // Bounds may be given in either order; both ends are inclusive, e.g. (10, 1) accepts 1
        // through 10.
        return if (second > first) value in first..second else value in second..first
    }
}
