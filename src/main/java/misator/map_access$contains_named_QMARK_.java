package misator;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

/** (contains-named? map key) / (contains-named? map key not-found) */
public final class map_access$contains_named_QMARK_ extends AFunction{
/** The same-named key of the other type (:blah for "blah" and back), or null for other keys. */
static Object otherKey(Object key){
	// The keyword's name as text, with its namespace if it has one.
	if(key instanceof Keyword) return ((Keyword)key).sym.toString();
	if(key instanceof String) return Keyword.intern((String)key);
	return null;
}

/** The key as stored in map, the given type first, else notFound. */
public static Object invokeStatic(Object map, Object key, Object notFound){
	// The exact key wins when both forms are present.
	if(RT.contains(map, key) == Boolean.TRUE) return key;
	Object other = otherKey(key);
	// Returns the key that was found, not its value.
	return other != null && RT.contains(map, other) == Boolean.TRUE ? other : notFound;
}

public Object invoke(Object map, Object key){
	return invokeStatic(map, key, null);
}

public Object invoke(Object map, Object key, Object notFound){
	return invokeStatic(map, key, notFound);
}
}
