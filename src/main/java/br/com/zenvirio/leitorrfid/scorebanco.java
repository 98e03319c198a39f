/*
 * Prepares the local SQLite schema on a connection the caller supplies: it creates every table and
 * one index if absent, then adds any column missing from older copies of colaboradores,
 * movimentacoes and evento_produtos. _createtables drives the work and calls _addcolumnifmissing
 * once per column, in a fixed order. Both methods log and return false on any exception instead of
 * throwing, so callers must check the boolean. Neither method uses instance state.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class scorebanco {
	private static scorebanco mostCurrent = new scorebanco();
	public Common __c = null;
	public main _main = null;
	public starter _starter = null;
	public menu _menu = null;
	public entrega _entrega = null;
	public atualizar _atualizar = null;
	public scoredispositivo _scoredispositivo = null;
	public splash _splash = null;
	public httputils2service _httputils2service = null;
	/**
	 * Always throws, so members are reached through the static methods.
	 */
	public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}

	/**
	 * Returns true when the column already exists or was just added, and false on any exception.
	 * For example, if colaboradores already has retirado, the scan sets _existe and returns
	 * without an ALTER.
	 */
	public static boolean _addcolumnifmissing(BA ba, anywheresoftware.b4a.sql.SQL _conexao,String _tabelanome,String _colunanome,String _definicao) throws Exception {
		anywheresoftware.b4a.sql.SQL.CursorWrapper _cursor = null;
		int _i = 0;
		boolean _existe = false;
		// Starts with an empty wrapper so the catch block can test IsInitialized even when the
		// query itself failed.
		_cursor = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
		_existe = false;
		try {
			_cursor = (anywheresoftware.b4a.sql.SQL.CursorWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), (android.database.Cursor)(_conexao.ExecQuery("PRAGMA table_info(" + _tabelanome + ")"))));
			{
				final int step3 = 1;
				// For a table with no columns listed, such as one that does not exist, rowCount is
				// 0 and the limit is -1. The loop then never runs and the later ALTER fails into
				// the catch.
				final int limit3 = (int) (_cursor.getRowCount()-1);
				for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))) {
					_cursor.setPosition(_i);
					// The case-insensitive compare matches SQLite, where "Retirado" and "retirado"
					// name the same column.
					if (_cursor.GetString("name").equalsIgnoreCase(_colunanome)) {
						_existe = true;
						break;
					}
				}
			}
			// The cursor is closed before the ALTER, on both the found and not-found paths.
			_cursor.Close();
			if (_existe) {
				return true;
			}
			// The definition is appended verbatim. SQLite accepts ADD COLUMN with NOT NULL only
			// when a non-null default is given, which is why those definitions carry DEFAULT 0.
			_conexao.ExecNonQuery("ALTER TABLE " + _tabelanome + " ADD COLUMN " + _colunanome + " " + _definicao);
			anywheresoftware.b4a.keywords.Common.LogImpl("014090267","SCORE Banco - Coluna adicionada: " + _tabelanome + "." + _colunanome,0);
			return true;
		} catch (Exception e13) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e13);
			anywheresoftware.b4a.keywords.Common.LogImpl("014090273","SCORE Banco - Falha na migração " + _tabelanome + "." + _colunanome + ": " + anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
			if (_cursor.IsInitialized()) {
				_cursor.Close();
			}
			return false;
		}
	}

	/**
	 * Returns false without touching the database when the connection is not initialized. IF NOT
	 * EXISTS makes every statement harmless to run again on an existing database.
	 */
	public static boolean _createtables(BA ba, anywheresoftware.b4a.sql.SQL _conexao) throws Exception {
		if (_conexao.IsInitialized() == false) {
			anywheresoftware.b4a.keywords.Common.LogImpl("014024707","SCORE Banco - Conexão SQLite não inicializada.",0);
			return false;
		}
		try {
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS configuracoes (chave TEXT PRIMARY KEY, valor TEXT)");
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS eventos (id INTEGER PRIMARY KEY, nome TEXT NOT NULL, slug TEXT, data_inicio TEXT, data_fim TEXT, atualizado_em TEXT)");
			// The UNIQUE pair allows only one row per card within each event.
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS colaboradores (id INTEGER PRIMARY KEY AUTOINCREMENT, evento_id INTEGER NOT NULL, uid_cartao TEXT NOT NULL, hmc TEXT, numero_cracha TEXT, nome_completo TEXT NOT NULL, local_trabalho TEXT, turno TEXT, departamento TEXT, tipo_cesta TEXT, evento_produto_id INTEGER, observacao TEXT, atualizado_em TEXT, retirado INTEGER NOT NULL DEFAULT 0, retirada_data_hora TEXT, retirada_dispositivo TEXT, UNIQUE(evento_id, uid_cartao))");
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS evento_produtos (id INTEGER PRIMARY KEY, evento_id INTEGER NOT NULL, nome TEXT NOT NULL, saldo INTEGER NOT NULL DEFAULT 0, saldo_conhecido INTEGER NOT NULL DEFAULT 0, estoque_minimo INTEGER NOT NULL DEFAULT 0, imagem_url TEXT, imagem_local TEXT)");
			// New movimentacoes rows start with status_sync PENDENTE and zero sync attempts unless
			// the insert sets them. id_operacao must be unique across all rows.
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS movimentacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, evento_id INTEGER NOT NULL, id_operacao TEXT UNIQUE NOT NULL, uid_cartao TEXT NOT NULL, hmc TEXT, tipo_operacao TEXT NOT NULL, data_hora TEXT NOT NULL, observacao TEXT, alerta_estoque TEXT, evento_produto_id INTEGER, status_sync TEXT NOT NULL DEFAULT 'PENDENTE', tentativas_sync INTEGER NOT NULL DEFAULT 0, ultima_tentativa TEXT, id_remoto TEXT)");
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS retiradas_historico (evento_id INTEGER NOT NULL, uid_cartao TEXT NOT NULL, data_hora TEXT, dispositivo_codigo TEXT, observacao TEXT, atualizado_em TEXT, PRIMARY KEY(evento_id, uid_cartao))");
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS colaborador_presentes (evento_id INTEGER NOT NULL, uid_cartao TEXT NOT NULL, posicao INTEGER NOT NULL, evento_produto_id INTEGER NOT NULL, nome TEXT NOT NULL, PRIMARY KEY(evento_id, uid_cartao, posicao))");
			_conexao.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_colaborador_presentes_produto ON colaborador_presentes(evento_id, evento_produto_id)");
			// Each movement lists a product at most once, ordered by posicao.
			_conexao.ExecNonQuery("CREATE TABLE IF NOT EXISTS movimentacao_presentes (movimentacao_local_id INTEGER NOT NULL, posicao INTEGER NOT NULL, evento_produto_id INTEGER NOT NULL, nome TEXT NOT NULL, PRIMARY KEY(movimentacao_local_id, posicao), UNIQUE(movimentacao_local_id, evento_produto_id))");
			// These columns already appear in the CREATE statements, so on a fresh database each
			// check finds them and skips the ALTER. Only older tables get altered. The first false
			// stops the remaining checks and skips the success log. Tables and columns created
			// before that point stay, because no transaction wraps them.
			if (_addcolumnifmissing(ba, _conexao,"colaboradores","retirado","INTEGER NOT NULL DEFAULT 0") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"colaboradores","retirada_data_hora","TEXT") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"colaboradores","retirada_dispositivo","TEXT") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"colaboradores","evento_produto_id","INTEGER") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"movimentacoes","evento_produto_id","INTEGER") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"movimentacoes","alerta_estoque","TEXT") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"evento_produtos","saldo","INTEGER NOT NULL DEFAULT 0") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"evento_produtos","saldo_conhecido","INTEGER NOT NULL DEFAULT 0") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"evento_produtos","estoque_minimo","INTEGER NOT NULL DEFAULT 0") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"evento_produtos","imagem_url","TEXT") == false) {
				return false;
			};
			if (_addcolumnifmissing(ba, _conexao,"evento_produtos","imagem_local","TEXT") == false) {
				return false;
			};
			anywheresoftware.b4a.keywords.Common.LogImpl("014024773","SCORE Banco - Estrutura SQLite validada com sucesso.",0);
			return true;
		} catch (Exception e38) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e38);
			anywheresoftware.b4a.keywords.Common.LogImpl("014024777","SCORE Banco - Falha na preparação: " + anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
			return false;
		}
	}

	/**
	 * Holds no globals and returns an empty string.
	 */
	public static String  _process_globals() throws Exception {
		return "";
	}
}
