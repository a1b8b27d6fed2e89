package com.dormera.lib_micro_api.core.util

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import kotlin.text.Charsets

object EncryptUtil {

  const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

  fun decryptRSA(data: String, publicKeyBase64String: String, keySize: Int = 2048): String {
    // Convert base64 string public key to a RSAPublicKey object
    val publicKey = EncodeUtils.base64Decode(publicKeyBase64String).let {
      // The key must be Base64 of an X.509 (SubjectPublicKeyInfo) encoded RSA public key.
      KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(it)) as RSAPublicKey
    }
    // Decrypt the base64 data block by block with the public key
    return decryptWithRSA(data, publicKey, keySize)
  }


  /**
   * 解密  使用你的公钥去解密 （对应公钥加密， 你使用私钥加密，别人用公钥解密）
   *
   * @param data base64 编码的密文
   * @param publicKey 公钥
   * @param keySize 密钥位数
   * @return UTF-8 明文，base64 解码失败时为空串
   */
  private fun decryptWithRSA(data: String, publicKey: RSAPublicKey, keySize: Int): String {
    // Get the cipher from the public key
    val cipher = Cipher.getInstance(publicKey.algorithm)
    cipher.init(Cipher.DECRYPT_MODE, publicKey)

    // Get the decoded bytes from the BASE64 string
    val dencodedDataBytes = EncodeUtils.base64Decode(data) ?: return ""

    // Buffer collecting the decrypted blocks
    val decrypted = ByteArrayOutputStream()

    // Calculate the block size
    val blockSize = keySize / 8

    // Each ciphertext block is keySize/8 bytes. With 2048 bits and 512 input bytes, blocks start
    // at 0 and 256.
    for (i in 0..dencodedDataBytes.size - 1 step blockSize) {
      var size = blockSize
      // A short final block is passed with its real length rather than running past the array end.
      if ((i + size) > dencodedDataBytes.size)
        size = dencodedDataBytes.size - i
      val block = cipher.doFinal(dencodedDataBytes, i, size)
      decrypted.write(block, 0, block.size)
    }
    val decryptedBytes = decrypted.toByteArray()

    // Convert the bytes to a string using UTF8 encoding
    return String(decryptedBytes, Charsets.UTF_8)
  }


  /**
   * Returns Base64 text of the ciphertext, not raw bytes.
   */
  fun encryptAES(plainText: String, key: ByteArray, transformation: String, iv: ByteArray): String {
    return EncryptUtils.encryptAES2Base64(plainText.toByteArray(Charsets.UTF_8), key, transformation, iv).toString(Charsets.UTF_8)
  }

  /**
   * Expects Base64 ciphertext text, as produced by encryptAES.
   */
  fun decryptAES(encryptData: String, key: ByteArray, transformation: String, iv: ByteArray): String {
    return EncryptUtils.decryptBase64AES(encryptData.toByteArray(Charsets.UTF_8), key, transformation, iv).toString(Charsets.UTF_8)
  }
}
