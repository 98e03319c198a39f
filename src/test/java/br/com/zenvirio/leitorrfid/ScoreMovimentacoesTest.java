/*
 * Drives scoremovimentacoes' upload of pending movements against a local JSON API whose answer
 * depends on the operation id in the request body. sincronizar takes the movement lock and sets
 * the fields the module's start would set. It then runs _syncnextmovement until the host settles,
 * after which the lock must be free and the run flag cleared. Three runs, on events 7, 8 and 9,
 * check the request bodies and headers, the status written back to each row, and the counts and
 * message shown on atualizar.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.detail;
import static br.com.zenvirio.leitorrfid.SyncFixtures.json;
import static br.com.zenvirio.leitorrfid.SyncFixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import anywheresoftware.b4a.sql.SQL;

@RunWith(RobolectricTestRunner.class)
public class ScoreMovimentacoesTest {
	/**
	 * OP1 is accepted with remote id R1. OP2 is reported as already withdrawn, with remote id R0,
	 * which becomes a conflict. Any other operation is refused with the message Recusado.
	 */
	private static String answer(SyncFixtures.Request r) {
		if (r.body.contains("\"OP1\""))
			return json("{'success':true,'id_remoto':'R1'}");
		if (r.body.contains("\"OP2\""))
			return json("{'success':false,'already_retired':true,'id_remoto':'R0','data_hora_original':'2024-12-20 09:00'}");
		return json("{'success':false,'message':'Recusado'}");
	}

	/** What _startsync does after its checks (the device code is hidden), then the run until it ends. */
	private static void sincronizar(AndroidHost host, scoremovimentacoes mov, int eventoId) throws Exception {
		// The second acquire must fail, which proves that MANUAL holds the lock before the run
		// starts. The run itself is expected to release the lock when it ends.
		assertTrue(starter._acquiremovementlock("MANUAL"));
		assertFalse(starter._acquiremovementlock("MANUAL"));
		mov._manuallock = true;
		mov._event_id = eventoId;
		mov._sincronizadas = 0;
		mov._conflitos = 0;
		mov._syncrunning = true;
		mov._syncnextmovement();
		host.settle();
		assertEquals("", starter._movementlockowner);
		assertFalse(mov._syncrunning);
	}

	private static void assertDetalhe(String contagens, String mensagem) {
		// Only the prefix of the detail label is compared, so nothing after the counts is checked
		// there; the message is checked in the log instead.
		assertTrue(detail().startsWith(contagens));
		assertTrue(AndroidHost.log().contains("Mensagem: " + mensagem));
	}

	@Test
	public void postsPendingMovementsMarksThemAndStopsOnARefusalOrABrokenGiftList() throws Exception {
		SyncFixtures.Api api = new SyncFixtures.Api(ScoreMovimentacoesTest::answer);
		AndroidHost host = AndroidHost.launch();
		host.click("ATUALIZAR DADOS / EVENTOS");
		SQL db = atualizar.database;
		db.ExecNonQuery("INSERT INTO configuracoes VALUES ('quantidade_presentes_7', '2')");
		db.ExecNonQuery("INSERT INTO movimentacoes (id, evento_id, id_operacao, uid_cartao, hmc, tipo_operacao, data_hora, observacao, alerta_estoque, evento_produto_id) VALUES "
				+ "(1, 7, 'OP1', 'U1', 'H1', 'RETIRADA', '2024-12-20 10:00', 'obs', 'BAIXO', 1), (2, 7, 'OP2', 'U2', 'H2', 'RETIRADA', '2024-12-20 10:05', '', '', 2), "
				+ "(3, 8, 'OP3', 'U3', 'H3', 'RETIRADA', '2024-12-20 10:10', '', '', 1), (4, 8, 'OP4', 'U4', 'H4', 'RETIRADA', '2024-12-20 10:15', '', '', 1), "
				+ "(5, 9, 'OP5', 'U5', 'H5', 'RETIRADA', '2024-12-20 10:20', '', '', 1)");
		db.ExecNonQuery("INSERT INTO movimentacao_presentes VALUES (1, 1, 1, 'Cesta'), (1, 2, 2, 'Kit'), (2, 1, 2, 'Kit'), (3, 1, 1, 'Cesta'), "
				+ "(4, 1, 1, 'Cesta'), (5, 1, 1, 'Cesta'), (5, 3, 2, 'Kit')");
		scoremovimentacoes mov = atualizar.mostCurrent._mod_movimentacoes;
		mov._url_api = api.url("/movimentacoes");
		mov._codigo_dispositivo = "DEV1";
		mov._token_dispositivo = "TOK1";
		String movimentacoes = "SELECT id, status_sync, id_remoto, tentativas_sync, ultima_tentativa IS NOT NULL FROM movimentacoes ORDER BY id";

		// Event 7 has OP1 with two gifts and OP2 with one, and quantidade_presentes_7 is 2. Only
		// OP1's body carries protocolo_presentes and a presentes list ordered by position.
		sincronizar(host, mov, 7);
		assertEquals(2, api.requests.size());
		assertEquals(json("{'evento_id':7,'id_operacao':'OP1','dispositivo_codigo':'DEV1','uid_cartao':'U1','hmc':'H1','tipo_operacao':'RETIRADA',"
				+ "'data_hora_operacao':'2024-12-20 10:00','observacao':'obs','alerta_estoque':'BAIXO','evento_produto_id':1,'protocolo_presentes':2,"
				+ "'presentes':[{'posicao':1,'evento_produto_id':1},{'posicao':2,'evento_produto_id':2}]}"), api.requests.get(0).body);
		assertFalse(api.requests.get(1).body.contains("presentes"));
		for (SyncFixtures.Request r : api.requests)
			assertEquals("TOK1 application/json", r.headers.getFirst("X-Device-Token") + " " + r.headers.getFirst("Content-Type"));
		// Each posted row gets one attempt and a timestamp. The rows of events 8 and 9 stay at
		// zero attempts with no timestamp.
		assertEquals(List.of("1|SINCRONIZADO|R1|1|1", "2|CONFLITO|R0|1|1", "3|PENDENTE|null|0|0", "4|PENDENTE|null|0|0", "5|PENDENTE|null|0|0"), rows(db, movimentacoes));
		// Pending remaining is 0 even though rows 3 to 5 are still pending, so the counts cover
		// only the event being synced. The conflict is OP2.
		assertDetalhe("Sincronizadas: 1\nNovos conflitos: 1\nPendentes restantes: 0\nConflitos acumulados: 1", "Todas as movimentações pendentes foram processadas.");

		// A refusal stops the run at that row and counts the attempt; the next row is not sent.
		sincronizar(host, mov, 8);
		assertEquals(3, api.requests.size());
		assertEquals(List.of("3|PENDENTE|null|1|1", "4|PENDENTE|null|0|0"), rows(db, movimentacoes).subList(2, 4));
		// Pending remaining is 2: both rows of event 8, since the run stopped at the refused row
		// 3.
		assertDetalhe("Sincronizadas: 0\nNovos conflitos: 0\nPendentes restantes: 2", "Recusado");

		// Gift positions 1, 3: nothing is sent and no attempt is counted.
		sincronizar(host, mov, 9);
		assertEquals(3, api.requests.size());
		assertEquals("5|PENDENTE|null|0|0", rows(db, movimentacoes).get(4));
		assertDetalhe("Sincronizadas: 0\nNovos conflitos: 0\nPendentes restantes: 1", "A lista original de presentes desta retirada está inválida. A operação permanece pendente.");
		api.stop();
	}
}
