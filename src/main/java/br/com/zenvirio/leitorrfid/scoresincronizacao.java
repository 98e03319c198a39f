/*
 * Downloads an event's product configuration and then its colaborador base from an HTTP API,
 * stores both in a local SQLite database, and reports progress and the final outcome to a callback
 * object through delayed sub calls. _initialize opens score.db and sets _databaseready; one of the
 * two entry methods checks credentials and starts a job, and _jobdone receives each job by its
 * name. For configuration, _jobdone saves products and then chains _baixarcolaboradores; for
 * colaboradores, it saves the base and the version keys and sends ScoreSync_Concluida. The fields
 * _eventoid, _eventonome, _devicecode and _devicetoken are set when a sync starts and read by
 * every later step. Each failure ends with one ScoreSync_Concluida map whose success is false.
 */
package br.com.zenvirio.leitorrfid;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Implements SubDelegator so that the httpjob's JobDone event reaches this instance through
 * callSub.
 */
public class scoresincronizacao extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static cache of this class's sub methods, shared by all instances; the first instance to
     * initialize fills it and later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates the BA only once per instance, then runs class_globals, which resets every field
     * including the callback and the SQL object, so anything assigned earlier is lost.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "br.com.zenvirio.leitorrfid.scoresincronizacao");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode _class_globals is invoked by reflection; otherwise it is raised as the
        // class_globals event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", scoresincronizacao.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Target of the ScoreSync_Progresso, ScoreSync_Concluida and ScoreSync_PodeAplicar calls; after
 * class_globals it is a plain Object until _initialize replaces it.
 */
public Object _callbackmodule = null;
public anywheresoftware.b4a.sql.SQL _database = null;
/**
 * Gate for both entry methods; it stays false until scorebanco._createtables succeeds in
 * _initialize, and any exception there forces it back to false.
 */
public boolean _databaseready = false;
/**
 * Event of the sync in progress, overwritten by every entry call; each job carries its own
 * EventoId copy so a response can be matched against this value when it arrives.
 */
public int _eventoid = 0;
public String _eventonome = "";
/**
 * Device credentials are reloaded at each sync start and sent as headers on both requests.
 */
public String _devicecode = "";
public String _devicetoken = "";
public String _url_api_configuracao = "";
public String _url_api_colaboradores = "";
public br.com.zenvirio.leitorrfid.main _main = null;
public br.com.zenvirio.leitorrfid.starter _starter = null;
public br.com.zenvirio.leitorrfid.menu _menu = null;
public br.com.zenvirio.leitorrfid.entrega _entrega = null;
public br.com.zenvirio.leitorrfid.atualizar _atualizar = null;
public br.com.zenvirio.leitorrfid.scoredispositivo _scoredispositivo = null;
public br.com.zenvirio.leitorrfid.scorebanco _scorebanco = null;
public br.com.zenvirio.leitorrfid.splash _splash = null;
public br.com.zenvirio.leitorrfid.httputils2service _httputils2service = null;
/**
 * Validates state and input, records the event and credentials, and starts the configuration
 * download; it always returns "" and the real result arrives later through ScoreSync_Concluida.
 * For example, evento_id 0 reports "Evento inválido." and sends no request.
 */
public String  _sincronizareventoatualmanual(int _evento_id,String _evento_nome) throws Exception{
String _url = "";
br.com.zenvirio.leitorrfid.httpjob _j = null;
if (_databaseready==__c.False) { 
_concluircomfalha("Banco local não preparado. Atualização bloqueada.");
return "";
 }
if (_evento_id<=0) { 
_concluircomfalha("Evento inválido.");
return "";
 }
_eventoid = _evento_id;
_eventonome = _evento_nome;
// Credentials are read at every call, so a token saved after the previous sync is used by the next
// one.
_devicecode = scoredispositivo._loadcodigodispositivo(getActivityBA());
_devicetoken = scoredispositivo._carregartoken(getActivityBA());
// If either credential is empty, no request is sent and only the failure map is delivered.
if (_devicecode.equals("") || _devicetoken.equals("")) { 
_concluircomfalha("Este tablet não possui credenciais válidas.");
return "";
 }
_reportarprogresso("Consultando configuração e produtos...");
// For device code "ABC" and event 12 this yields the configuration URL followed by
// "?codigo=ABC&evento_id=12".
_url = _url_api_configuracao+"?codigo="+_devicecode+"&evento_id="+BA.NumberToString(_eventoid);
_j = new br.com.zenvirio.leitorrfid.httpjob();
// The job name "score_sync_configuracao" selects the first branch of _jobdone, and this instance
// is the job's event target.
_j._initialize(ba,"score_sync_configuracao",this);
// Stamping the event id lets _jobdone discard a response whose event no longer matches _eventoid.
_j.EventoId = _eventoid;
_j._download(_url);
// Both credentials travel as request headers; only the device code also appears in the query
// string.
_j._getrequest().SetHeader("X-Device-Code",_devicecode);
_j._getrequest().SetHeader("X-Device-Token",_devicetoken);
return "";
}
/**
 * Runs the same checks as the full sync but skips the configuration download and goes straight to
 * the colaborador base, leaving the local products as they are.
 */
