/*
 * Checks that scoredispositivo keeps the device token under the AndroidKeyStore alias
 * score_api_token_key, so that its text never appears in the score_secure_storage preferences. It
 * also checks that a new save replaces the token, that an empty token is refused and the old one
 * kept, and that deleting the token leaves an empty string.
 */
package br.com.zenvirio.leitorrfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;

import anywheresoftware.b4a.BA;

@RunWith(RobolectricTestRunner.class)
public class ScoreDispositivoTest {
	@Test
	public void tokenRoundTripThroughTheKeystoreAndNoDeviceCode() throws Exception {
		AndroidHost.launch();
		BA ba = main.processBA;

		assertTrue(scoredispositivo._salvartoken(ba, "token-1"));
		KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
		keystore.load(null);
		assertTrue(keystore.containsAlias("score_api_token_key"));
		assertFalse(main.processBA.context.getSharedPreferences("score_secure_storage", 0).getAll().toString().contains("token-1"));
		assertEquals("token-1", scoredispositivo._carregartoken(ba));
		assertTrue(scoredispositivo._salvartoken(ba, "token-2"));
		assertEquals("token-2", scoredispositivo._carregartoken(ba));
		assertFalse(scoredispositivo._salvartoken(ba, ""));
		assertEquals("token-2", scoredispositivo._carregartoken(ba));
		scoredispositivo._apagartoken(ba);
		assertEquals("", scoredispositivo._carregartoken(ba));

		// With no device code saved, the loader gives an empty string.
		assertEquals("", scoredispositivo._loadcodigodispositivo(ba));
	}
}
