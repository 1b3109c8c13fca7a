package misator;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/** Records misator.map-access in clojure.core's *loaded-libs* (run inside a transaction by the init class). */
public final class map_access$fn__206 extends AFunction{
public static final Var commute = RT.var("clojure.core", "commute");
public static final Var loadedLibs = RT.var("clojure.core", "*loaded-libs*");
public static final Var conj = RT.var("clojure.core", "conj");
public static final Symbol ns = Symbol.intern(null, "misator.map-access");

public Object invoke(){
	// Adds the namespace to the loaded libraries, so a later require does not load it again.
	// commute needs a running transaction.
	return ((IFn)commute.getRawRoot()).invoke(loadedLibs.deref(), conj.getRawRoot(), ns);
}
}