public String  _sincronizareventoatualmanualcomplementar(int _evento_id,String _evento_nome) throws Exception{
if (_databaseready==__c.False) { 
_concluircomfalha("Banco local não preparado. Atualização bloqueada.");
return "";
 }
if (_evento_id<=0) { 
_concluircomfalha("Evento inválido.");
return "";
 }
_eventoid = _evento_id;
_eventonome = _evento_nome;
_devicecode = scoredispositivo._loadcodigodispositivo(getActivityBA());
_devicetoken = scoredispositivo._carregartoken(getActivityBA());
if (_devicecode.equals("") || _devicetoken.equals("")) { 
_concluircomfalha("Este tablet não possui credenciais válidas.");
return "";
 }
__c.LogImpl("012517418","Sincronização complementar: produtos já atualizados.",0);
_baixarcolaboradores();
return "";
}
/**
 * Starts the colaborador download using the shared _eventoid, _devicecode and _devicetoken, so it
 * must run only after an entry method has filled them; _jobdone calls it once products are saved.
 */
public String  _baixarcolaboradores() throws Exception{
br.com.zenvirio.leitorrfid.httpjob _j = null;
_reportarprogresso("Atualizando base de colaboradores...");
_j = new br.com.zenvirio.leitorrfid.httpjob();
_j._initialize(ba,"score_sync_colaboradores",this);
_j.EventoId = _eventoid;
// For event 12 the query string is "?evento_id=12"; unlike the configuration request, the device
// code goes only in the headers.
_j._download(_url_api_colaboradores+"?evento_id="+BA.NumberToString(_eventoid));
_j._getrequest().SetHeader("X-Device-Code",_devicecode);
_j._getrequest().SetHeader("X-Device-Token",_devicetoken);
return "";
}
/**
 * Resets every field to its starting value; innerInitialize runs it before _initialize applies the
 * caller's values.
 */
public String  _class_globals() throws Exception{
_callbackmodule = new Object();
_database = new anywheresoftware.b4a.sql.SQL();
_databaseready = false;
_eventoid = 0;
_eventonome = "";
_devicecode = "";
_devicetoken = "";
_url_api_configuracao = "https://sync.example/api/dispositivos/configuracao.php";
_url_api_colaboradores = "https://sync.example/api/colaboradores/sincronizar.php";
return "";
}
/**
 * Progress is sent only when the callback defines ScoreSync_Progresso; otherwise it is dropped
 * without error, and the delayed call runs after the current code returns.
 */
public String  _reportarprogresso(String _mensagem) throws Exception{
if (__c.SubExists(ba,_callbackmodule,"ScoreSync_Progresso")) { 
__c.CallSubDelayed2(ba,_callbackmodule,"ScoreSync_Progresso",(Object)(_mensagem));}
return "";
}
/**
 * Builds the failure result {success: false, message}; unlike progress, it is sent without
 * checking that ScoreSync_Concluida exists.
 */
public String  _concluircomfalha(String _mensagem) throws Exception{
anywheresoftware.b4a.objects.collections.Map _resultado = null;
_resultado = new anywheresoftware.b4a.objects.collections.Map();
_resultado.Initialize();
_resultado.Put((Object)("success"),(Object)(__c.False));
_resultado.Put((Object)("message"),(Object)(_mensagem));
__c.CallSubDelayed2(ba,_callbackmodule,"ScoreSync_Concluida",(Object)(_resultado));
return "";
}
/**
 * Must be called before either entry method: it sets up the BA, stores the callback, and opens and
 * prepares the database.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _callback) throws Exception{
innerInitialize(_ba);
// Assigned after innerInitialize because class_globals inside it has just replaced the callback
// with a placeholder.
_callbackmodule = _callback;
_databaseready = false;
try {
// The database is opened only once per instance; the final True lets the file be created when it
// does not exist yet.
if (_database.IsInitialized()==__c.False) { 
_database.Initialize(__c.File.getDirInternal(),"score.db",__c.True);
 }
// Readiness depends solely on scorebanco._createtables returning true; a false result is only
// logged, and both entry methods then refuse to run.
_databaseready = scorebanco._createtables(getActivityBA(),_database);
if (_databaseready==__c.False) { 
__c.LogImpl("012386317","SCORE Sincronização - Banco SQLite não preparado.",0);
 }
 } 
       catch (Exception e16) {
			// Any exception while opening or creating tables leaves the instance not ready instead
			// of propagating to the caller.
			ba.setLastException(e16);_databaseready = false;
__c.LogImpl("012386322","SCORE Sincronização - Erro na inicialização: "+__c.LastException(getActivityBA()).getMessage(),0);
 }
return "";
}
/**
 * Dispatches on the job name and applies one response; every path, including the catch blocks and
 * unknown names, releases the job exactly once before returning.
 */
