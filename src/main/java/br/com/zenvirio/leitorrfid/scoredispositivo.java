/*
 * Reads a device code from a local SQLite configuration table, and saves, loads and removes an API
 * token. The token is kept in SharedPreferences, encrypted with an AES-GCM key held in the Android
 * Keystore. The underscore-prefixed methods take a BA context and call the Score* static methods
 * of this same class by name through JavaObject. They log failures through Common.LogImpl and
 * return "" or false instead of throwing. The ciphertext and its IV are stored as Base64 strings
 * under two keys of one preferences file, so saving writes both and loading needs both.
 */
package br.com.zenvirio.leitorrfid;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class scoredispositivo {
	private static final String SCORE_IV = "api_token_iv";
	private static final String SCORE_KEY_ALIAS = "score_api_token_key";
	private static final String SCORE_PREFS = "score_secure_storage";
	private static final String SCORE_TOKEN = "api_token_enc";
	private static scoredispositivo mostCurrent = new scoredispositivo();
	/**
	 * Database file name inside the internal directory; it stays empty until _process_globals
	 * assigns it, so that must run before _loadcodigodispositivo.
	 */
	public static String _arquivo_banco = "";
	public Common __c = null;
	public main _main = null;
	public starter _starter = null;
	public menu _menu = null;
	public entrega _entrega = null;
	public atualizar _atualizar = null;
	public scorebanco _scorebanco = null;
	public splash _splash = null;
	public httputils2service _httputils2service = null;

	public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}

	public static String _apagartoken(BA ba) throws Exception {
		try {
			JavaObject _jo = new JavaObject();
			// The class name is built from the runtime package name so the static lookup resolves
			// to this class and its Score* methods.
			_jo.InitializeStatic(B4AApplication.getPackageName() + ".scoredispositivo");
			_jo.RunMethod("ScoreApagarTokenSeguro", (Object[]) Common.Null);
		} catch (Exception e6) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e6);
			Common.LogImpl("", "Erro ao apagar token seguro:", 0);
			Common.LogImpl("", Common.LastException(ba).getMessage(), 0);
		}
		return "";
	}

	public static String _carregartoken(BA ba) throws Exception {
		try {
			JavaObject _jo = new JavaObject();
			_jo.InitializeStatic(B4AApplication.getPackageName() + ".scoredispositivo");
			// A null result from the reflective call is turned into "" so callers only ever
			// compare against "".
			Object _r = _jo.RunMethod("ScoreCarregarTokenSeguro", (Object[]) Common.Null);
			if (_r == null) {
				return "";
			}
			return BA.ObjectToString(_r);
		} catch (Exception e8) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e8);
			Common.LogImpl("", "Erro ao carregar token do Android Keystore:", 0);
			Common.LogImpl("", Common.LastException(ba).getMessage(), 0);
			return "";
		}
	}

	public static boolean _hascodigodispositivo(BA ba) throws Exception {
		// True only when a non-empty code was read; any load failure also yields "" and therefore
		// false.
		return !_loadcodigodispositivo(ba).equals("");
	}

	public static String _loadcodigodispositivo(BA ba) throws Exception {
		SQL _sql = new SQL();
		String _codigo;
		try {
			// With the create flag set, a missing file is created empty, the query then fails on
			// the absent table, and the catch returns "".
			_sql.Initialize(File.getDirInternal(), _arquivo_banco, true);
			_codigo = _sql.ExecQuerySingleResult2("SELECT valor FROM configuracoes WHERE chave = ?",
					new String[]{"codigo_dispositivo"});
			_sql.Close();
		} catch (Exception e7) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e7);
			Common.LogImpl("", "Erro ao carregar c\u00f3digo do dispositivo:", 0);
			Common.LogImpl("", Common.LastException(ba).getMessage(), 0);
			// The handle is closed here as well, because the exception may come after Initialize
			// has already succeeded.
			if (_sql.IsInitialized()) {
				_sql.Close();
			}
			return "";
		}
		// A null result means no row holds that key, and it is reported as "".
		if (_codigo == null) {
			return "";
		}
		return _codigo;
	}

	public static String _process_globals() throws Exception {
		_arquivo_banco = main.decodeString(new byte[]{}, 463816);
		return "";
	}

	public static boolean _salvartoken(BA ba, String _token) throws Exception {
		try {
			JavaObject _jo = new JavaObject();
			_jo.InitializeStatic(B4AApplication.getPackageName() + ".scoredispositivo");
			// A thrown error, or false from ScoreSalvarTokenSeguro, both come back as false.
			return BA.ObjectToBoolean(_jo.RunMethod("ScoreSalvarTokenSeguro", new Object[]{_token}));
		} catch (Exception e5) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e5);
			Common.LogImpl("", "Erro ao salvar token no Android Keystore:", 0);
			Common.LogImpl("", Common.LastException(ba).getMessage(), 0);
			return false;
		}
	}

	private static Context ScoreContext() {
		return BA.applicationContext;
	}

	// Loads the AES key from the Android Keystore, generating it on first use.
	private static SecretKey getOrCreateScoreKey() throws Exception {
		// The Android Keystore must be loaded with a null parameter before aliases can be queried.
		KeyStore _keystore = KeyStore.getInstance("AndroidKeyStore");
		_keystore.load(null);
		if (_keystore.containsAlias(SCORE_KEY_ALIAS)) {
			return ((KeyStore.SecretKeyEntry) _keystore.getEntry(SCORE_KEY_ALIAS, null)).getSecretKey();
		}
		KeyGenerator _keygen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		// The key permits only GCM with no padding, matching the AES/GCM/NoPadding transformation
		// used to encrypt and decrypt.
		_keygen.init(new KeyGenParameterSpec.Builder(SCORE_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM")
				.setEncryptionPaddings("NoPadding").build());
		return _keygen.generateKey();
	}

	public static boolean ScoreSalvarTokenSeguro(String _token) {
		try {
			// A null or empty token writes nothing and returns false.
			if (_token != null && _token.length() != 0) {
				SecretKey _key = getOrCreateScoreKey();
				Cipher _cipher = Cipher.getInstance("AES/GCM/NoPadding");
				_cipher.init(Cipher.ENCRYPT_MODE, _key);
				// No IV is supplied on init, so the cipher generates a fresh one per save, and it
				// must be stored to decrypt later.
				byte[] _iv = _cipher.getIV();
				byte[] _encrypted = _cipher.doFinal(_token.getBytes(StandardCharsets.UTF_8));
				String _ivb64 = Base64.encodeToString(_iv, Base64.NO_WRAP);
				String _encryptedb64 = Base64.encodeToString(_encrypted, Base64.NO_WRAP);
				// apply() updates the in-memory preferences at once and writes to disk
				// asynchronously, so true is returned before the write finishes.
				ScoreContext().getSharedPreferences(SCORE_PREFS, Context.MODE_PRIVATE).edit()
						.putString(SCORE_TOKEN, _encryptedb64).putString(SCORE_IV, _ivb64).apply();
				return true;
			}
		} catch (Exception e23) {
			Log.e("SCORE", "Erro ao salvar token seguro", e23);
		}
		return false;
	}

	public static String ScoreCarregarTokenSeguro() {
		try {
			SharedPreferences _prefs = ScoreContext().getSharedPreferences(SCORE_PREFS, Context.MODE_PRIVATE);
			String _encryptedb64 = _prefs.getString(SCORE_TOKEN, "");
			String _ivb64 = _prefs.getString(SCORE_IV, "");
			// If either value is missing, "" is returned before any key lookup or creation
			// happens.
			if (_encryptedb64 != null && _encryptedb64.length() != 0 && _ivb64 != null && _ivb64.length() != 0) {
				SecretKey _key = getOrCreateScoreKey();
				byte[] _encrypted = Base64.decode(_encryptedb64, Base64.NO_WRAP);
				byte[] _iv = Base64.decode(_ivb64, Base64.NO_WRAP);
				Cipher _cipher = Cipher.getInstance("AES/GCM/NoPadding");
				// A 128-bit tag matches the default tag the encrypting cipher appends. If the key
				// was regenerated or the stored data altered, doFinal throws and the catch returns
				// "".
				_cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(128, _iv));
				byte[] _plain = _cipher.doFinal(_encrypted);
				return new String(_plain, StandardCharsets.UTF_8);
			}
			return "";
		} catch (Exception e32) {
			Log.e("SCORE", "Erro ao carregar token seguro", e32);
			return "";
		}
	}

	public static void ScoreApagarTokenSeguro() {
		try {
			// Only the ciphertext and IV are removed; the Keystore key stays and is reused by the
			// next save.
			ScoreContext().getSharedPreferences(SCORE_PREFS, Context.MODE_PRIVATE).edit().remove(SCORE_TOKEN)
					.remove(SCORE_IV).apply();
		} catch (Exception e13) {
			Log.e("SCORE", "Erro ao apagar token seguro", e13);
		}
	}
}
