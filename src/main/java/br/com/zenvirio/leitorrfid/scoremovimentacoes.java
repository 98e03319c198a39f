/*
 * Uploads pending withdrawal movements from the local SQLite table movimentacoes to a remote
 * endpoint, one row per HTTP request, and records each outcome locally. StartSync runs its checks,
 * takes the shared "MANUAL" movement lock held by starter, resets the counters and calls
 * SyncNextMovement. SyncNextMovement reads the oldest PENDENTE row and its gift list, builds a
 * JSON payload and posts it. JobDone reads the reply, marks the row, and then either fetches the
 * next row or stops. Every run ends in FinishSync, which clears the running flag, releases the
 * lock and sends a result Map to the listener.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class scoremovimentacoes extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance; it is filled from the class's methods on the first initialization
     * and reused afterwards.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // The BA context is built only once per instance, so later Initialize calls reuse it.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "br.com.zenvirio.leitorrfid.scoremovimentacoes");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either branch runs class_globals, which resets every field to its default before
        // Initialize assigns the listener and opens the database.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", br.com.zenvirio.leitorrfid.scoremovimentacoes.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4a.sql.SQL _database = null;
    public Object _eventlistener = null;
    public String _url_api = "";
    /**
     * Set to true only by StartSync after all checks pass, and cleared only by FinishSync. It
     * blocks a second StartSync and stops SyncNextMovement after a run has ended.
     */
    public boolean _syncrunning = false;
    /**
     * Records that this instance holds the starter "MANUAL" lock, so FinishSync releases only a
     * lock this run actually took.
     */
    public boolean _manuallock = false;
    public boolean _databaseready = false;
    /**
     * Zero means every event. A positive value limits the pending-row query to that event.
     */
    public int _event_id = 0;
    public String _codigo_dispositivo = "";
    public String _token_dispositivo = "";
    /**
     * These counters are reset only after the lock is taken. A run rejected earlier reports the
     * values left over from the previous run.
     */
    public int _sincronizadas = 0;
    public int _conflitos = 0;
    public main _main = null;
    public starter _starter = null;
    public menu _menu = null;
    public entrega _entrega = null;
    public atualizar _atualizar = null;
    public scoredispositivo _scoredispositivo = null;
    public scorebanco _scorebanco = null;
    public splash _splash = null;
    public httputils2service _httputils2service = null;

// Only JobDone is dispatched by name from outside the class.
@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		if (BA.fastSubCompare(sub, "JOBDONE")) {
			return _jobdone((httpjob) args[0]);
		}
		return BA.SubDelegator.SubNotFound;
	}
public String  _class_globals() throws Exception{
_database = new anywheresoftware.b4a.sql.SQL();
_eventlistener = new Object();
_url_api = "https://sync-server.example/api/movimentacoes/registrar.php";
_syncrunning = false;
_manuallock = false;
_databaseready = false;
_event_id = 0;
_codigo_dispositivo = "";
_token_dispositivo = "";
_sincronizadas = 0;
_conflitos = 0;
return "";
}
/**
 * Called on every ending path, including the early rejections in StartSync. It always clears
 * _syncrunning, so any later SyncNextMovement call returns immediately.
 */
public String  _finishsync(boolean _success,String _message) throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
_syncrunning = false;
if (_manuallock==__c.True) { 
starter._releasemovementlock("MANUAL");
_manuallock = __c.False;
 };
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
_result.Put((Object)("success"),(Object)(_success));
_result.Put((Object)("message"),(Object)(_message));
_result.Put((Object)("evento_id"),(Object)(_event_id));
_result.Put((Object)("sincronizadas"),(Object)(_sincronizadas));
_result.Put((Object)("conflitos"),(Object)(_conflitos));
__c.LogImpl("013893649","Sincronização de movimentações finalizada.",0);
__c.LogImpl("013893650","Sincronizadas: "+BA.NumberToString(_sincronizadas),0);
__c.LogImpl("013893651","Conflitos: "+BA.NumberToString(_conflitos),0);
// The listener gets the result only if it defines ScoreMov_Concluida. CallSubDelayed2 delivers the
// result later, not inside this call.
if (__c.SubExists(ba,_eventlistener,"ScoreMov_Concluida")) { 
__c.CallSubDelayed2(ba,_eventlistener,"ScoreMov_Concluida",(Object)(_result));
 };