public String  _jobdone(br.com.zenvirio.leitorrfid.httpjob _j) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _resp = null;
boolean _success = false;
boolean _found = false;
anywheresoftware.b4a.objects.collections.Map _evento = null;
int _id_evento_resposta = 0;
anywheresoftware.b4a.objects.collections.List _produtos = null;
boolean _ok = false;
anywheresoftware.b4a.objects.collections.Map _resultado = null;
anywheresoftware.b4a.objects.collections.List _colaboradores = null;
long _versao_base = 0L;
long _versao_retiradas = 0L;
anywheresoftware.b4a.objects.collections.Map _evento_map2 = null;
int _quantidade_presentes_evento = 0;
if (_j._jobname /*String*/ .equals("score_sync_configuracao")) { 
// The response is applied only if the event did not change and the callback allows it
if (_j.EventoId.equals((Object)(_eventoid))==__c.False || _podeaplicar((int)(BA.ObjectToNumber(_j.EventoId)))==__c.False) { 
__c.LogImpl("012713994","SCORE - Configuração recebida, mas aplicação adiada.",0);
_concluircomfalha("Atualização adiada: retirada em andamento ou evento alterado.");
_j._release /*String*/ ();
return "";
 }
// The event and permission check comes first, so a stale response is reported as postponed even
// when the download itself failed.
if (_j._success /*boolean*/ ==__c.False) { 
_concluircomfalha("Não foi possível baixar a configuração do evento.");
__c.LogImpl("012714006",_j._errormessage /*String*/ ,0);
_j._release /*String*/ ();
return "";
 }
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_j._getstring /*String*/ ());
_resp = new anywheresoftware.b4a.objects.collections.Map();
_resp = _parser.NextObject();
_success = false;
// A missing "success" or "found" key counts as false, so an incomplete response is treated as a
// refusal.
_success = BA.ObjectToBoolean(_resp.GetDefault((Object)("success"),(Object)(__c.False)));
_found = false;
_found = BA.ObjectToBoolean(_resp.GetDefault((Object)("found"),(Object)(__c.False)));
if (_success==__c.False || _found==__c.False) { 
_concluircomfalha("A plataforma não liberou a configuração do evento.");
_j._release /*String*/ ();
return "";
 }
_evento = new anywheresoftware.b4a.objects.collections.Map();
_evento = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_resp.Get((Object)("evento"))));
_id_evento_resposta = 0;
// A missing id defaults to 0, which never equals _eventoid because the entry methods reject events
// at or below zero.
_id_evento_resposta = (int)(BA.ObjectToNumber(_evento.GetDefault((Object)("id"),(Object)(0))));
if (_id_evento_resposta!=_eventoid) { 
_concluircomfalha("A plataforma retornou um evento diferente do solicitado.");
_j._release /*String*/ ();
return "";
 }
// When "produtos" is absent the list stays empty, and _salvarprodutosevento then removes every
// local product of the event without inserting any.
_produtos = new anywheresoftware.b4a.objects.collections.List();
_produtos.Initialize();
if (_resp.ContainsKey((Object)("produtos"))) { 
_produtos = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_resp.Get((Object)("produtos"))));
 }
_ok = false;
_ok = _salvarprodutosevento(_eventoid,_produtos);
if (_ok==__c.False) { 
_concluircomfalha("Não foi possível salvar os produtos no tablet.");
_j._release /*String*/ ();
return "";
 }
__c.LogImpl("012714098","Configuração/produtos atualizados. Evento: "+BA.NumberToString(_eventoid),0);
__c.LogImpl("012714104","Produtos recebidos: "+BA.NumberToString(_produtos.getSize()),0);
// The configuration job is released before the colaborador download starts, so only one job is
// held at a time.
_j._release /*String*/ ();
_baixarcolaboradores();
 } 
       catch (Exception e110) {
			// Parsing errors and database exceptions from this branch end here with one failure
			// message.
			ba.setLastException(e110);Common.LogImpl("012714120","Erro ao interpretar configuração:",0);
__c.LogImpl("012714124",__c.LastException(getActivityBA()).getMessage(),0);
_concluircomfalha("Erro ao interpretar os dados de configuração.");
_j._release /*String*/ ();
 }
return "";
 }
if (_j._jobname /*String*/ .equals("score_sync_colaboradores")) { 
// Same guard as for configuration: a changed event or a veto from the callback discards the
// downloaded base untouched.
if (_j.EventoId.equals((Object)(_eventoid))==__c.False || _podeaplicar((int)(BA.ObjectToNumber(_j.EventoId)))==__c.False) { 
__c.LogImpl("012714147","SCORE - Base recebida, mas atualização local adiada.",0);
_concluircomfalha("Atualização adiada: retirada em andamento ou evento alterado.");
_j._release /*String*/ ();
return "";
 }
if (_j._success /*boolean*/ ==__c.False) { 
__c.LogImpl("012714155","Falha ao baixar colaboradores:",0);
__c.LogImpl("012714159",_j._errormessage /*String*/ ,0);
_concluircomfalha("Não foi possível atualizar a base de colaboradores.");
_j._release /*String*/ ();
return "";
 }
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_j._getstring /*String*/ ());
_resp = new anywheresoftware.b4a.objects.collections.Map();
_resp = _parser.NextObject();
if (BA.ObjectToBoolean(_resp.GetDefault((Object)("success"),(Object)(__c.False)))==__c.False) { 
_concluircomfalha("A plataforma não autorizou a atualização da base.");
_j._release /*String*/ ();
return "";
 }
