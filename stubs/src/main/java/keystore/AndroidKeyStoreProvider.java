// Stand-in for the Android Keystore: a JCA provider named AndroidKeyStore that keeps secret keys by alias in memory.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps keys only in a static in-memory map, so unlike the Android Keystore they are lost when the
 * process ends, and getEncoded returns their raw bytes.
 */
public class AndroidKeyStoreProvider extends Provider {
	static final HashMap<String, SecretKey> keys = new HashMap<String, SecretKey>();

	public AndroidKeyStoreProvider() {
		super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	public static class Store extends KeyStoreSpi {
		public Key engineGetKey(String alias, char[] password) {
			return keys.get(alias);
		}

		/** Secret keys need no password, as on a device. */
		public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protection) {
			return keys.containsKey(alias) ? new java.security.KeyStore.SecretKeyEntry(keys.get(alias)) : null;
		}

		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(keys.keySet());
		}

		public int engineSize() {
			return keys.size();
		}

		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		public void engineLoad(InputStream stream, char[] password) {
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		public Date engineGetCreationDate(String alias) {
			return null;
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		public void engineStore(OutputStream stream, char[] password) {
		}
	}

	/** Makes an AES key and keeps it under the alias of its KeyGenParameterSpec. */
	public static class AesGenerator extends KeyGeneratorSpi {
		private KeyGenParameterSpec spec;

		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			spec = (KeyGenParameterSpec) params;
		}

		protected void engineInit(SecureRandom random) {
			throw new IllegalStateException("A KeyGenParameterSpec is required");
		}

		protected void engineInit(int keySize, SecureRandom random) {
			throw new IllegalStateException("A KeyGenParameterSpec is required");
		}

		protected SecretKey engineGenerateKey() {
			// Without a key size this stub makes a 256-bit key, where the Android Keystore
			// defaults to 128 bits; the spec's purposes, block modes and paddings are ignored
			// here.
			byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			keys.put(spec.getKeystoreAlias(), key);
			return key;
		}
	}
}
