// Stand-in for the B4A runtime: JavaObject, calls to static Java methods by reflection.
package anywheresoftware.b4j.object;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JavaObject {
	private Class<?> cls;

	public void InitializeStatic(String className) throws ClassNotFoundException {
		cls = Class.forName(className);
	}

	public Object RunMethod(String name, Object[] args) throws Exception {
		int count = args == null ? 0 : args.length;
		// Matches by name and argument count only; JavaObject also matches argument types.
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == count) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
