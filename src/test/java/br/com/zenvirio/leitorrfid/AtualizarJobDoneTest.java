/*
 * Feeds atualizar's JobDone two answers from a local test API: an event list, which is saved and
 * merged into the list shown, and a version check whose base version equals the local one, which
 * marks the event up to date. The jobs are built here with device headers, because the tablet has
 * no credentials.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.detail;
import static br.com.zenvirio.leitorrfid.SyncFixtures.json;
import static br.com.zenvirio.leitorrfid.SyncFixtures.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** atualizar's JobDone: the event list is saved and listed and the version check finds the app up to date, with the jobs built as _requesteventlist and _requestversioncheck build them past their device check. */
@RunWith(RobolectricTestRunner.class)
public class AtualizarJobDoneTest {
	/**
	 * Headers are set after _download; they still go out because submission is posted to the main
	 * looper, which settle runs.
	 */
	private static httpjob send(String name, String url) throws Exception {
		httpjob job = new httpjob();
		job._initialize(atualizar.processBA, name, atualizar.getObject());
		job._download(url);
		job._getrequest().SetHeader("X-Device-Code", "TAB-01");
		job._getrequest().SetHeader("X-Device-Token", "token");
		return job;
	}

	@Test
	public void eventListAndVersionCheck() throws Exception {
		// The API answers /eventos with two events, one of them new (id 30), and any other path
		// with base version 7.
		SyncFixtures.Api api = new SyncFixtures.Api(r -> json(r.path.equals("/eventos")
				? "{'success': true, 'eventos': [{'id': 10, 'nome': 'Natal 2026', 'data_fim': '2026-12-25'},"
						+ " {'id': 30, 'nome': 'Réveillon 2027', 'slug': 'reveillon', 'data_inicio': '2026-12-31', 'data_fim': '2027-01-01'}]}"
				: "{'success': true, 'versao_base': 7}"));
		try {
			AndroidHost host = AndroidHost.launch();
			SyncFixtures.twoEvents();
			host.click("ATUALIZAR DADOS / EVENTOS");

			// Set as _requesteventlist would set it, so the test can see JobDone clear it.
			atualizar.eventsLoading = true;
			send("listar_eventos", api.url("/eventos"));
			host.settle();
			assertFalse(atualizar.eventsLoading);
			// 10 and 20 come from twoEvents; 30 is added from the answer, and 20 stays although
			// the server left it out.
			assertEquals(List.of(10, 20, 30), atualizar.mostCurrent._event_ids.getObject());
			assertEquals("2027-01-01", atualizar.database.ExecQuerySingleResult2("SELECT data_fim FROM eventos WHERE id = ?", new String[] {"30"}));
			assertEquals("Réveillon 2027", atualizar.mostCurrent._eventlist.getObject().getItemAtPosition(2));

			// Set as _requestversioncheck would set it; JobDone resets it to 0 once handled.
			atualizar.versionCheckEventId = 10;
			send("verificar_versao_evento_atualizar", api.url("/colaboradores?evento_id=10&somente_versao=1"))._tag = 10;
			host.settle();
			assertEquals("PRONTO E ATUALIZADO", status());
			// Local version 7 from twoEvents equals versao_base 7.
			assertTrue(detail().contains("\nVersão local: 7\nVersão VPS: 7\n"));
			assertEquals(0, atualizar.versionCheckEventId);
		} finally {
			api.stop();
		}
	}
}