return "";
}
// Returns the current date and time as "yyyy-MM-dd HH:mm:ss", restoring the previous global formats afterwards.
public String  _getcurrentdatetime() throws Exception{
String _formatodata = "";
String _formatohora = "";
String _data_hora = "";
_formatodata = "";
_formatohora = "";
_data_hora = "";
// The date and time formats are global settings, so the current ones are saved here and restored
// after the string is built. Without this, other code would start formatting dates differently.
_formatodata = __c.DateTime.getDateFormat();
_formatohora = __c.DateTime.getTimeFormat();
__c.DateTime.setDateFormat("yyyy-MM-dd");
__c.DateTime.setTimeFormat("HH:mm:ss");
long _agora = __c.DateTime.getNow();
_data_hora = __c.DateTime.Date(_agora)+" "+__c.DateTime.Time(_agora);
__c.DateTime.setDateFormat(_formatodata);
__c.DateTime.setTimeFormat(_formatohora);
if (true) return _data_hora;
return "";
}
/**
 * _databaseready is cleared first and becomes true only when scorebanco._createtables reports
 * success. Any exception leaves it false, and StartSync then refuses to run.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _listener) throws Exception{
innerInitialize(_ba);
// The listener is stored before the database work, so a failed initialization can still report
// later rejections to it.
_eventlistener = _listener;
_databaseready = __c.False;
try {
// A connection that is already open is reused. "score.db" is created in the internal folder if it
// does not exist.
if (_database.IsInitialized()==__c.False) { 
_database.Initialize(__c.File.getDirInternal(),"score.db",__c.True);
 };
_databaseready = scorebanco._createtables(getActivityBA(),_database);
if (_databaseready==__c.False) { 
__c.LogImpl("013369357","SCORE Movimentações - Banco SQLite não preparado.",0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_databaseready = __c.False;
__c.LogImpl("013369362","SCORE Movimentações - Erro na inicialização: "+__c.LastException(getActivityBA()).getMessage(),0);
 };
return "";
}
/**
 * Jobs with any other name are released and ignored. For this job the Tag holds the local
 * movimentacoes id set by SyncNextMovement.
 */
