/*
 * Verifies a SHA256withRSA signature over a string, using a public key read from a PEM stream with
 * Bouncy Castle. verifySignature parses the key, feeds it the text's bytes and checks the decoded
 * Base64 signature against them. Every failure, including a bad key, returns false rather than
 * throwing.
 */
package cn.allenex.affectivesdk.authentication

import android.util.Base64
import java.io.InputStream
import java.io.InputStreamReader
import java.security.PublicKey
import java.security.Signature
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter

object RSAPublicKeyVerification {

    private fun parsePKCS1PublicKey(publicKeyInputStream: InputStream): PublicKey? {
        try {
            val pemParser = PEMParser(InputStreamReader(publicKeyInputStream))
            // If the first PEM object is not a SubjectPublicKeyInfo, the cast throws and the
            // method returns null.
            val publicKeyInfo = pemParser.readObject() as SubjectPublicKeyInfo
            // Closing the parser also closes the caller's stream, so it cannot be read again.
            pemParser.close()

            val converter = JcaPEMKeyConverter()
            return converter.getPublicKey(publicKeyInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun verifySignature(publicKeyInputStream: InputStream, data: String, signature: String): Boolean {
        return try {
            val publicKey = parsePKCS1PublicKey(publicKeyInputStream)
            if (publicKey != null) {
                val sig = Signature.getInstance("SHA256withRSA")
                sig.initVerify(publicKey)
                // Kotlin encodes the text as UTF-8; these bytes must match the signed bytes
                // exactly.
                sig.update(data.toByteArray())
                // Malformed Base64 throws IllegalArgumentException, which is caught below and
                // gives false.
                val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
                return sig.verify(signatureBytes)
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
