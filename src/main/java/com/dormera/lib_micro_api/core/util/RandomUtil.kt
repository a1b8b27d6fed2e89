/*
 * Produces random decimal digit strings and ten-digit integers from one shared Random seeded with
 * RandomUtil's hash code.
 */
package com.dormera.lib_micro_api.core.util

import kotlin.random.Random

object RandomUtil {

  private val random = Random(RandomUtil.hashCode())
  fun getInt(len: Int): String {
    val sb = StringBuilder()
    var i = 0;
    // A len of zero or less returns an empty string.
    if (len > i) {
      do {
        val fixValue = i++
        // The first digit is never 0
        sb.append(
          if (fixValue == 0)
            random.nextInt(1, 10)
          else
            random.nextInt(0, 10)
        )
      } while (i < len)
    }

    return sb.toString()
  }


  fun getInt10(maxInt: Int = 1672711987): Int {
    val minimum = 1000000000;
    // The upper bound is exclusive, and nextInt throws unless maxInt exceeds 1000000000.
    return random.nextInt(minimum, maxInt)
  }
}