public String  _jobdone(httpjob _job) throws Exception{
int _movimentacao_id = 0;
anywheresoftware.b4a.objects.collections.Map _resposta = null;
String _resposta_texto = "";
anywheresoftware.b4a.objects.collections.JSONParser _jsonparser = null;
boolean _success = false;
boolean _already_retired = false;
boolean _operation_id_conflict = false;
String _mensagem = "";
boolean _avancarfila = false;
String _id_remoto = "";
String _data_hora_original = "";
String _dispositivo_original = "";
if (_job._jobname /*String*/ .equals("score_movimentacao_enviar")==false) { 
_job._release /*String*/ ();
if (true) return "";
 };
_movimentacao_id = 0;
_movimentacao_id = (int)(BA.ObjectToNumber(_job._tag /*Object*/ ));
// Left uninitialized so that a missing or invalid response can be told apart below.
_resposta = new anywheresoftware.b4a.objects.collections.Map();
_resposta_texto = "";
try {
// A body that cannot be read is treated as empty, which later leads to the "no valid response"
// path.
_resposta_texto = _job._getstring /*String*/ ();
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("013631505","Não foi possível ler a resposta da VPS: "+__c.LastException(getActivityBA()).getMessage(),0);
_resposta_texto = "";
 };
// Parsing is attempted only for a non-empty body. If parsing fails, _resposta stays uninitialized,
// and that is how a bad reply is detected below.
if (_resposta_texto.equalsIgnoreCase("")==__c.False) { 
try {
_jsonparser = new anywheresoftware.b4a.objects.collections.JSONParser();
_jsonparser.Initialize(_resposta_texto);
_resposta = _jsonparser.NextObject();
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("013631515","Resposta da VPS não contém um JSON válido.",0);
 };
 };
_success = __c.False;
_already_retired = __c.False;
_operation_id_conflict = __c.False;
_mensagem = "";
_avancarfila = __c.False;
// The flags are checked in a fixed order: confirmed success, then already_retired, then
// operation_id_conflict, then anything else. For example, a failed job whose body still says
// already_retired true goes to the conflict branch.
if (_resposta.IsInitialized()) { 
_success = BA.ObjectToBoolean(_resposta.GetDefault((Object)("success"),(Object)(__c.False)));
_already_retired = BA.ObjectToBoolean(_resposta.GetDefault((Object)("already_retired"),(Object)(__c.False)));
_operation_id_conflict = BA.ObjectToBoolean(_resposta.GetDefault((Object)("operation_id_conflict"),(Object)(__c.False)));
_mensagem = BA.ObjectToString(_resposta.GetDefault((Object)("message"),(Object)("")));
// Both the transport result and the reply's own success flag must be true.
if (_job._success /*boolean*/ ==__c.True && _success==__c.True) { 
try {
_id_remoto = BA.ObjectToString(_resposta.GetDefault((Object)("id_remoto"),(Object)("")));
// The PENDENTE condition keeps a row that has already left that state from being overwritten. The
// same statement also stores id_remoto and counts the attempt.
_database.ExecNonQuery2("UPDATE movimentacoes SET status_sync = 'SINCRONIZADO', id_remoto = ?, ultima_tentativa = ?, tentativas_sync = tentativas_sync + 1 WHERE id = ? AND status_sync = 'PENDENTE'",__c.ArrayToList(new Object[]{(Object)(_id_remoto),(Object)(_getcurrentdatetime()),(Object)(_movimentacao_id)}));
// The counter goes up even when the UPDATE matched no rows.
_sincronizadas = (int) (_sincronizadas+1);
_avancarfila = __c.True;
__c.LogImpl("013631537","Movimentação confirmada. ID local: "+BA.NumberToString(_movimentacao_id),0);
 } 
       catch (Exception e) {
			ba.setLastException(e);
// _avancarfila stays false here, so the row stays PENDENTE, the attempt is recorded, and the run
// stops with this message.
__c.LogImpl("013631541","A VPS confirmou a retirada, mas houve erro ao atualizar o SQLite. "+__c.LastException(getActivityBA()).getMessage(),0);
_mensagem = "A VPS confirmou a retirada, mas houve erro ao atualizar o SQLite.";
 };
 }else if(_already_retired==__c.True) { 
try {
_id_remoto = BA.ObjectToString(_resposta.GetDefault((Object)("id_remoto"),(Object)("")));
_data_hora_original = BA.ObjectToString(_resposta.GetDefault((Object)("data_hora_original"),(Object)("")));
_dispositivo_original = BA.ObjectToString(_resposta.GetDefault((Object)("dispositivo_original"),(Object)("")));
// A CONFLITO row no longer matches the PENDENTE queries, so it will not be sent again. The queue
// still moves on to the next row.
_database.ExecNonQuery2("UPDATE movimentacoes SET status_sync = 'CONFLITO', id_remoto = ?, ultima_tentativa = ?, tentativas_sync = tentativas_sync + 1 WHERE id = ? AND status_sync = 'PENDENTE'",__c.ArrayToList(new Object[]{(Object)(_id_remoto),(Object)(_getcurrentdatetime()),(Object)(_movimentacao_id)}));
_conflitos = (int) (_conflitos+1);
_avancarfila = __c.True;
__c.LogImpl("013631557","CONFLITO DE RETIRADA. ID local: "+BA.NumberToString(_movimentacao_id),0);
__c.LogImpl("013631558","Data original: "+_data_hora_original,0);
__c.LogImpl("013631559","Dispositivo original: "+_dispositivo_original,0);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("013631563","Erro ao registrar conflito de retirada no SQLite. "+__c.LastException(getActivityBA()).getMessage(),0);
_mensagem = "Erro ao registrar conflito de retirada no SQLite.";
 };
 }else if(_operation_id_conflict==__c.True) { 
// The row's status is not changed, so it stays PENDENTE and the run stops at this row.
__c.LogImpl("013631572","ALERTA: identificador de operação duplicado com dados diferentes.",0);
__c.LogImpl("013631573","ID local: "+BA.NumberToString(_movimentacao_id),0);
_mensagem = "Conflito no identificador da operação. É necessária uma conferência.";
 }else {
// A default text is used when the server gave no message.
if ((_mensagem).equals("")) { 
_mensagem = "A VPS não confirmou a movimentação.";
 };
__c.LogImpl("013631584","Movimentação não confirmada: "+_mensagem,0);
 };
 }else {
// The transport error is logged only for a failed job. A successful request with an empty or
// non-JSON body gets the same message without that log line.
if (_job._success /*boolean*/ ==__c.False) { 
__c.LogImpl("013631593","Falha de comunicação: "+_job._errormessage /*String*/ ,0);
 };
_mensagem = "Não foi possível obter uma resposta válida da VPS.";
 };
// Every outcome that does not advance the queue adds one to tentativas_sync and updates
// ultima_tentativa. If recording the attempt fails, that failure is logged and the run still
// finishes.
if (_avancarfila==__c.False) { 
try {
_registerattempt(_movimentacao_id);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("013631603","Falha ao registrar tentativa: "+__c.LastException(getActivityBA()).getMessage(),0);
 };
 };
// The job is released before the next request is created or the run finishes.
_job._release /*String*/ ();
// SyncNextMovement only posts a request and returns. The loop therefore continues through later
// JobDone calls, not through nested calls.
if (_avancarfila==__c.True) { 
_syncnextmovement();
 }else {
_finishsync(__c.False,_mensagem);
 };
return "";
}
/**
 * Progress is delivered asynchronously and only if the listener defines ScoreMov_Progresso.
 */
