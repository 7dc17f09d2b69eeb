/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters.
 */
package pro.dorlevia.ftl.euvic.core.helpers

import java.security.MessageDigest

class HashHelper {
    companion object {
        fun calculateSha256(text:String):String {
            val bytes = text.toByteArray()
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(bytes)
            var result = ""
            for (b in digest) {
                // Prints two digits even for negative bytes, e.g. -1 becomes "ff".
                val st = String.format("%02x", b)
                result += st
            }
            return result
        }
    }
}
