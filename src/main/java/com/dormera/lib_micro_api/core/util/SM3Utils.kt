/*
 * Computes an SM3 digest with Bouncy Castle and returns it as a lowercase hex string.
 */
package com.dormera.lib_micro_api.core.util

import com.blankj.utilcode.util.ConvertUtils
import org.bouncycastle.crypto.digests.SM3Digest

object SM3Utils {
  /**
   * sm3算法摘要，转成小写十六进制字符串
   */
  fun encrypt(sourceBytes: ByteArray): String {
    // Passing false asks for lowercase hex, so 32 bytes give 64 characters.
    return ConvertUtils.bytes2HexString(encryptInner(sourceBytes), false)
  }

  /**
   * sm3算法核心
   * @param sourceBytes 源数据
   * @return 32字节摘要
   */
  private fun encryptInner(sourceBytes: ByteArray): ByteArray {
    val digest = SM3Digest()
    digest.update(sourceBytes, 0, sourceBytes.size)
    // An SM3 digest is 32 bytes, so doFinal fills this whole buffer.
    val encryptResult = ByteArray(32)
    digest.doFinal(encryptResult, 0)
    return encryptResult
  }
}
