package app.util3

object IntProgressions {
    // Remainder that is never negative for a positive divisor.
    private fun positiveMod(a: Int, b: Int): Int {
        // Kotlin's % keeps the sign of the dividend, so -1 % 3 is -1. Adding b turns that into 2.
        val mod = a % b
        return if (mod < 0) mod + b else mod
    }

    // Non-negative difference of i and other modulo m.
    private fun mod(i: Int, other: Int, m: Int): Int = positiveMod(positiveMod(i, m) - positiveMod(other, m), m)

    @JvmStatic
    fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
        // Gives the last value reached when stepping from start toward end. With start 1 and step
        // 3, end 10 gives 10 - 0 = 10, and end 9 gives 9 - 2 = 7.
        step > 0 -> if (start >= end) end else end - mod(end, start, step)
        step < 0 -> if (start <= end) end else end + mod(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}
