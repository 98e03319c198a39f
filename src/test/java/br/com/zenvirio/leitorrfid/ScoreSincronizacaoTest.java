/*
 * Exercises scoresincronizacao's two-step download for an event. The configuration answer saves
 * the event's products, and a colaboradores request follows, whose base replaces the event's
 * collaborators and their gift lists. The test starts the configuration job itself, as the manual
 * sync would, with the module's fields set directly. One local API serves both paths, and its
 * colaboradores answer is swapped between steps. Later steps rerun the colaboradores download with
 * a repeated gift position, which must leave the stored base untouched, and then request an event
 * that is not the one selected on atualizar, which must save nothing.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.detail;
import static br.com.zenvirio.leitorrfid.SyncFixtures.json;
import static br.com.zenvirio.leitorrfid.SyncFixtures.rows;
import static br.com.zenvirio.leitorrfid.SyncFixtures.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import anywheresoftware.b4a.sql.SQL;

@RunWith(RobolectricTestRunner.class)
public class ScoreSincronizacaoTest {
	/**
	 * Product 1 is served with stock 50 and minimum 5. Product 2 has no estoque_minimo, and its
	 * image URL differs from the stored b.png.
	 */
	private static final String CONFIGURACAO = json("{'success':true,'found':true,'evento':{'id':7},'produtos':["
			+ "{'evento_produto_id':1,'nome':'Cesta','saldo':50,'estoque_minimo':5,'imagem_url':'a.png'},"
			+ "{'evento_produto_id':2,'nome':'Kit','saldo':10,'imagem_url':'b2.png'}]}");
	/**
	 * The API handler reads this field on every request, so assigning it before a step changes
	 * what the next colaboradores call returns.
	 */
	private String colaboradores;

	/** The base of event 7 (two gifts each); Bia's second gift takes position posicaoBia. */
	private static String colaboradores(int versao, int posicaoBia) {
		// versao_retiradas is always 3. With posicaoBia 2, Bia has positions 1 and 2; with 1,
		// position 1 is repeated.
		return json("{'success':true,'versao_base':" + versao + ",'versao_retiradas':3,'evento':{'id':7,'quantidade_presentes':2},'colaboradores':["
				+ "{'uid_cartao':'U1','nome_completo':'Ana','presentes_configurados':true,'presentes':["
				+ "{'posicao':1,'evento_produto_id':1,'nome':'Cesta'},{'posicao':2,'evento_produto_id':2,'nome':'Kit'}]},"
				+ "{'uid_cartao':'U2','nome_completo':'Bia','presentes_configurados':true,'presentes':["
				+ "{'posicao':1,'evento_produto_id':2,'nome':'Kit'},{'posicao':" + posicaoBia + ",'evento_produto_id':1,'nome':'Cesta'}]}]}");
	}

	/** What _sincronizareventoatualmanual does after its checks (the device code is hidden). */
	private static void baixarConfiguracao(scoresincronizacao sync, int eventoId) throws Exception {
		sync._eventoid = eventoId;
		httpjob j = new httpjob();
		j._initialize(sync.ba, "score_sync_configuracao", sync);
		j.EventoId = eventoId;
		j._download(sync._url_api_configuracao + "?codigo=" + sync._devicecode + "&evento_id=" + eventoId);
		// The headers are set after _download because they go on the request that _download has
		// just built.
		j._getrequest().SetHeader("X-Device-Code", sync._devicecode);
		j._getrequest().SetHeader("X-Device-Token", sync._devicetoken);
	}

	@Test
	public void savesProductsThenColaboradoresRollsBackABadBaseAndHonoursTheVeto() throws Exception {
		SyncFixtures.Api api = new SyncFixtures.Api(r -> r.path.startsWith("/configuracao") ? CONFIGURACAO : colaboradores);
		AndroidHost host = AndroidHost.launch();
		host.click("ATUALIZAR DADOS / EVENTOS");
		SQL db = atualizar.database;
		db.ExecNonQuery("INSERT INTO eventos (id, nome) VALUES (7, 'Natal')");
		db.ExecNonQuery("INSERT INTO evento_produtos (id, evento_id, nome, imagem_url, imagem_local) VALUES (1, 7, 'Cesta', 'a.png', 'a_local.png'), (2, 7, 'Kit', 'b.png', 'b_local.png')");
		db.ExecNonQuery("INSERT INTO movimentacoes (evento_id, id_operacao, uid_cartao, tipo_operacao, data_hora, evento_produto_id) VALUES (7, 'OP1', 'U1', 'RETIRADA', '2024-12-20 10:00', 1)");
		// Settling after loading the local events lets atualizar list event 7, the selection that
		// the last step is compared against.
		atualizar._loadlocalevents();
		host.settle();

		scoresincronizacao sync = atualizar.syncModule;
		sync._eventonome = "Natal";
		sync._devicecode = "DEV1";
		sync._devicetoken = "TOK1";
		sync._url_api_configuracao = api.url("/configuracao");
		sync._url_api_colaboradores = api.url("/colaboradores");
		colaboradores = colaboradores(12, 2);
		baixarConfiguracao(sync, 7);
		host.settle();

		assertEquals(2, api.requests.size());
		// Only the configuration URL carries the device code, but both requests send the code and
		// token headers.
		assertEquals("/configuracao?codigo=DEV1&evento_id=7", api.requests.get(0).path);
		assertEquals("/colaboradores?evento_id=7", api.requests.get(1).path);
		for (SyncFixtures.Request r : api.requests)
			assertEquals("DEV1 TOK1", r.headers.getFirst("X-Device-Code") + " " + r.headers.getFirst("X-Device-Token"));
		// Cesta's saldo is 49, one less than the served 50, which matches the single local
		// movement OP1 on product 1. Kit's missing minimum becomes 0. Kit's imagem_local is
		// emptied because its URL changed from b.png to b2.png, while Cesta keeps a_local.png with
		// its unchanged URL.
		assertEquals(List.of("1|Cesta|49|1|5|a.png|a_local.png", "2|Kit|10|1|0|b2.png|"),
				rows(db, "SELECT id, nome, saldo, saldo_conhecido, estoque_minimo, imagem_url, imagem_local FROM evento_produtos WHERE evento_id = 7 ORDER BY id"));
		// Ana is marked as withdrawn with OP1's time and DEV1, which match the local movement.
		// Bia, who has no movement, gets empty strings, not nulls.
		List<String> base = List.of("U1|Ana|1|2024-12-20 10:00|DEV1", "U2|Bia|0||");
		String baseQuery = "SELECT uid_cartao, nome_completo, retirado, retirada_data_hora, retirada_dispositivo FROM colaboradores WHERE evento_id = 7 ORDER BY uid_cartao";
		assertEquals(base, rows(db, baseQuery));
		List<String> presentes = List.of("U1|1|1|Cesta", "U1|2|2|Kit", "U2|1|2|Kit", "U2|2|1|Cesta");
		String presentesQuery = "SELECT uid_cartao, posicao, evento_produto_id, nome FROM colaborador_presentes WHERE evento_id = 7 ORDER BY uid_cartao, posicao";
		assertEquals(presentes, rows(db, presentesQuery));
		// base_atualizada_7 holds a time, so the query only checks that it is above zero; the
		// other keys are compared as stored. The pattern escapes the underscore, so only keys
		// ending in _7 match.
		assertEquals(List.of("base_atualizada_7|1", "quantidade_presentes_7|2", "versao_base_7|12", "versao_retiradas_7|3"), rows(db, "SELECT chave, "
				+ "CASE WHEN chave LIKE 'base%' THEN CAST(valor AS INTEGER) > 0 ELSE valor END FROM configuracoes WHERE chave LIKE '%\\_7' ESCAPE '\\' ORDER BY chave"));
		assertEquals("DADOS ATUALIZADOS COM SUCESSO", status());
		String detalhe = detail();
		// After the counts and version comes a timestamp, which is not compared.
		assertTrue(detalhe, detalhe.startsWith("Produtos: 2\nColaboradores: 2\nVersão da base: 12\nAtualizado em: ") && !detalhe.contains("NÃO REALIZADA"));

		// A repeated gift position rolls the whole base back.
		colaboradores = colaboradores(13, 1);
		sync._baixarcolaboradores();
		host.settle();
		// Only one request is added, so _baixarcolaboradores fetches the collaborators without the
		// configuration step.
		assertEquals(3, api.requests.size());
		assertEquals("Não foi possível salvar os colaboradores no tablet.", detail());
		// The base, the gift lists and versao_base_7 all still match the first download, so
		// nothing from version 13 was kept.
		assertEquals(base, rows(db, baseQuery));
		assertEquals(presentes, rows(db, presentesQuery));
		assertEquals(List.of("12"), rows(db, "SELECT valor FROM configuracoes WHERE chave = 'versao_base_7'"));

		// Event 8 is not the one selected on atualizar: ScoreSync_PodeAplicar refuses.
		baixarConfiguracao(sync, 8);
		host.settle();
		// The configuration request for event 8 is still sent; only applying its answer is
		// refused, so no products are saved for event 8.
		assertEquals(4, api.requests.size());
		assertEquals("Atualização adiada: retirada em andamento ou evento alterado.", detail());
		assertEquals(List.of("0"), rows(db, "SELECT COUNT(*) FROM evento_produtos WHERE evento_id = 8"));
		api.stop();
	}
}
