package br.com.zenvirio.leitorrfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** main's update check at start (up to date, download and installer, small package, unaccepted address, later, bad JSON): each case serves its own update folder and launches main again in the same process. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private final File site = Files.createTempDirectory("site").toFile();
	private final File update = new File(site, "update");

	public UpdateCheckTest() throws Exception {
		update.mkdirs();
	}

	private void serve(String versao, int packageBytes) throws Exception {
		Files.writeString(new File(update, "versao.json").toPath(), versao);
		byte[] pkg = new byte[packageBytes];
		new Random(1).nextBytes(pkg);
		Files.write(new File(update, "score_go.zip").toPath(), pkg);
	}

	private static String newer(String url) {
		return "{\"version_code\": 2, \"version_name\": \"2.0\", \"apk_url\": \"" + url + "\", \"obrigatoria\": false}";
	}

	private static void assertLogged(String line) {
		assertTrue(line, AndroidHost.log().contains(line));
	}

	@Test
	public void updateCheck() throws Exception {
		HttpsServer server = UpdateServer.start(site);
		try {
			serve("{\"version_code\": 1, \"version_name\": \"1.0\"}", 0);
			AndroidHost host = AndroidHost.launch();
			assertLogged("SCORE UPDATE - Aplicativo atualizado.");
			assertTrue(host.front() instanceof menu);

			// Newer and accepted: ATUALIZAR downloads the package and hands it to the installer
			serve(newer("https://updates.example/update/score_go.zip"), 150_000);
			AndroidHost.answerModal("ATUALIZAR");
			host.start();
			File apk = new File(starter._fileprovider._folderpath, "score_go_update.apk");
			assertEquals(150_000, apk.length());
			Intent installer = host.external.get(0);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = installer.getData();
			assertEquals("content", uri.getScheme());
			assertArrayEquals(Files.readAllBytes(apk.toPath()), host.app.getContentResolver().openInputStream(uri).readAllBytes());
			assertTrue(host.front() instanceof main);
			host.resume();
			assertLogged("SCORE UPDATE - Retornando ao menu.");
			assertTrue(host.front() instanceof menu);

			// A package of 100000 bytes or less is deleted; the optional update gives way to the menu
			serve(newer("https://updates.example/update/score_go.zip"), 100_000);
			AndroidHost.answerModal("ATUALIZAR", "OK");
			host.start();
			assertLogged("SCORE UPDATE - Arquivo vazio ou incompleto.");
			assertFalse(apk.exists());
			assertEquals(1, host.external.size());
			assertTrue(host.front() instanceof menu);

			// An address other than the accepted one: straight to the menu
			serve(newer("https://elsewhere.example/score_go.zip"), 150_000);
			host.start();
			assertLogged("SCORE UPDATE - URL não autorizada.");
			assertTrue(host.front() instanceof menu);

			// DEPOIS
			serve(newer("https://updates.example/update/score_go.zip"), 150_000);
			AndroidHost.answerModal("DEPOIS");
			host.start();
			assertLogged("SCORE UPDATE - Atualização adiada.");
			assertEquals(1, host.external.size());
			assertTrue(host.front() instanceof menu);

			// Text that is not JSON
			serve("<html>manutenção</html>", 0);
			host.start();
			assertLogged("SCORE UPDATE - Erro na verificação.");
			assertTrue(host.front() instanceof menu);
		} finally {
			server.stop(0);
		}
	}
}
