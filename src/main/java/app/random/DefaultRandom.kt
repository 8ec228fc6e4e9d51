package app.random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A kotlin Random backed by the calling thread's ThreadLocalRandom.
 */
class DefaultRandom : Random() {
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = ThreadLocalRandom.current().nextInt()
}