_colaboradores = new anywheresoftware.b4a.objects.collections.List();
_colaboradores.Initialize();
if (_resp.ContainsKey((Object)("colaboradores"))) { 
_colaboradores = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_resp.Get((Object)("colaboradores"))));
 }
_versao_base = 0L;
// A missing versao_base defaults to 0 and is not saved below; versao_retiradas defaults to -1 so
// that a real version 0 is still saved.
_versao_base = BA.ObjectToLongNumber(_resp.GetDefault((Object)("versao_base"),(Object)(0)));
_versao_retiradas = 0L;
_versao_retiradas = BA.ObjectToLongNumber(_resp.GetDefault((Object)("versao_retiradas"),(Object)(-1)));
_evento_map2 = new anywheresoftware.b4a.objects.collections.Map();
if (_resp.ContainsKey((Object)("evento"))==__c.False) { 
_concluircomfalha("A API não informou o evento.");
_j._release /*String*/ ();
return "";
 }
_evento_map2 = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_resp.Get((Object)("evento"))));
_quantidade_presentes_evento = 0;
_quantidade_presentes_evento = (int)(BA.ObjectToNumber(_evento_map2.GetDefault((Object)("quantidade_presentes"),(Object)(0))));
// The event must require between 1 and 20 gifts; a missing value becomes 0 and is rejected, as is
// 21.
if (_quantidade_presentes_evento<1 || _quantidade_presentes_evento>20) { 
_concluircomfalha("Quantidade de presentes inválida.");
_j._release /*String*/ ();
return "";
 }
_ok = false;
// The gift count is passed down so that each colaborador's gift positions can be checked against
// it.
_ok = _salvarcolaboradores(_eventoid,_colaboradores,_quantidade_presentes_evento);
if (_ok==__c.False) { 
_concluircomfalha("Não foi possível salvar os colaboradores no tablet.");
_j._release /*String*/ ();
return "";
 }
// These configuration writes run after _salvarcolaboradores has committed, outside its
// transaction, so a failure here does not undo the saved base.
_marcarbaseatualizada(_eventoid);
if (_versao_base>0) { 
_salvarversaobase(_eventoid,_versao_base);
 }
if (_versao_retiradas>=0) { 
_salvarversaoretiradas(_eventoid,_versao_retiradas);
 }
__c.LogImpl("012714277","Base atualizada manualmente.",0);
__c.LogImpl("012714281","Evento: "+BA.NumberToString(_eventoid),0);
__c.LogImpl("012714286","Colaboradores: "+BA.NumberToString(_colaboradores.getSize()),0);
__c.LogImpl("012714291","Versão: "+BA.NumberToString(_versao_base),0);
// The success map reports the colaborador count from the response and a product count read back
// from the local table.
_resultado = new anywheresoftware.b4a.objects.collections.Map();
_resultado.Initialize();
_resultado.Put((Object)("success"),(Object)(__c.True));
_resultado.Put((Object)("evento_id"),(Object)(_eventoid));
_resultado.Put((Object)("evento_nome"),(Object)(_eventonome));
_resultado.Put((Object)("total_colaboradores"),(Object)(_colaboradores.getSize()));
_resultado.Put((Object)("total_produtos"),(Object)(_contarprodutos(_eventoid)));
_resultado.Put((Object)("versao_base"),(Object)(_versao_base));
__c.CallSubDelayed2(ba,_callbackmodule,"ScoreSync_Concluida",(Object)(_resultado));
 } 
       catch (Exception e159) {
			ba.setLastException(e159);Common.LogImpl("012714342","Erro ao gravar base de colaboradores:",0);
__c.LogImpl("012714346",__c.LastException(getActivityBA()).getMessage(),0);
_concluircomfalha("Erro ao salvar a base no tablet.");
 }
// Placed after the try/catch so that both the success path and the exception path release the job.
_j._release /*String*/ ();
return "";
 }
// Jobs with any other name are released and ignored.
_j._release /*String*/ ();
return "";
}
/**
 * Counts the stored products of one event; the single query result comes back as text and is
 * parsed as a number, and any error yields 0.
 */
public int  _contarprodutos(int _evento_id) throws Exception{
int _total = 0;
_total = 0;
try {
_total = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM evento_produtos WHERE evento_id = ?",new String[]{BA.NumberToString(_evento_id)+""})));
 } 
       catch (Exception e4) {
			ba.setLastException(e4);_total = 0;
 }
return _total;
}
/**
 * Asks the callback, synchronously through CallSubNew2, whether the downloaded data may be written
 * now. A missing ScoreSync_PodeAplicar sub or an exception counts as a refusal, so without that
 * sub no download is ever applied.
 */
public boolean  _podeaplicar(int _evento_id) throws Exception{
if (__c.SubExists(ba,_callbackmodule,"ScoreSync_PodeAplicar")==__c.False) { 
__c.LogImpl("012582915","SCORE - Callback de proteção não encontrado.",0);
return __c.False;
 }
try {
return BA.ObjectToBoolean(__c.CallSubNew2(ba,_callbackmodule,"ScoreSync_PodeAplicar",(Object)(_evento_id)));
 } 
       catch (Exception e5) {
			ba.setLastException(e5);Common.LogImpl("012582923","SCORE - Falha na verificação de segurança: "+__c.LastException(getActivityBA()).getMessage(),0);
return __c.False;
 }
}
/**
 * Replaces the event's colaboradores and their gifts in one transaction, validating the whole list
 * first. It returns false on any inconsistency, after ending the transaction without marking it
 * successful, which in Android SQLite rolls back every change made in it.
 */
