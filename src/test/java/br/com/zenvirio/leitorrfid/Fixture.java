package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4a.objects.streams.File;

/** A tablet's score.db with two events: Natal 2026 (10) ready offline with pending movements, Páscoa 2027 (20) not prepared. */
public class Fixture {
	public static void twoEvents() throws Exception {
		SQL db = new SQL();
		db.Initialize(File.getDirInternal(), "score.db", true);
		scorebanco._createtables(main.processBA, db);
		for (String sql : new String[] {
				"INSERT INTO eventos (id, nome) VALUES (10, 'Natal 2026'), (20, 'Páscoa 2027')",
				"INSERT INTO evento_produtos (id, evento_id, nome, saldo) VALUES (101, 10, 'Cesta A', 5), (102, 10, 'Panetone', 3), (201, 20, 'Ovo', 9)",
				"INSERT INTO colaboradores (evento_id, uid_cartao, hmc, nome_completo, local_trabalho, turno, departamento) VALUES"
						+ " (10, 'UID1', 'H1', 'Ana Souza', 'Fábrica', 'A', 'RH'), (10, 'UID2', 'H2', 'Bruno Lima', 'Loja', 'B', 'TI')",
				"INSERT INTO configuracoes (chave, valor) VALUES ('base_atualizada_10', '1767225600000'), ('versao_base_10', '7')",
				"INSERT INTO movimentacoes (id, evento_id, id_operacao, uid_cartao, hmc, tipo_operacao, data_hora, evento_produto_id, status_sync) VALUES"
						+ " (1, 10, 'OP1', 'UID1', 'H1', 'RETIRADA', '2026-12-01 10:00:00', 101, 'PENDENTE'),"
						+ " (2, 10, 'OP2', 'UID2', 'H2', 'RETIRADA', '2026-12-01 10:05:00', 101, 'PENDENTE'),"
						+ " (3, 10, 'OP3', 'UID9', 'H9', 'RETIRADA', '2026-12-01 09:00:00', 102, 'CONFLITO')",
				"INSERT INTO movimentacao_presentes (movimentacao_local_id, posicao, evento_produto_id, nome) VALUES"
						+ " (1, 1, 101, 'Cesta A'), (1, 2, 102, 'Panetone'), (2, 1, 101, 'Cesta A')"})
			db.ExecNonQuery(sql);
		db.Close();
	}
}
