/*
 * Drives atualizar's buttons end to end: an update without credentials reports the error, syncing
 * an event with no pending movements shows a message, and syncing two pending ones is refused
 * because the tablet is not provisioned. Exporting writes one CSV in the shared folder and sends
 * it through a share intent. After each action the buttons and the event list must be enabled
 * again.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import anywheresoftware.b4a.keywords.DateTime;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of atualizar (update data, sync pending movements, export them) on a tablet with events, pending movements and no credentials. */
@RunWith(RobolectricTestRunner.class)
public class AtualizarActionsTest {
	/**
	 * Besides the named buttons, the event list must be enabled too, so each action must re-enable
	 * it when it ends.
	 */
	private static void assertEnabled(AndroidHost host, String... buttons) {
		for (String b : buttons)
			assertTrue(b, host.button(b).isEnabled());
		assertTrue(atualizar.mostCurrent._eventlist.getObject().isEnabled());
	}

	@Test
	public void buttons() throws Exception {
		AndroidHost host = AndroidHost.launch();
		SyncFixtures.twoEvents();
		host.click("ATUALIZAR DADOS / EVENTOS");

		host.click("ATUALIZAR DADOS");
		assertEquals("Este tablet não possui credenciais válidas.", detail());
		assertEnabled(host, "ATUALIZAR DADOS");

		// The event at position 1 has no pending movements; settle lets the selection event run
		// before the click.
		atualizar.mostCurrent._eventlist.getObject().setSelection(1);
		host.settle();
		host.click("SINCRONIZAR PENDÊNCIAS");
		assertEquals("Não existem movimentações pendentes para este evento.", AndroidHost.dialogText());
		host.answer("OK");

		// Back to position 0, the event with two pending movements.
		atualizar.mostCurrent._eventlist.getObject().setSelection(0);
		host.settle();
		host.click("SINCRONIZAR PENDÊNCIAS");
		assertTrue(AndroidHost.dialogText().contains("Movimentações pendentes: 2"));
		host.answer("SINCRONIZAR");
		assertTrue(AndroidHost.log().contains("Mensagem: Tablet não provisionado."));
		// A run refused before taking the lock reports the event of the previous run (none here)
		assertEquals("Sincronizadas: 0\nNovos conflitos: 0\nPendentes restantes: 0\nConflitos acumulados: 0", detail());
		assertEnabled(host, "ATUALIZAR DADOS", "SINCRONIZAR PENDÊNCIAS", "VOLTAR AO MENU");

		// The folder fileprovider shares from; the export must leave exactly one file there.
		File shared = new File(starter._fileprovider._folderpath);
		host.click("EXPORTAR PENDÊNCIAS");
		host.answer("CANCELAR");
		// Cancelling writes no file and sends no intent.
		assertEquals(0, shared.list().length);
		assertTrue(host.external.isEmpty());

		// Saved so the test can check that the export leaves DateTime's formats as they were.
		String formats = DateTime.getDateFormat() + " " + DateTime.getTimeFormat();
		host.click("EXPORTAR PENDÊNCIAS");
		assertTrue(AndroidHost.dialogText().contains("Pendências encontradas: 2"));
		host.answer("GERAR");
		assertEquals(formats, DateTime.getDateFormat() + " " + DateTime.getTimeFormat());
		assertEquals(1, shared.list().length);
		assertTrue(shared.list()[0].matches("score_pendencias_evento_10_.*\\.csv"));
		Intent share = host.external.get(0);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/csv", share.getType());
		Uri csv = share.getParcelableExtra(Intent.EXTRA_STREAM);
		String[] lines = new String(host.app.getContentResolver().openInputStream(csv).readAllBytes(), StandardCharsets.UTF_8).split("\n");
		assertEquals("Evento;ID Operacao;Data Hora;UID;HMC;Colaborador;Local;Turno;Departamento;Tipo Operacao;Presentes;Status Sync;Tentativas;Observacao;Alerta Estoque", lines[1]);
		// Four lines: the line before the header, the header, and one row for each of the two
		// pending movements.
		assertEquals(4, lines.length);
		// Text fields are quoted and separated by semicolons; the attempt count is unquoted.
		assertEquals("\"Natal 2026\";\"OP1\";\"2026-12-01 10:00:00\";\"UID1\";\"H1\";\"Ana Souza\";\"Fábrica\";\"A\";\"RH\";\"RETIRADA\";\"Cesta A | Panetone\";\"PENDENTE\";0;\"\";\"\"", lines[2]);
		assertTrue(lines[3], lines[3].startsWith("\"Natal 2026\";\"OP2\";\"2026-12-01 10:05:00\";\"UID2\";\"H2\";\"Bruno Lima\";"));
	}
}
