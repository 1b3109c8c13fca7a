/*
 * Loads the Clojure namespace misator.map-access when this class is initialized. The static
 * initializer first runs __init0, which fills the static fields with interned Vars, keywords,
 * symbols and metadata maps. It then pushes thread bindings for the namespace and this class's
 * loader, runs load, and pops those bindings in a finally block. load enters the namespace, runs
 * its loading step and a transaction, then gives each of four Vars its metadata and a function
 * object as root. load reads the fields that __init0 sets, so the two must run in that order.
 */
package misator;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class map_access__init{
/**
 * Holds clojure.core/in-ns; load calls its root function to make misator.map-access the current
 * namespace.
 */
public static Var inNsVar;
/**
 * The namespace symbol, with the namespace docstring attached as its metadata.
 */
public static AFn nsSymbol;
static{
	// Runs before anything else because load dereferences inNsVar, nsSymbol and the Var and
	// metadata fields; if they were still null, load would throw a NullPointerException.
	__init0();
	// in-ns can only set *ns* while *ns* has a thread binding; this push supplies that binding,
	// together with a loader binding based on this class's class loader.
	clojure.lang.Compiler.pushNSandLoader(RT.classForName("misator.map_access__init").getClassLoader());
	try{
		load();
	}
	finally
		{
		// Popping in finally restores the caller's *ns* and loader bindings even if load throws.
		Var.popThreadBindings();
		}
}
/**
 * Compared with nsSymbol in load, so the transaction step is skipped only when the namespace being
 * loaded is clojure.core itself.
 */
public static AFn clojureCoreSymbol;
public static Var containsNamedVar;
public static Object containsNamedArglists;
public static Keyword arglistsKeyword;
public static Keyword docKeyword;
public static Keyword lineKeyword;
public static Object containsNamedLine;
public static Keyword columnKeyword;
public static Object containsNamedColumn;
public static Keyword fileKeyword;
/**
 * Metadata for contains-named? with keys :arglists, :doc, :line, :column and :file; load installs
 * it with setMeta before binding the root.
 */
public static AFn containsNamedMeta;
public static Var getNamedVar;
public static Object getNamedArglists;
public static Object getNamedLine;
public static AFn getNamedMeta;
public static Var assocNamedVar;
public static Object assocNamedArglists;
public static Object assocNamedLine;
public static AFn assocNamedMeta;
public static Var dissocNamedVar;
public static Object dissocNamedArglists;
public static Object dissocNamedLine;
public static AFn dissocNamedMeta;
/**
 * Switches to misator.map-access first, so the loading step and the Var bindings below act on that
 * namespace.
 */
public static void load(){
	((IFn)inNsVar.getRawRoot()).invoke(nsSymbol);
	((IFn)(new map_access$loading__5340__auto____204())).invoke();
	// Symbol equality ignores metadata, and nsSymbol is misator.map-access here, so this branch
	// always runs.
	if(!((Symbol)nsSymbol).equals(clojureCoreSymbol)){
	// Runs the transaction body in a LockingTransaction; sneakyThrow rethrows any checked
	// exception it raises unchanged, without wrapping it.
	try{ LockingTransaction.runInTransaction((Callable)(new map_access$fn__206())); } catch(Exception e){ throw clojure.lang.Util.sneakyThrow(e); }
	}
	// Each Var gets its metadata first and its function second; the same pattern repeats for all
	// four Vars.
	containsNamedVar.setMeta((IPersistentMap)containsNamedMeta);
	// bindRoot sets the root value that every caller without a thread binding of
	// misator.map-access/contains-named? sees.
	containsNamedVar.bindRoot(new map_access$contains_named_QMARK_());
	getNamedVar.setMeta((IPersistentMap)getNamedMeta);
	getNamedVar.bindRoot(new map_access$get_named());
	assocNamedVar.setMeta((IPersistentMap)assocNamedMeta);
	assocNamedVar.bindRoot(new map_access$assoc_named());
	dissocNamedVar.setMeta((IPersistentMap)dissocNamedMeta);
	dissocNamedVar.bindRoot(new map_access$dissoc_named());
}
/**
 * Builds every constant that load needs; it has no side effects beyond interning and assigning
 * these static fields.
 */
public static void __init0(){
	// Resolves the Var that clojure.core already defines rather than creating a new one.
	inNsVar = ((Var)(Var)(((Var)RT.var("clojure.core", "in-ns"))));
	// Symbol.intern with a null namespace gives the plain symbol misator.map-access; withMeta
	// returns a copy that carries the :doc entry.
	nsSymbol = ((AFn)((IObj)Symbol.intern((String)null, "misator.map-access")).withMeta((IPersistentMap)RT.map((RT.keyword((String)null, "doc")), ("Routines to examine and modify maps, counting keys that have the same name\n   as identical (ie, :blah and \"blah\" identify the same key)."))));
	clojureCoreSymbol = ((AFn)Symbol.intern((String)null, "clojure.core"));
	// RT.var interns the Var in misator.map-access, creating the namespace if it does not exist yet.
	containsNamedVar = ((Var)(Var)(((Var)RT.var("misator.map-access", "contains-named?"))));
	// Keywords are interned, so this is the same instance used as a key inside the metadata maps
	// built below.
	arglistsKeyword = ((Keyword)(Keyword)(((Keyword)RT.keyword((String)null, "arglists"))));
	// Two arities are recorded for contains-named?: [map key] and [map key not-found].
	containsNamedArglists = (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "not-found")}))})));
	docKeyword = ((Keyword)(Keyword)(((Keyword)RT.keyword((String)null, "doc"))));
	lineKeyword = ((Keyword)(Keyword)(((Keyword)RT.keyword((String)null, "line"))));
	// Line and column give the definition's position in misator/map_access.clj, as also recorded in
	// the metadata map.
	containsNamedLine = (5);
	columnKeyword = ((Keyword)(Keyword)(((Keyword)RT.keyword((String)null, "column"))));
	containsNamedColumn = (1);
	fileKeyword = ((Keyword)(Keyword)(((Keyword)RT.keyword((String)null, "file"))));
	containsNamedMeta = ((AFn)(RT.map((RT.keyword((String)null, "arglists")), (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "not-found")}))}))), (RT.keyword((String)null, "doc")), ("Given a map and a key, returns \"true\" if the map contains the key, allowing\n   for differences of type between string and keyword. That is, :blah and\n   \"blah\" are the same key. The key of the same type is preferred. Returns\n   the variant of the found key for true, nil for false."), (RT.keyword((String)null, "line")), (5), (RT.keyword((String)null, "column")), (1), (RT.keyword((String)null, "file")), ("misator/map_access.clj"))));
	getNamedVar = ((Var)(Var)(((Var)RT.var("misator.map-access", "get-named"))));
	// get-named has the same two arities as contains-named?: [map key] and [map key not-found].
	getNamedArglists = (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "not-found")}))})));
	getNamedLine = (22);
	getNamedMeta = ((AFn)(RT.map((RT.keyword((String)null, "arglists")), (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "not-found")}))}))), (RT.keyword((String)null, "doc")), ("Given a map and a key, gets the value out of the map, trying various\n   permitted combinations of the key. Key can be either a keyword or string,\n   and is tried first as it is, before being converted to the other."), (RT.keyword((String)null, "line")), (22), (RT.keyword((String)null, "column")), (1), (RT.keyword((String)null, "file")), ("misator/map_access.clj"))));
	assocNamedVar = ((Var)(Var)(((Var)RT.var("misator.map-access", "assoc-named"))));
	// assoc-named takes [map key val], plus a variadic form [map key val & kvs] for more key/value
	// pairs.
	assocNamedArglists = (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "val")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "val"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "kvs")}))})));
	assocNamedLine = (31);
	assocNamedMeta = ((AFn)(RT.map((RT.keyword((String)null, "arglists")), (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "val")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "val"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "kvs")}))}))), (RT.keyword((String)null, "doc")), ("Just like clojure.core/assoc, except considers keys that are\n   keywords and strings equivalent. That is, if you\n   assoc-named :keyword into a map with a key \"keyword\", the latter\n   is replaced."), (RT.keyword((String)null, "line")), (31), (RT.keyword((String)null, "column")), (1), (RT.keyword((String)null, "file")), ("misator/map_access.clj"))));
	dissocNamedVar = ((Var)(Var)(((Var)RT.var("misator.map-access", "dissoc-named"))));
	// dissoc-named records three arities: [map] alone, [map key], and [map key & ks] for several
	// keys.
	dissocNamedArglists = (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "ks")}))})));
	dissocNamedLine = (45);
	// All four metadata maps share column 1 and the file misator/map_access.clj; they differ in
	// arglists, docstring and line (5, 22, 31 and 45).
	dissocNamedMeta = ((AFn)(RT.map((RT.keyword((String)null, "arglists")), (PersistentList.create(Arrays.asList(new Object[]{(RT.vector(new Object[]{Symbol.intern((String)null, "map")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key")})), (RT.vector(new Object[]{Symbol.intern((String)null, "map"), Symbol.intern((String)null, "key"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "ks")}))}))), (RT.keyword((String)null, "doc")), ("Given a map and key(s), returns a map without the mappings for the keys,\n   allowing for the keys to be certain combinations (ie, string/keyword are\n   equivalent)."), (RT.keyword((String)null, "line")), (45), (RT.keyword((String)null, "column")), (1), (RT.keyword((String)null, "file")), ("misator/map_access.clj"))));
}
}
