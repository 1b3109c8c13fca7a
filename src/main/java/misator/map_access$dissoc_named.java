/*
 * Removes a key together with its same-named keyword or string twin.
 */
package misator;

import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.RestFn;

/** (dissoc-named map) / (dissoc-named map key) / (dissoc-named map key & ks) */
public final class map_access$dissoc_named extends RestFn{
public static Object invokeStatic(Object map, Object key){
	Object other = map_access$contains_named_QMARK_.otherKey(key);
	Object ret = RT.dissoc(map, key);
	// {:a 1 "a" 2 :b 3} without "a" gives {:b 3}; keys of other types are removed only in the form
	// given.
	return other == null ? ret : RT.dissoc(ret, other);
}

/**
 * With no keys, the map comes back unchanged.
 */
public Object invoke(Object map){
	return map;
}

public Object invoke(Object map, Object key){
	return invokeStatic(map, key);
}

protected Object doInvoke(Object map, Object key, Object ks){
	Object ret = invokeStatic(map, key);
	for(ISeq s = RT.seq(ks); s != null; s = s.next())
		ret = invokeStatic(ret, s.first());
	return ret;
}

public int getRequiredArity(){
	return 2;
}
}
