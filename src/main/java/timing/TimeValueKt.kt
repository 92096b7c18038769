package timing

fun Long.encodeLong(): Duration = encodeValue(this)

// Shifts the value left by one bit and sets the lowest bit
private fun encodeValue(timeMarkValue: Long): Duration {
    // Example: 5 becomes (5 shl 1) + 1 = 11; the input's top bit is lost.
    return Duration((timeMarkValue shl 1) + 1L)
}