public boolean  _salvarcolaboradores(int _evento_id,anywheresoftware.b4a.objects.collections.List _colaboradores,int _quantidade_presentes) throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
String _uid_cartao = "";
String _hmc = "";
String _numero_cracha = "";
String _nome_completo = "";
String _local_trabalho = "";
String _turno = "";
String _departamento = "";
String _tipo_cesta = "";
int _retirado_servidor = 0;
String _retirada_data_hora = "";
String _retirada_disp = "";
String _retirada_obs = "";
int _total_locais = 0;
int _total_colaborador = 0;
String _observacao = "";
String _atualizado_em = "";
anywheresoftware.b4a.objects.collections.List _presentes = null;
anywheresoftware.b4a.objects.collections.Map _posicoes = null;
anywheresoftware.b4a.objects.collections.Map _produtos = null;
anywheresoftware.b4a.objects.collections.Map _p = null;
boolean _presentes_configurados = false;
int _posicao = 0;
int _evento_produto_id = 0;
String _nome_presente = "";
_database.BeginTransaction();
try {
// Validate the whole response before deleting the local base
final int _total_validar = _colaboradores.getSize();
for (int _index = 0; _index < _total_validar; _index++) {
_m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_colaboradores.Get(_index)));
// Each item must carry both "presentes" and "presentes_configurados"; one incomplete item rejects
// the whole base before anything is deleted.
if (_m.ContainsKey((Object)("presentes"))==__c.False || _m.ContainsKey((Object)("presentes_configurados"))==__c.False) { 
__c.LogImpl("012845075","SCORE - Resposta de sincronização incompleta.",0);
_database.EndTransaction();
return __c.False;
 }
_presentes = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_m.Get((Object)("presentes"))));
if (_presentes.IsInitialized()==__c.False) { 
__c.LogImpl("012845085","SCORE - Lista de presentes inválida.",0);
_database.EndTransaction();
return __c.False;
 }
}
// Gifts are deleted before their colaboradores; both deletes are limited to this event, so other
// events' rows stay.
_database.ExecNonQuery2("DELETE FROM colaborador_presentes WHERE evento_id = ?",Common.ArrayToList(new Object[]{(Object)(_evento_id)}));
_database.ExecNonQuery2("DELETE FROM colaboradores WHERE evento_id = ?",Common.ArrayToList(new Object[]{(Object)(_evento_id)}));
final int _total_colaboradores = _colaboradores.getSize();
for (int _index = 0; _index < _total_colaboradores; _index++) {
_m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_colaboradores.Get(_index)));
_uid_cartao = BA.ObjectToString(_m.GetDefault((Object)("uid_cartao"),(Object)("")));
_hmc = BA.ObjectToString(_m.GetDefault((Object)("hmc"),(Object)("")));
_numero_cracha = BA.ObjectToString(_m.GetDefault((Object)("numero_cracha"),(Object)("")));
_nome_completo = BA.ObjectToString(_m.GetDefault((Object)("nome_completo"),(Object)("")));
_local_trabalho = BA.ObjectToString(_m.GetDefault((Object)("local_trabalho"),(Object)("")));
_turno = BA.ObjectToString(_m.GetDefault((Object)("turno"),(Object)("")));
_departamento = BA.ObjectToString(_m.GetDefault((Object)("departamento"),(Object)("")));
// The product name comes from "produto" when present and falls back to "tipo_cesta", then to "".
_tipo_cesta = BA.ObjectToString(_m.GetDefault((Object)("produto"),_m.GetDefault((Object)("tipo_cesta"),(Object)(""))));
_evento_produto_id = (int)(BA.ObjectToNumber(_m.GetDefault((Object)("evento_produto_id"),(Object)(0))));
_observacao = BA.ObjectToString(_m.GetDefault((Object)("observacao"),(Object)("")));
_atualizado_em = BA.ObjectToString(_m.GetDefault((Object)("atualizado_em"),(Object)("")));
// A value of 1 marks a withdrawal already recorded on the server; it also drives the history
// insert below.
_retirado_servidor = (int)(BA.ObjectToNumber(_m.GetDefault((Object)("retirado"),(Object)(0))));
_retirada_data_hora = BA.ObjectToString(_m.GetDefault((Object)("retirada_data_hora"),(Object)("")));
_retirada_disp = BA.ObjectToString(_m.GetDefault((Object)("retirada_dispositivo"),(Object)("")));
_retirada_obs = BA.ObjectToString(_m.GetDefault((Object)("retirada_observacao"),(Object)("")));
if (_retirada_obs== null) { 
_retirada_obs = "";}
_database.ExecNonQuery2("\n"+"\t\t\t\tINSERT INTO colaboradores (\n"+"\t\t\t\t\tevento_id,\n"+"\t\t\t\t\tuid_cartao,\n"+"\t\t\t\t\thmc,\n"+"\t\t\t\t\tnumero_cracha,\n"+"\t\t\t\t\tnome_completo,\n"+"\t\t\t\t\tlocal_trabalho,\n"+"\t\t\t\t\tturno,\n"+"\t\t\t\t\tdepartamento,\n"+"\t\t\t\t\ttipo_cesta,\n"+"\t\t\t\t\tevento_produto_id,\n"+"\t\t\t\t\tobservacao,\n"+"\t\t\t\t\tatualizado_em,\n"+"\t\t\t\t\tretirado,\n"+"\t\t\t\t\tretirada_data_hora,\n"+"\t\t\t\t\tretirada_dispositivo\n"+"\t\t\t\t)\n"+"\t\t\t\tVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n"+"\t\t\t",
Common.ArrayToList(new Object[]{(Object)(_evento_id),(Object)(_uid_cartao),((Object)(_hmc)),((Object)(_numero_cracha)),((Object)(_nome_completo)),((Object)(_local_trabalho)),((Object)(_turno)),((Object)(_departamento)),((Object)(_tipo_cesta)),(Object)(_evento_produto_id),(Object)(_observacao),((Object)(_atualizado_em)),(Object)(_retirado_servidor),_retirada_data_hora,_retirada_disp}));
_presentes = new anywheresoftware.b4a.objects.collections.List();
_presentes = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_m.Get((Object)("presentes"))));
// These act as per-colaborador sets of used positions and product ids and are rebuilt for each
// colaborador.
_posicoes = new anywheresoftware.b4a.objects.collections.Map();
_posicoes.Initialize();
_produtos = new anywheresoftware.b4a.objects.collections.Map();
_produtos.Initialize();
final int _total_presentes = _presentes.getSize();
for (int _indice_presente = 0; _indice_presente < _total_presentes; _indice_presente++) {
_p = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_presentes.Get(_indice_presente)));
// Example with three required gifts: positions 1, 2, 2 fail on the repeated 2; position 4 fails
// the range; a product id reused at another position also fails.
_posicao = (int)(BA.ObjectToNumber(_p.GetDefault((Object)("posicao"),(Object)(0))));
_evento_produto_id = (int)(BA.ObjectToNumber(_p.GetDefault((Object)("evento_produto_id"),(Object)(0))));
_nome_presente = BA.ObjectToString(_p.GetDefault((Object)("nome"),(Object)("")));
// Positions and products must be valid and unique per colaborador
if (_posicao<1 || _posicao>_quantidade_presentes || _evento_produto_id<=0 || _nome_presente.trim().equals("") || _posicoes.ContainsKey((Object)(_posicao)) || _produtos.ContainsKey((Object)(_evento_produto_id))) { 
__c.LogImpl("012845283","SCORE - Presente inválido para UID: "+_uid_cartao,0);
_database.EndTransaction();
return __c.False;
 }
