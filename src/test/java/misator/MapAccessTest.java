/*
 * Requires the Clojure namespace misator.map-access once and checks its four functions on maps
 * whose keys may be a keyword or a string of the same name. Lookups match either form,
 * contains-named? returns the key as stored, assoc-named leaves one key per name, and dissoc-named
 * removes both forms.
 */
package misator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapAccessTest {
    private static IFn containsNamed, getNamed, assocNamed, dissocNamed;
    private static final Object A = Clojure.read(":a"), B = Clojure.read(":b"), C = Clojure.read(":c");
    private static final Object M = Clojure.read("{:a 1 \"b\" 2}");

    @BeforeClass
    public static void load() {
        // The namespace is loaded before the vars are fetched, because calling a var left unbound
        // throws.
        Clojure.var("clojure.core", "require").invoke(Clojure.read("misator.map-access"));
        containsNamed = Clojure.var("misator.map-access", "contains-named?");
        getNamed = Clojure.var("misator.map-access", "get-named");
        assocNamed = Clojure.var("misator.map-access", "assoc-named");
        dissocNamed = Clojure.var("misator.map-access", "dissoc-named");
    }

    @Test
    public void containsNamedReturnsStoredKey() {
        assertEquals(A, containsNamed.invoke(M, "a"));
        assertEquals("b", containsNamed.invoke(M, B));
        // With both :a and "a" present, the key of the argument's own type is returned.
        assertEquals(A, containsNamed.invoke(Clojure.read("{:a 1 \"a\" 2}"), A));
        assertEquals("a", containsNamed.invoke(Clojure.read("{:a 1 \"a\" 2}"), "a"));
        assertNull(containsNamed.invoke(M, C));
        assertEquals("none", containsNamed.invoke(M, "c", "none"));
    }

    @Test
    public void getNamedTriesBothTypes() {
        // Clojure reads integer literals as Long, hence 1L.
        assertEquals(1L, getNamed.invoke(M, "a"));
        assertEquals(2L, getNamed.invoke(M, B));
        // Here the string key "a" wins, since the argument is a string.
        assertEquals(2L, getNamed.invoke(Clojure.read("{:a 1 \"a\" 2}"), "a"));
        assertNull(getNamed.invoke(M, C));
        assertEquals("none", getNamed.invoke(M, "c", "none"));
        // A key present with nil yields nil, not the default.
        assertNull(getNamed.invoke(Clojure.read("{:a nil}"), "a", "none"));
    }

    @Test
    public void assocNamedReplacesOtherType() {
        assertEquals(Clojure.read("{:a 1 :b 3}"), assocNamed.invoke(M, B, 3L));
        // Each name keeps one key in the form just passed: "a" replaces :a, :b replaces "b", and
        // :c is added.
        assertEquals(Clojure.read("{\"a\" 5 :b 6 :c 7}"), assocNamed.invoke(M, "a", 5L, B, 6L, C, 7L));
    }

    @Test(expected = IllegalArgumentException.class)
    public void assocNamedOddKvs() {
        assocNamed.invoke(M, A, 1L, B);
    }

    @Test
    public void dissocNamedRemovesBothTypes() {
        assertEquals(M, dissocNamed.invoke(M));
        assertEquals(Clojure.read("{:a 1}"), dissocNamed.invoke(M, B));
        // Both :a and "a" go for "a", B removes "b", and the absent C is ignored.
        assertEquals(Clojure.read("{}"), dissocNamed.invoke(Clojure.read("{:a 1 \"a\" 2 \"b\" 3}"), "a", B, C));
    }
}
