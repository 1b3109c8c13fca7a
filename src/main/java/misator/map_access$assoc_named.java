/*
 * Associates keys so that a map never keeps both the keyword and the string of the same name.
 */
package misator;

import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.RestFn;

/** (assoc-named map key val) / (assoc-named map key val & kvs) */
public final class map_access$assoc_named extends RestFn{
public static Object invokeStatic(Object map, Object key, Object val){
	Object other = map_access$contains_named_QMARK_.otherKey(key);
	// Drops the other form first: {"a" 1} with :a 2 becomes {:a 2}.
	return RT.assoc(other == null ? map : RT.dissoc(map, other), key, val);
}

public Object invoke(Object map, Object key, Object val){
	return invokeStatic(map, key, val);
}

protected Object doInvoke(Object map, Object key, Object val, Object kvs){
	Object ret = invokeStatic(map, key, val);
	// Walks kvs two at a time; a lone trailing key throws.
	for(ISeq s = RT.seq(kvs); s != null; s = s.next().next()){
		if(s.next() == null)
			throw new IllegalArgumentException("assoc-named expects even number of arguments after map, found odd number");
		ret = invokeStatic(ret, s.first(), s.next().first());
	}
	return ret;
}

/**
 * Calls with more than three arguments go to doInvoke, with the rest gathered in kvs.
 */
public int getRequiredArity(){
	return 3;
}
}
