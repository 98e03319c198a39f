// Stand-in for the B4A runtime: JSON text to Maps and Lists, and back (org.json does the work).
package anywheresoftware.b4a.objects.collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	public Map NextObject() throws JSONException {
		Map m = new Map();
		m.setObject(toJava(new JSONObject(text)));
		return m;
	}

	/** JSON objects become maps, arrays lists, JSON null null. */
	@SuppressWarnings("unchecked")
	private static <T> T toJava(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject jo = (JSONObject) o;
			LinkedHashMap<Object, Object> m = new LinkedHashMap<Object, Object>();
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String k = keys.next();
				m.put(k, toJava(jo.get(k)));
			}
			return (T) m;
		}
		if (o instanceof JSONArray) {
			JSONArray ja = (JSONArray) o;
			ArrayList<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++)
				l.add(toJava(ja.get(i)));
			return (T) l;
		}
		return o == JSONObject.NULL ? null : (T) o;
	}

	public static class JSONGenerator {
		private JSONObject json;

		public void Initialize(Map map) throws JSONException {
			json = (JSONObject) toJson(map);
		}

		private static Object toJson(Object o) throws JSONException {
			if (o instanceof AbsObjectWrapper)
				o = ((AbsObjectWrapper<?>) o).getObject();
			if (o instanceof java.util.Map) {
				JSONObject jo = new JSONObject();
				for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet())
					jo.put(String.valueOf(e.getKey()), toJson(e.getValue()));
				return jo;
			}
			if (o instanceof java.util.List) {
				JSONArray ja = new JSONArray();
				for (Object item : (java.util.List<?>) o)
					ja.put(toJson(item));
				return ja;
			}
			return o == null ? JSONObject.NULL : o;
		}

		public String ToString() {
			return json.toString();
		}
	}
}
