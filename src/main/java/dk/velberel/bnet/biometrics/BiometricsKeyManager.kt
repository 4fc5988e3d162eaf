/*
 * Wraps the Android keystore entry for one alias: it generates an AES key there and provides that
 * key and an AES/CBC/PKCS7 cipher for it.
 */
package dk.velberel.bnet.biometrics

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Keeps the login's AES key in the Android keystore under the given alias.
 */
@RequiresApi(Build.VERSION_CODES.M)
class BiometricsKeyManager(private val alias: String) {

    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Each read returns a new, uninitialised Cipher.
     */
    val cipher: Cipher
        get() = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)

    /**
     * Throws when no key is stored under alias. generateSecretKey must have run with a spec built
     * for the same alias, because the key is stored under the alias the spec names, not this one.
     */
    val secretKey: SecretKey
        get() = keyStore.getKey(alias, null) as SecretKey

    fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }
}
