/*
 * Holds only a static current-instance field and an empty process-globals hook.
 */
package br.com.zenvirio.leitorrfid;

public class splash {
	public static splash mostCurrent;
public static String  _process_globals() throws Exception{
return "";
}
}
