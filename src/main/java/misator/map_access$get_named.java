/*
 * Looks up a value under whichever stored form of the key contains-named? reports.
 */
package misator;

import clojure.lang.AFunction;
import clojure.lang.RT;

/** (get-named map key) / (get-named map key not-found) */
public final class map_access$get_named extends AFunction{
/**
 * A private sentinel, because the found key may itself be nil and so cannot mark absence.
 */
private static final Object NONE = new Object();

public static Object invokeStatic(Object map, Object key, Object notFound){
	Object found = map_access$contains_named_QMARK_.invokeStatic(map, key, NONE);
	// {"a" 1} looked up with :a gives 1.
	return found == NONE ? notFound : RT.get(map, found);
}

public Object invoke(Object map, Object key){
	return invokeStatic(map, key, null);
}

public Object invoke(Object map, Object key, Object notFound){
	return invokeStatic(map, key, notFound);
}
}
