/*
 * Decodes standard Base64 text as UTF-8; a null input or malformed Base64 returns null instead of
 * throwing.
 */
package cn.allenex.affectivesdk.authentication

import android.util.Base64
import java.nio.charset.Charset

object Base64Decoder {
    fun decodeString(encodedString: String?): String? {
        if (encodedString == null) return null
        return try {
            val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
            String(decodedBytes, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
