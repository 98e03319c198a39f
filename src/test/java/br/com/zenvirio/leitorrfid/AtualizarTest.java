/*
 * Opens atualizar from the menu twice: first with no saved events, where the update button is
 * disabled and the list refresh is skipped for lack of credentials, then after twoEvents, where
 * the first event is selected and ready offline and the second shows as not prepared. Back and
 * VOLTAR AO MENU must both return to menu.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.detail;
import static br.com.zenvirio.leitorrfid.SyncFixtures.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The menu opens atualizar, which lists the saved events and shows the selected one's status. */
@RunWith(RobolectricTestRunner.class)
public class AtualizarTest {
	@Test
	public void openPickAndReturn() throws Exception {
		AndroidHost host = AndroidHost.launch();
		host.click("ATUALIZAR DADOS / EVENTOS");
		assertTrue(host.front() instanceof atualizar);
		assertEquals("Nenhum evento salvo neste tablet", status());
		assertFalse(host.button("ATUALIZAR DADOS").isEnabled());
		assertTrue(AndroidHost.log().contains("Lista de eventos não atualizada: dispositivo sem credenciais."));
		host.back();
		assertTrue(host.front() instanceof menu);

		// Saved while menu is in front; atualizar reads the database when it opens.
		SyncFixtures.twoEvents();
		host.click("ATUALIZAR DADOS / EVENTOS");
		assertEquals(List.of("Natal 2026", "Páscoa 2027"), List.of(atualizar.mostCurrent._eventlist.getObject().getItemAtPosition(0),
				atualizar.mostCurrent._eventlist.getObject().getItemAtPosition(1)));
		// With saved events, the first one is selected on opening.
		assertEquals(0, atualizar.mostCurrent._eventlist.getSelectedIndex());
		assertEquals("PRONTO PARA USO OFFLINE", status());
		assertTrue(detail(), detail().startsWith("Produtos: 2\nColaboradores: 2\nÚltima atualização: "));
		// Version 7, two pending movements and one conflict for the first event.
		assertTrue(detail(), detail().endsWith("\nVersão local: 7\nPendentes: 2 | Conflitos: 1"));
		assertTrue(host.button("ATUALIZAR DADOS").isEnabled());

		atualizar.mostCurrent._eventlist.getObject().setSelection(1);
		host.settle();
		assertEquals("NÃO PREPARADO NESTE TABLET", status());
		// The second event has one product, no collaborators and was never updated.
		assertEquals("Produtos: 1\nColaboradores: 0\nÚltima atualização: NÃO REALIZADA\nVersão local: 0\nPendentes: 0 | Conflitos: 0", detail());

		host.click("VOLTAR AO MENU");
		assertTrue(host.front() instanceof menu);
	}
}
