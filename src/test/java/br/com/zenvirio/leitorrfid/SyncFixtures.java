package br.com.zenvirio.leitorrfid;

import android.database.Cursor;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

/** Shared by the database, screen and sync tests: a tablet's events, atualizar's labels, rows of a query as text, and a local JSON API. */
class SyncFixtures {
	/** A tablet's score.db with two events: Natal 2026 (10) ready offline with pending movements, Páscoa 2027 (20) not prepared. */
	static void twoEvents() throws Exception {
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

	/** The text of atualizar's status label. */
	static String status() {
		return atualizar.mostCurrent._statuslabel.getObject().getText().toString();
	}

	/** The text of atualizar's detail label. */
	static String detail() {
		return atualizar.mostCurrent._detaillabel.getObject().getText().toString();
	}

	/** Each row as its columns joined by "|". */
	static List<String> rows(SQL sql, String query) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = sql.ExecQuery(query)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** JSON written with single quotes. */
	static String json(String text) {
		return text.replace('\'', '"');
	}

	static class Request {
		String path, body;
		Headers headers;
	}

	/** An HTTP server on 127.0.0.1 that records each request and answers it with the JSON of answer. */
	static class Api {
		final List<Request> requests = new CopyOnWriteArrayList<>();
		volatile Function<Request, String> answer;
		private final HttpServer server;

		Api(Function<Request, String> answer) throws IOException {
			this.answer = answer;
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				Request r = new Request();
				r.path = exchange.getRequestURI().toString();
				r.headers = exchange.getRequestHeaders();
				r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(r);
				byte[] out = this.answer.apply(r).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			});
			server.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		void stop() {
			server.stop(0);
		}
	}
}
