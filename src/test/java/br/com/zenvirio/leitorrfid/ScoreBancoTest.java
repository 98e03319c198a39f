/*
 * Checks that scorebanco._createtables builds the full schema in an empty SQLite file, adds
 * missing columns to an older database while keeping its rows, and returns false rather than
 * throwing when the connection is already closed. Each case opens its own file in the internal
 * folder, and the host is launched first so that main.processBA exists.
 */
package br.com.zenvirio.leitorrfid;

import static br.com.zenvirio.leitorrfid.SyncFixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

@RunWith(RobolectricTestRunner.class)
public class ScoreBancoTest {
	/**
	 * The third argument of Initialize creates the file when it is missing, so each name gives a
	 * separate database.
	 */
	private static SQL open(String name) {
		SQL sql = new SQL();
		sql.Initialize(File.getDirInternal(), name, true);
		return sql;
	}

	private static List<String> columns(SQL sql, String table) {
		return rows(sql, "SELECT group_concat(name, ',') FROM pragma_table_info('" + table + "')");
	}

	@Test
	public void createsTheSchemaMigratesAnOlderDatabaseAndRefusesAClosedConnection() throws Exception {
		AndroidHost.launch();
		BA ba = main.processBA;

		SQL novo = open("novo.db");
		assertTrue(scorebanco._createtables(ba, novo));
		// Filtering out SQLite's internal tables and Android's android_metadata and sorting by
		// name leaves eight tables plus the index idx_colaborador_presentes_produto.
		assertEquals(List.of("colaborador_presentes", "colaboradores", "configuracoes", "evento_produtos", "eventos",
				"idx_colaborador_presentes_produto", "movimentacao_presentes", "movimentacoes", "retiradas_historico"),
				rows(novo, "SELECT name FROM sqlite_master WHERE name NOT LIKE 'sqlite_%' AND name <> 'android_metadata' ORDER BY name"));

		SQL velho = open("velho.db");
		velho.ExecNonQuery("CREATE TABLE colaboradores (id INTEGER PRIMARY KEY AUTOINCREMENT, evento_id INTEGER NOT NULL, uid_cartao TEXT NOT NULL, nome_completo TEXT NOT NULL)");
		velho.ExecNonQuery("CREATE TABLE movimentacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, evento_id INTEGER NOT NULL, id_operacao TEXT, status_sync TEXT)");
		velho.ExecNonQuery("CREATE TABLE evento_produtos (id INTEGER PRIMARY KEY, evento_id INTEGER NOT NULL, nome TEXT NOT NULL)");
		velho.ExecNonQuery("INSERT INTO colaboradores (evento_id, uid_cartao, nome_completo) VALUES (7, 'U1', 'Ana')");
		velho.ExecNonQuery("INSERT INTO movimentacoes (evento_id, id_operacao, status_sync) VALUES (7, 'OP1', 'PENDENTE')");
		velho.ExecNonQuery("INSERT INTO evento_produtos VALUES (1, 7, 'Cesta')");
		assertTrue(scorebanco._createtables(ba, velho));
		// The new columns come after the old ones, so the migration keeps the original columns in
		// place and appends the rest.
		assertEquals(List.of("id,evento_id,uid_cartao,nome_completo,retirado,retirada_data_hora,retirada_dispositivo,evento_produto_id"),
				columns(velho, "colaboradores"));
		assertEquals(List.of("id,evento_id,id_operacao,status_sync,evento_produto_id,alerta_estoque"), columns(velho, "movimentacoes"));
		assertEquals(List.of("id,evento_id,nome,saldo,saldo_conhecido,estoque_minimo,imagem_url,imagem_local"), columns(velho, "evento_produtos"));
		// The old row survives the migration: retirado defaults to 0 and the other added columns
		// are null.
		assertEquals(List.of("1|7|U1|Ana|0|null|null|null"), rows(velho, "SELECT * FROM colaboradores"));
		assertEquals(List.of("1|7|OP1|PENDENTE|null|null"), rows(velho, "SELECT * FROM movimentacoes"));
		// evento_produtos gains saldo, saldo_conhecido and estoque_minimo with default 0, and the
		// two image columns start as null.
		assertEquals(List.of("1|7|Cesta|0|0|0|null|null"), rows(velho, "SELECT * FROM evento_produtos"));

		SQL fechado = open("fechado.db");
		fechado.Close();
		assertFalse(scorebanco._createtables(ba, fechado));
	}
}