public String  _notifyprogress(String _message) throws Exception{
if (__c.SubExists(ba,_eventlistener,"ScoreMov_Progresso")) { 
__c.CallSubDelayed2(ba,_eventlistener,"ScoreMov_Progresso",(Object)(_message));
 };
return "";
}
/**
 * Only PENDENTE rows are touched, so a row already marked SINCRONIZADO or CONFLITO keeps its
 * attempt count.
 */
public String  _registerattempt(int _localid) throws Exception{
_database.ExecNonQuery2("UPDATE movimentacoes SET tentativas_sync = tentativas_sync + 1, ultima_tentativa = ? WHERE id = ? AND status_sync = 'PENDENTE'",__c.ArrayToList(new Object[]{(Object)(_getcurrentdatetime()),(Object)(_localid)}));
return "";
}
/**
 * The checks run in order: already running, database not ready, negative event, device not
 * provisioned, lock unavailable. Each rejection except the first reports through FinishSync. Zero
 * is accepted and means all events.
 */
public String  _startsync(int _evento_id) throws Exception{
if (_syncrunning==__c.True) { 
__c.LogImpl("013500418","Já existe sincronização de movimentações em andamento.",0);
if (true) return "";
 };
if (_databaseready==__c.False) { 
__c.LogImpl("013500423","SCORE Movimentações - Sincronização bloqueada: estrutura SQLite indisponível.",0);
_finishsync(__c.False,"Banco local não preparado. A sincronização foi bloqueada.");
if (true) return "";
 };
if (_evento_id<0) { 
_finishsync(__c.False,"Evento inválido.");
if (true) return "";
 };
// The device code and token are reloaded on every run. The code goes into each payload and the
// token into the request header.
_codigo_dispositivo = scoredispositivo._loadcodigodispositivo(getActivityBA());
_token_dispositivo = scoredispositivo._carregartoken(getActivityBA());
if ((_codigo_dispositivo).equals("") || (_token_dispositivo).equals("")) { 
_finishsync(__c.False,"Tablet não provisionado.");
if (true) return "";
 };
// The lock is taken last, so none of the earlier rejections has a lock to release.
if (starter._acquiremovementlock("MANUAL")==__c.False) { 
_finishsync(__c.False,"Outra sincronização de movimentações está em andamento.");
if (true) return "";
 };
_manuallock = __c.True;
_event_id = _evento_id;
_sincronizadas = (int) (0);
_conflitos = (int) (0);
_syncrunning = __c.True;
if (_event_id==0) { 
__c.LogImpl("013500454","Iniciando sincronização de movimentações de TODOS os eventos.",0);
 }else {
__c.LogImpl("013500456","Iniciando sincronização de movimentações do evento: "+BA.NumberToString(_event_id),0);
 };
_syncnextmovement();
return "";
}
/**
 * Same as StartSync with event 0, which sends pending rows of every event.
 */
