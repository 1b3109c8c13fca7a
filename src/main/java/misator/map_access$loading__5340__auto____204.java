package misator;

import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/** The ns form's loading step: refers clojure.core into the namespace with this class's loader bound. */
public final class map_access$loading__5340__auto____204 extends AFunction{
public static final Var refer = RT.var("clojure.core", "refer");
public static final Symbol clojureCore = Symbol.intern(null, "clojure.core");

public Object invoke(){
	// Classes resolved while referring come from this class's loader.
	Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
	try{
		return ((IFn)refer.getRawRoot()).invoke(clojureCore);
	}
	finally{
		// Popped in finally, so the binding never outlives the call, even when refer throws.
		Var.popThreadBindings();
	}
}
}
