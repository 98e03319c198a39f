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

import anywheresoftware.b4a.sql.SQL;

/** Shared by the database and sync tests: rows of a query as text, and a local JSON API. */
class SyncFixtures {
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