public String  _startsyncall() throws Exception{
_startsync((int) (0));
return "";
}
public String  _syncnextmovement() throws Exception{
anywheresoftware.b4a.objects.collections.Map _payload = null;
anywheresoftware.b4a.sql.SQL.CursorWrapper _rs = null;
anywheresoftware.b4a.sql.SQL.CursorWrapper _rsp = null;
int _id = 0;
int _evento_id_mov = 0;
int _evento_produto_id = 0;
anywheresoftware.b4a.objects.collections.List _lista_presentes = null;
anywheresoftware.b4a.objects.collections.Map _ids_unicos = null;
int _proxima_posicao = 0;
boolean _lista_presentes_valida = false;
int _linha_presente = 0;
int _posicao = 0;
int _evento_produto_id_presente = 0;
anywheresoftware.b4a.objects.collections.Map _item_presente = null;
int _qtd_presentes_evento = 0;
String _qtd_presentes_configurada = "";
anywheresoftware.b4a.objects.collections.Map _primeiro_item = null;
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
String _json = "";
httpjob _job = null;
// Guards against calls made after FinishSync has ended the run.
if (_syncrunning==__c.False) { 
if (true) return "";
 };
_payload = new anywheresoftware.b4a.objects.collections.Map();
_rs = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
try {
// Rows are taken oldest id first, one at a time. A row that is not marked SINCRONIZADO or CONFLITO
// is picked again on the next pass or the next run.
if (_event_id==0) { 
_rs = (anywheresoftware.b4a.sql.SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), _database.ExecQuery("SELECT id, evento_id, id_operacao, uid_cartao, hmc, tipo_operacao, data_hora, observacao, alerta_estoque, evento_produto_id FROM movimentacoes WHERE status_sync = 'PENDENTE' ORDER BY id ASC LIMIT 1"));
 }else {
_rs = (anywheresoftware.b4a.sql.SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), _database.ExecQuery2("SELECT id, evento_id, id_operacao, uid_cartao, hmc, tipo_operacao, data_hora, observacao, alerta_estoque, evento_produto_id FROM movimentacoes WHERE evento_id = ? AND status_sync = 'PENDENTE' ORDER BY id ASC LIMIT 1",new String[]{BA.NumberToString(_event_id)+""}));
 };
