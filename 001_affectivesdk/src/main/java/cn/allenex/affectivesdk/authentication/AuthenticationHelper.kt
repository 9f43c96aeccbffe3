/*
 * Checks a license file against a public key bundled as a raw resource and caches the result. The
 * file is read into one string, parsed with Gson, and the raw text between the "license_info" and
 * "signature" keys is checked by RSAPublicKeyVerification against the parsed signature. The result
 * goes into the bean's authentication flag. Any exception returns null and caches nothing.
 */
package cn.allenex.affectivesdk.authentication

import android.content.Context
import cn.allenex.affectivesdk.R
import cn.allenex.affectivesdk.authentication.bean.AuthenticationBean
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object AuthenticationHelper {
    private val gson by lazy { Gson() }
    private var authenticationBean: AuthenticationBean? = null

    fun authentication(context: Context, authenticationFile: InputStream): AuthenticationBean? {
        // Once a bean is cached, every later call returns it without reading the given stream,
        // even if verification had failed.
        if (authenticationBean != null) return authenticationBean!!

        val publicKeyInputStream = context.resources.openRawResource(R.raw.offline_app_cert)
        return authentication(authenticationFile, publicKeyInputStream)
    }

    private fun authentication(
        authenticationFile: InputStream,
        publicKeyInputStream: InputStream
    ): AuthenticationBean? {
        return try {
            val authenticationFileString = StringBuilder()
            // readLine drops line terminators, so the joined text has no line breaks; use closes
            // the reader and authenticationFile.
            BufferedReader(InputStreamReader(authenticationFile)).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    authenticationFileString.append(line)
                    line = bufferedReader.readLine()
                }
            }
            val authenticationBean =
                gson.fromJson(authenticationFileString.toString(), AuthenticationBean::class.java)
            // The signed text is the raw JSON between the "license_info" key and the "signature" key
            var startIndex = 0
            var endIndex = authenticationFileString.length
            val indexStart = authenticationFileString.indexOf("license_info")
            // indexOf returns -1 when absent, and a match at index 0 is also skipped, so the
            // bounds stay at the whole string.
            if (indexStart > 0) {
                // Skips the key, its closing quote and the colon (14 characters): for
                // {"license_info":..., the match at 2 gives a start of 16.
                startIndex = indexStart + "license_info\":".length
            }
            val indexSignature = authenticationFileString.indexOf("signature")
            if (indexSignature > 0) {
                // Stops three characters before the signature key, cutting off the separator
                // before it.
                endIndex = indexSignature - "\",\"".length
            }
            val licenseInfoString = authenticationFileString.substring(startIndex, endIndex)
                .replace("\n", "")
                .trimStart()
                .trimEnd()
            val signature = authenticationBean.signature
            val authentication =
                RSAPublicKeyVerification.verifySignature(
                    publicKeyInputStream,
                    licenseInfoString,
                    signature
                )
            authenticationBean.authentication = authentication
            AuthenticationHelper.authenticationBean = authenticationBean
            authenticationBean
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