_posicoes.Put((Object)(_posicao),(Object)(__c.True));
_produtos.Put((Object)(_evento_produto_id),(Object)(__c.True));
_database.ExecNonQuery2("\n"+"                    INSERT INTO colaborador_presentes (\n"+"                        evento_id,\n"+"                        uid_cartao,\n"+"                        posicao,\n"+"                        evento_produto_id,\n"+"                        nome\n"+"                    )\n"+"                    VALUES (?, ?, ?, ?, ?)\n"+"                ",Common.ArrayToList(new Object[]{(Object)(_evento_id),(Object)(_uid_cartao),(Object)(_posicao),(Object)(_evento_produto_id),(Object)(_nome_presente)}));
}
// When true, the colaborador must have exactly the required number of gifts and every position
// from 1 to that number; when false, fewer gifts are accepted, each still validated.
_presentes_configurados = BA.ObjectToBoolean(_m.GetDefault((Object)("presentes_configurados"),(Object)(__c.False)));
if (_presentes_configurados==__c.True) { 
if (_presentes.getSize()!=_quantidade_presentes) { 
__c.LogImpl("012845317","SCORE - Quantidade de presentes divergente: "+_uid_cartao,0);
_database.EndTransaction();
return __c.False;
 }
for (_posicao = 1; _posicao <= _quantidade_presentes; _posicao++) {
if (_posicoes.ContainsKey((Object)(_posicao))==__c.False) { 
__c.LogImpl("012845325","SCORE - Posição de presente ausente: "+_uid_cartao,0);
_database.EndTransaction();
return __c.False;
 }
}
 }