// An empty queue is the normal, successful end of a run.
if (_rs.getRowCount()==0) { 
_rs.Close();
_finishsync(__c.True,"Todas as movimentações pendentes foram processadas.");
if (true) return "";
 };
_rs.setPosition((int) (0));
_id = _rs.GetInt("id");
_payload.Initialize();
_payload.Put((Object)("evento_id"),(Object)(_rs.GetInt("evento_id")));
_payload.Put((Object)("id_operacao"),(Object)(_rs.GetString("id_operacao")));
_payload.Put((Object)("dispositivo_codigo"),(Object)(_codigo_dispositivo));
_payload.Put((Object)("uid_cartao"),(Object)(_rs.GetString("uid_cartao")));
_payload.Put((Object)("hmc"),(Object)(_rs.GetString("hmc")));
_payload.Put((Object)("tipo_operacao"),(Object)(_rs.GetString("tipo_operacao")));
_payload.Put((Object)("data_hora_operacao"),(Object)(_rs.GetString("data_hora")));
_payload.Put((Object)("observacao"),(Object)(_rs.GetString("observacao")));
_payload.Put((Object)("alerta_estoque"),(Object)(_rs.GetString("alerta_estoque")));
_evento_id_mov = _rs.GetInt("evento_id");
_evento_produto_id = _rs.GetInt("evento_produto_id");
_payload.Put((Object)("evento_produto_id"),(Object)(_evento_produto_id));
// The first cursor is closed before the gift-list query opens the second one.
_rs.Close();
_lista_presentes = new anywheresoftware.b4a.objects.collections.List();
_lista_presentes.Initialize();
_ids_unicos = new anywheresoftware.b4a.objects.collections.Map();
_ids_unicos.Initialize();
// The expected position starts at 1 and goes up by one for every row read.
_proxima_posicao = (int) (1);
_lista_presentes_valida = __c.True;
_rsp = (anywheresoftware.b4a.sql.SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), _database.ExecQuery2("SELECT posicao, evento_produto_id FROM movimentacao_presentes WHERE movimentacao_local_id = ? ORDER BY posicao",new String[]{""+BA.NumberToString(_id)}));
// Positions must run 1, 2, 3... with positive, non-repeated product ids.
{
final int step = 1;
final int limit = (int) (_rsp.getRowCount()-1);
// Every row is added even when it breaks the rule, and the flag records the break. For example,
// positions 1, 2, 4 fail on the third row, where 3 was expected, and product ids 7, 7 fail on the
// repeated 7.
for (_linha_presente = (int) (0) ; (step > 0 && _linha_presente <= limit) || (step < 0 && _linha_presente >= limit); _linha_presente = ((int)(0 + _linha_presente + step))) {
_rsp.setPosition(_linha_presente);
_posicao = _rsp.GetInt("posicao");
_evento_produto_id_presente = _rsp.GetInt("evento_produto_id");
if (_posicao!=_proxima_posicao || _evento_produto_id_presente<=0 || _ids_unicos.ContainsKey((Object)(_evento_produto_id_presente))) { 
_lista_presentes_valida = __c.False;
 };
_item_presente = new anywheresoftware.b4a.objects.collections.Map();
_item_presente.Initialize();
_item_presente.Put((Object)("posicao"),(Object)(_posicao));
_item_presente.Put((Object)("evento_produto_id"),(Object)(_evento_produto_id_presente));
_lista_presentes.Add(_item_presente.getObject());
_ids_unicos.Put((Object)(_evento_produto_id_presente),(Object)(__c.True));
_proxima_posicao = (int) (_proxima_posicao+1);
 }
};
_rsp.Close();
// More than 20 gifts, or a broken sequence, stops the run without recording an attempt, so the row
// stays PENDENTE and unchanged.
if (_lista_presentes.getSize()>20 || _lista_presentes_valida==__c.False) { 
_finishsync(__c.False,"A lista original de presentes desta retirada está inválida. A operação permanece pendente.");
if (true) return "";
 };
