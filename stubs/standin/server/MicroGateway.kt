// Stand-in for the micro API gateway that the app's lib_micro_api talks to (the real one is a
// server that can't be had here). Written from the client's code: it undoes what APIHelper does to
// a request, checks its SM3 signature, runs the handler of its apiACode and seals the answer.
package standin.server

import com.google.gson.Gson
import java.net.URLDecoder
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.digests.SM3Digest

class MicroGateway(
    private val saCode: String,
    private val token: String,
    private val aesKey: String,
    private val aesIv: String
) {
    /** A request the gateway has opened: its code and its plain JSON data. */
    class Request(val code: String, val json: String)

    class GatewayException(val err: String, message: String) : Exception(message)

    /** A handler's payload sent as its text, not as JSON (the client reads some answers' decrypted text as it is). */
    class Text(val text: String)

    /** A handler's payload with the message the client shows (Msg), e.g. what was done. */
    class Answer(val msg: String, val payload: Any?)

    private val handlers = HashMap<String, (String) -> Any?>()
    private val gson = Gson()

    /** [handler] gets the request's JSON and returns the payload, sent as JSON (a [Text] as its text, an [Answer] with its Msg). */
    fun handle(code: String, handler: (String) -> Any?) {
        handlers[code] = handler
    }

    /**
     * Opens a form-decoded request: apiData was URL-encoded once more by the client before the
     * form encoding, then it is Base64 of AES-CBC. The signature covers the fields in the client's
     * order with the Base64 apiData.
     */
    fun open(form: Map<String, String>): Request {
        val data = URLDecoder.decode(form["apiData"] ?: "", "UTF-8")
        val signed = listOf("apiReqCode", "apiSaCode", "apiACode", "apiAVersions", "apiAEncryption", "apiKey")
            .mapNotNull { form[it] }.joinToString("") +
            form["apiTimestamp"] + form["apiRandom"] + data +
            sm3(form["apiTimestamp"] + form["apiRandom"] + token)
        if (form["apiSaCode"] != saCode || sm3(signed) != form["apiSignature"]) {
            throw GatewayException("4001", "签名校验失败")
        }
        val code = form["apiACode"] ?: ""
        val json = if (form["apiAEncryption"] != "2") data
        else String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(data)), Charsets.UTF_8)
        return Request(code, json)
    }

    /** The gateway's answer to a form-decoded request: `{"Err","Msg","Data"}`, Data sealed. */
    fun answer(form: Map<String, String>): String {
        val result = try {
            val request = open(form)
            val handler = handlers[request.code] ?: throw GatewayException("4004", "未知的接口 ${request.code}")
            val answer = handler(request.json).let { it as? Answer ?: Answer("", it) }
            val payload = answer.payload
            mapOf("Err" to "0", "Msg" to answer.msg, "Data" to seal(if (payload is Text) payload.text else gson.toJson(payload)))
        } catch (e: GatewayException) {
            mapOf("Err" to e.err, "Msg" to e.message, "Data" to "")
        } catch (e: Exception) {
            mapOf("Err" to "5000", "Msg" to (e.message ?: e.toString()), "Data" to "")
        }
        return gson.toJson(result)
    }

    fun seal(plain: String): String =
        Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, plain.toByteArray(Charsets.UTF_8)))

    private fun aes(mode: Int, bytes: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(aesKey.toByteArray(), "AES"), IvParameterSpec(aesIv.toByteArray()))
        return cipher.doFinal(bytes)
    }

    private fun sm3(text: String): String {
        val digest = SM3Digest()
        val bytes = text.toByteArray(Charsets.UTF_8)
        digest.update(bytes, 0, bytes.size)
        val out = ByteArray(32)
        digest.doFinal(out, 0)
        return out.joinToString("") { "%02x".format(it) }
    }
}
