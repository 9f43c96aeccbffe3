/*
 * Validates a JSON license file and caches the result. The public entry point opens the bundled
 * certificate and passes it to the private check. That check reads the file and rejects it outside
 * its issue/expiry window. It then cuts the raw license_info text out of the file, verifies its
 * RSA signature, and confirms that the signed text parses to the same fields Gson read. The
 * outcome is stored in the returned bean's authentication flag, and null means reading or parsing
 * failed.
 */
package cn.allenex.affectivesdk.authentication

import android.content.Context
import cn.allenex.affective.sdk.utils.AffectiveLogHelper
import cn.allenex.affectivesdk.R
import cn.allenex.affectivesdk.authentication.bean.AuthenticationBean
import cn.allenex.affectivesdk.authentication.bean.LicenseInfo
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale

object AuthenticationHelper {
    /**
     * Cached once a file reaches the signature step, whether it passed or failed; date failures
     * and exceptions leave it null, so a later call checks again.
     */
    private var authenticationBean: AuthenticationBean? = null
    private val gson by lazy {
        Gson()
    }
    private const val TAG = "AuthenticationHelper"

    fun authentication(
        context: Context,
        authenticationFile: InputStream
    ): AuthenticationBean? {
        // Once cached, later calls return the first bean and ignore the new file.
        if (authenticationBean != null) {
            return authenticationBean
        }
        val publicKeyInputStream = context.resources.openRawResource(R.raw.offline_app_cert)
        return authentication(authenticationFile, publicKeyInputStream)
    }

    private fun authentication(
        authenticationFile: InputStream,
        publicKeyInputStream: InputStream,
    ) :AuthenticationBean?{
        try {
            val authenticationFileString = StringBuilder()
            // readLine drops line breaks, so the signature is checked against the file's lines
            // joined without them.
            BufferedReader(InputStreamReader(authenticationFile)).use { reader ->
                var str: String? = reader.readLine()
                while (str != null) {
                    authenticationFileString.append(str)
                    str = reader.readLine()
                }
            }

            val authenticationBean = gson.fromJson(
                authenticationFileString.toString(),
                AuthenticationBean::class.java
            )
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Dates parse to local midnight, so a license stops being valid at the start of its
            // expiry day; an unparsable date throws and ends in null.
            if (sdf.parse(authenticationBean.licenseInfo.issueDate)?.time?:0L > System.currentTimeMillis()) {
                authenticationBean.authentication = false
                AffectiveLogHelper.e(TAG,"issueDate authentication error")
                return authenticationBean
            }
            if (sdf.parse(authenticationBean.licenseInfo.expiryDate)?.time?:0L < System.currentTimeMillis()) {
                authenticationBean.authentication = false
                AffectiveLogHelper.e(TAG,"expiryDate authentication error")
                return authenticationBean
            }

            // Cut the raw license_info object text out of the file; the signature covers that text
            var startIndex = 0
            var endIndex = authenticationFileString.length
            val startIndexTmp = authenticationFileString.indexOf("license_info")
            if (startIndexTmp > 0) {
                // Skips the 12-character key plus its closing quote and colon, so this assumes no
                // space before the colon.
                startIndex = startIndexTmp + 14
            }
            val endIndexTmp = authenticationFileString.indexOf("signature")
            if (endIndexTmp > 0) {
                // Steps back over the quote and comma before the key. In compact `},"signature"`
                // text this also drops the closing brace, which parseSignedLicenseInfo then
                // restores.
                endIndex = endIndexTmp - 3
            }
            val licenseInfo = authenticationFileString.substring(startIndex, endIndex).replace("\n", "").trimStart().trimEnd().toString()
            val signature = authenticationBean.signature
            var authentication =
                RSAPublicKeyVerification.verifySignature(publicKeyInputStream, licenseInfo, signature)
            if (authentication) {
                // The fields in use must be exactly the ones covered by the signature
                val signedLicenseInfo = runCatching { parseSignedLicenseInfo(licenseInfo) }.getOrNull()
                // Data-class equality compares every field, including the nested lists. A null
                // parse fails too, so only fields covered by the signature are accepted.
                if (signedLicenseInfo != authenticationBean.licenseInfo) {
                    AffectiveLogHelper.e(TAG,"license_info authentication error")
                    authentication = false
                }
            }
            // Callers must check this flag, because a non-null bean is also returned for a failed
            // license.
            authenticationBean.authentication = authentication
            this.authenticationBean = authenticationBean
            return authenticationBean
        } catch (e: Exception) {
           // Any read, JSON, date or verification exception ends here and returns null without
           // caching.
           e.printStackTrace()
        }
        return null
    }

    private fun parseSignedLicenseInfo(signedText: String): LicenseInfo? {
        // Adds a closing brace only when the slice has more openings than closings.
        val text = if (signedText.count { it == '{' } > signedText.count { it == '}' }) "$signedText}" else signedText
        val reader = JsonReader(StringReader(text))
        // Lenient mode accepts loosely formatted JSON in the cut-out text.
        reader.isLenient = true
        return gson.fromJson<LicenseInfo>(reader, LicenseInfo::class.java)
    }

}