_qtd_presentes_evento = (int) (0);
// The quantity is read from configuracoes under a key built from the movement's own event id. It
// is parsed as a double and truncated, so "2.0" gives 2. Text that is not a number throws and ends
// in the generic error below.
_qtd_presentes_configurada = _database.ExecQuerySingleResult2("SELECT valor FROM configuracoes WHERE chave = ? LIMIT 1",new String[]{"quantidade_presentes_"+BA.NumberToString(_evento_id_mov)});
if (_qtd_presentes_configurada== null || _qtd_presentes_configurada.trim().equals("")) { 
_qtd_presentes_evento = (int) (0);
 }else {
_qtd_presentes_evento = (int) (Double.parseDouble(_qtd_presentes_configurada));
 };
if (_lista_presentes.getSize()>0) { 
_primeiro_item = new anywheresoftware.b4a.objects.collections.Map();
_primeiro_item = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_lista_presentes.Get((int) (0))));
// The first gift must be the product already stored on the movement row.
if ((int) (BA.ObjectToNumber(_primeiro_item.Get((Object)("evento_produto_id"))))!=_evento_produto_id) { 
_finishsync(__c.False,"O primeiro presente não corresponde ao registro original da retirada.");
if (true) return "";
 };
// The full list and protocol 2 are sent only for two or more gifts. A single gift travels only as
// evento_produto_id.
if (_lista_presentes.getSize()>1) { 
_payload.Put((Object)("protocolo_presentes"),(Object)(2));
_payload.Put((Object)("presentes"),(Object)(_lista_presentes.getObject()));
 };
// A difference between the current event setting and the stored list is only logged. The stored
// list is still sent.
if (_qtd_presentes_evento!=_lista_presentes.getSize()) { 
__c.LogImpl("013566058","SCORE - ATENÇÃO: a configuração atual do evento difere da retirada registrada.",0);
__c.LogImpl("013566059","SCORE - Presentes originais: "+BA.NumberToString(_lista_presentes.getSize())+" | Quantidade atual: "+BA.NumberToString(_qtd_presentes_evento),0);
 };
__c.LogImpl("013566062","SCORE - Presentes originais preservados: "+BA.NumberToString(_lista_presentes.getSize()),0);
 }else {
// An empty list is accepted only when the event is set to exactly one gift and the row has a
// positive product id. Every other empty case blocks the run.
if (_qtd_presentes_evento==1 && _evento_produto_id>0) { 
__c.LogImpl("013566072","SCORE - Retirada antiga com um único presente.",0);
 }else {
_finishsync(__c.False,"Retirada sem lista completa de presentes. Atualização automática bloqueada para preservar a operação.");
if (true) return "";
 };
 };
_jsongenerator = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_payload);
_json = _jsongenerator.ToString();
_job = new httpjob();
// This name is the one JobDone checks. Passing this instance as the target routes the completion
// to JobDone through callSub.
_job._initialize /*String*/ (ba,"score_movimentacao_enviar",this);
_job._tag /*Object*/  = (Object)(_id);
// The content type and the token header are set on the request that PostString prepared, so they
// come after that call.
_job._poststring /*String*/ (_url_api,_json);
_job._getrequest().SetContentType("application/json");
_job._getrequest().SetHeader("X-Device-Token",_token_dispositivo);
// Progress is reported by operation id, not by local row id.
_notifyprogress("Enviando operação "+BA.ObjectToString(_payload.Get((Object)("id_operacao"))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("013566092","Erro ao preparar movimentação: "+__c.LastException(getActivityBA()).getMessage(),0);
// _rs only reports initialized once a query result has been assigned to it, so a failure before
// the first query does not try to close it.
if (_rs.IsInitialized()) { 
_rs.Close();
 };
_finishsync(__c.False,"Erro ao consultar as movimentações locais.");
 };
return "";
}
}