// Server withdrawals are copied into the history only for a non-empty card UID; atualizado_em
// receives the current time in milliseconds as text.
if (_retirado_servidor==1 && _uid_cartao.equals("")==__c.False) { 
_database.ExecNonQuery2("INSERT OR REPLACE INTO retiradas_historico (evento_id, uid_cartao, data_hora, dispositivo_codigo, observacao, atualizado_em) VALUES (?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_evento_id),(Object)(_uid_cartao),(Object)(_retirada_data_hora),(Object)(_retirada_disp),(Object)(_retirada_obs),(Object)(""+BA.NumberToString(__c.DateTime.getNow()))}));
 }
}
// Keep as withdrawn the colaboradores that have local withdrawals not yet synchronized
_database.ExecNonQuery2("\n"+"\t\t    UPDATE colaboradores\n"+"\t\t    SET\n"+"\t\t        retirado = 1,\n"+"\t\t        retirada_data_hora = (\n"+"\t\t            SELECT m.data_hora\n"+"\t\t            FROM movimentacoes m\n"+"\t\t            WHERE m.evento_id = colaboradores.evento_id\n"+"\t\t              AND m.uid_cartao = colaboradores.uid_cartao\n"+"\t\t              AND m.tipo_operacao = 'RETIRADA'\n"+"\t\t              AND m.status_sync = 'PENDENTE'\n"+"\t\t            ORDER BY m.id ASC\n"+"\t\t            LIMIT 1\n"+"\t\t        ),\n"+"\t\t        retirada_dispositivo = ?\n"+"\t\t    WHERE evento_id = ?\n"+"\t\t      AND retirado = 0\n"+"\t\t      AND EXISTS (\n"+"\t\t          SELECT 1\n"+"\t\t          FROM movimentacoes m\n"+"\t\t          WHERE m.evento_id = colaboradores.evento_id\n"+"\t\t            AND m.uid_cartao = colaboradores.uid_cartao\n"+"\t\t            AND m.tipo_operacao = 'RETIRADA'\n"+"\t\t            AND m.status_sync = 'PENDENTE'\n"+"\t\t      )\n"+"\t\t",Common.ArrayToList(new Object[]{(Object)(_devicecode),(Object)(_evento_id)}));
// For event 12 with three gifts this stores key "quantidade_presentes_12" with value "3",
// replacing any earlier value.
_database.ExecNonQuery2("INSERT OR REPLACE INTO configuracoes (chave, valor) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)("quantidade_presentes_"+BA.NumberToString(_evento_id)),(Object)(""+BA.NumberToString(_quantidade_presentes))}));
// These counts feed only the log lines below and do not affect the result.
_total_locais = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM colaborador_presentes WHERE evento_id = ?",new String[]{BA.NumberToString(_evento_id)+""})));
_total_colaborador = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM colaborador_presentes WHERE evento_id = ? AND uid_cartao = ?",new String[]{BA.NumberToString(_evento_id)+"","999003"})));
__c.LogImpl("012845388","SCORE - Total de presentes locais: "+BA.NumberToString(_total_locais),0);
__c.LogImpl("012845389","SCORE - Presentes do colaborador 999003: "+BA.NumberToString(_total_colaborador),0);
__c.LogImpl("012845390","SCORE - Quantidade exigida pelo evento: "+BA.NumberToString(_quantidade_presentes),0);
// Marking success before EndTransaction commits the deletes and all inserts together.
_database.TransactionSuccessful();
_database.EndTransaction();
return __c.True;
 } 
       catch (Exception e119) {
			ba.setLastException(e119);Common.LogImpl("012845403","Erro ao salvar colaboradores:",0);
__c.LogImpl("012845407",__c.LastException(getActivityBA()).getMessage(),0);
try {
// EndTransaction is wrapped again because it can throw, and the method must still return false.
_database.EndTransaction();
 } 
       catch (Exception e125) {
			ba.setLastException(e125);}
return __c.False;
 }
}
/**
 * Replaces the event's product list in one transaction, keeping downloaded images where the URL is
 * unchanged and lowering each server balance by the local withdrawals not yet synchronized. It
 * returns false on any exception, and the transaction then rolls back.
 */
