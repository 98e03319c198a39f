/*
 * Starts the app with no reachable update server: during the first 2 s the splash shows white with
 * two logos and no update log, and once settled the failed check is logged and the menu appears
 * with its one button.
 */
package br.com.zenvirio.leitorrfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@Test
	public void splashThenMenuWhenTheUpdateServerIsDown() throws Exception {
		// Only the first 2000 ms of the main clock run, so later scheduled steps have not happened
		// yet.
		AndroidHost host = AndroidHost.launchFor(2000);
		main splash = (main) host.front();
		assertEquals(List.of("Desenvolvido por", "Versão 1.0"), host.texts());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) splash.layout.getBackground()).getColor());
		for (ImageView logo : new ImageView[] {splash._logoimage.getObject(), splash._footerlogoimage.getObject()})
			assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
		assertTrue(AndroidHost.log().stream().noneMatch(l -> l.startsWith("SCORE UPDATE")));

		// Runs the rest, including the update check and its failure.
		host.settle();
		assertTrue(AndroidHost.log().contains("SCORE UPDATE - Servidor indisponível."));
		assertTrue(host.front() instanceof menu);
		assertEquals(List.of("ATUALIZAR DADOS / EVENTOS"), host.texts());
	}
}