public boolean  _salvarprodutosevento(int _evento_id,anywheresoftware.b4a.objects.collections.List _produtos) throws Exception{
anywheresoftware.b4a.objects.collections.Map _atuais = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _d = null;
int _evento_produto_id = 0;
String _nome = "";
int _saldo = 0;
int _estoque_minimo = 0;
String _imagem_url = "";
String _imagem_local = "";
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.Map _info = null;
String _url_atual = "";
int _qtd_pendentes = 0;
int _saldo_local = 0;
int _i = 0;
_database.BeginTransaction();
try {
// Remember the current images so local copies survive when the URL is unchanged
_atuais = new anywheresoftware.b4a.objects.collections.Map();
_atuais.Initialize();
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c = (anywheresoftware.b4a.sql.SQL.CursorWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.sql.SQL.CursorWrapper(), (android.database.Cursor)(_database.ExecQuery2("SELECT id, imagem_url, imagem_local FROM evento_produtos WHERE evento_id = ?",new String[]{BA.NumberToString(_evento_id)+""})));
// With no stored rows this is -1 and the loop does not run.
final int _ultima_linha = _c.getRowCount()-1;
for (_i = 0; _i <= _ultima_linha; _i++) {
_c.setPosition(_i);
_info = new anywheresoftware.b4a.objects.collections.Map();
_info.Initialize();
_info.Put((Object)("imagem_url"),(Object)(_c.GetString("imagem_url")));
_info.Put((Object)("imagem_local"),(Object)(_c.GetString("imagem_local")));
// Keyed by the stored product id, which is later compared with evento_produto_id from the
// response.
_atuais.Put((Object)(_c.GetInt("id")),_info.getObject());
}
_c.Close();
// Existing rows are deleted only after their image data has been captured in _atuais.
_database.ExecNonQuery2("DELETE FROM evento_produtos WHERE evento_id = ?",Common.ArrayToList(new Object[]{(Object)(_evento_id)}));
final int _total_produtos = _produtos.getSize();
for (int _index = 0; _index < _total_produtos; _index++) {
_m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_produtos.Get(_index)));
_evento_produto_id = (int)(BA.ObjectToNumber(_m.GetDefault((Object)("evento_produto_id"),(Object)(0))));
_nome = BA.ObjectToString(_m.GetDefault((Object)("nome"),(Object)("")));
_saldo = (int)(BA.ObjectToNumber(_m.GetDefault((Object)("saldo"),(Object)(0))));
_estoque_minimo = (int)(BA.ObjectToNumber(_m.GetDefault((Object)("estoque_minimo"),(Object)(0))));
_imagem_url = BA.ObjectToString(_m.GetDefault((Object)("imagem_url"),(Object)("")));
if (_imagem_url== null) { 
_imagem_url = "";}
_imagem_local = "";
// Example: stored URL "a.png" with a local file and the same URL in the response keeps the local
// path; a different URL clears it to "".
if (_atuais.ContainsKey((Object)(_evento_produto_id))) { 
_d = new anywheresoftware.b4a.objects.collections.Map();
_d = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_atuais.Get((Object)(_evento_produto_id))));
_url_atual = BA.ObjectToString(_d.GetDefault((Object)("imagem_url"),(Object)("")));
if (_url_atual== null) { 
_url_atual = "";}
if (_url_atual.equals(_imagem_url)) { 
_imagem_local = BA.ObjectToString(_d.GetDefault((Object)("imagem_local"),(Object)("")));
if (_imagem_local== null) { 
_imagem_local = "";}
 }
 }
// Local withdrawals not yet synchronized are subtracted from the server balance
_qtd_pendentes = 0;
try {
// A failed count is treated as zero pending withdrawals.
_qtd_pendentes = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM movimentacoes WHERE evento_id = ? AND evento_produto_id = ? AND tipo_operacao = 'RETIRADA' AND status_sync = 'PENDENTE'",new String[]{BA.NumberToString(_evento_id)+"",BA.NumberToString(_evento_produto_id)+""})));
 } 
       catch (Exception e61) {
			ba.setLastException(e61);_qtd_pendentes = 0;
 }
// Example: server balance 50 with 3 pending withdrawals stores 47; balance 2 with 5 pending stores
// -3.
_saldo_local = (int) (_saldo-_qtd_pendentes);
// Items without a positive id or without a name are skipped without error; saldo_conhecido is
// always written as 1.
if (_evento_produto_id>0 && _nome.equals("")==__c.False) { 
_database.ExecNonQuery2("INSERT OR REPLACE INTO evento_produtos (id, evento_id, nome, saldo, saldo_conhecido, estoque_minimo, imagem_url, imagem_local) VALUES (?, ?, ?, ?, 1, ?, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_evento_produto_id),(Object)(_evento_id),(Object)(_nome),(Object)(_saldo_local),(Object)(_estoque_minimo),(Object)(_imagem_url),(Object)(_imagem_local)}));
 }
}
_database.TransactionSuccessful();
_database.EndTransaction();
return __c.True;
 } 
       catch (Exception e74) {
			ba.setLastException(e74);Common.LogImpl("012779650","Erro ao salvar produtos:",0);
__c.LogImpl("012779654",__c.LastException(getActivityBA()).getMessage(),0);
try {
_database.EndTransaction();
 } 
       catch (Exception e80) {
			ba.setLastException(e80);}
return __c.False;
 }
}
/**
 * Stores the current time in milliseconds under "base_atualizada_<evento>", replacing the previous
 * value.
 */
public String  _marcarbaseatualizada(int _evento_id) throws Exception{
_database.ExecNonQuery2("INSERT OR REPLACE INTO configuracoes (chave, valor) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)("base_atualizada_"+BA.NumberToString(_evento_id)),(Object)(__c.DateTime.getNow())}));
return "";
}
/**
 * Stores the base version under "versao_base_<evento>"; _jobdone calls it only for versions above
 * 0.
 */
public String  _salvarversaobase(int _evento_id,long _versao) throws Exception{
_database.ExecNonQuery2("INSERT OR REPLACE INTO configuracoes (chave, valor) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)("versao_base_"+BA.NumberToString(_evento_id)),(Object)(_versao)}));
return "";
}
/**
 * Stores the withdrawal version under "versao_retiradas_<evento>"; _jobdone calls it for any
 * version from 0 up.
 */
public String  _salvarversaoretiradas(int _evento_id,long _versao) throws Exception{
_database.ExecNonQuery2("INSERT OR REPLACE INTO configuracoes (chave, valor) VALUES (?, ?)",Common.ArrayToList(new Object[]{(Object)("versao_retiradas_"+BA.NumberToString(_evento_id)),(Object)(_versao)}));
return "";
}
/**
 * Entry point for events raised on this instance: it records the sender and routes only JOBDONE to
 * _jobdone, with the job as the first argument.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE"))
	return _jobdone((br.com.zenvirio.leitorrfid.httpjob) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
