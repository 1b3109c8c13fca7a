package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.State.str;

/**
 * Recipes: searched and by recipe department (with those departments), one recipe, and its ingredients (each with
 * its product, or a search term for one the store has no product for). Each signed-in user favourites recipes of
 * their own (POST me/favorite_recipes with recipe_id and favorite); recipes answer is_favorite for the session's user.
 */
final class RecipeApi {
    private final Map<String, Set<String>> favorites = new HashMap<>();

    RecipeApi(StubServer server) {
        State state = server.state;
        Map<String, JsonObject> departments = new LinkedHashMap<>();
        for (JsonObject d : state.objects("recipe_departments")) departments.put(str(d, "id"), d);
        server.route("GET", "recipes", r -> {
            List<JsonObject> found = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (JsonObject recipe : state.objects("recipes")) {
                if (r.p("department_id") != null && !recipe.getAsJsonArray("department_id").contains(new com.google.gson.JsonPrimitive(r.p("department_id")))) continue;
                String text = (str(recipe, "name") + " " + str(recipe, "description_md") + " " + str(recipe, "attribution")).toLowerCase(Locale.US);
                if (r.p("q") != null && !text.contains(r.p("q").toLowerCase(Locale.US).trim())) continue;
                found.add(withFavorite(server, r, recipe));
                for (JsonElement d : recipe.getAsJsonArray("department_id")) ids.add(d.getAsString());
            }
            JsonObject out = StubServer.page(found, r, 20);
            if (r.flag("include_departments")) out.add("departments", state.departmentCounts(ids, departments));
            return out;
        });
        server.route("GET", "recipes/{}", r -> withFavorite(server, r, recipe(state, r.seg(1))));
        server.route("POST", "me/favorite_recipes", r -> {
            JsonObject user = server.requireUser(r);
            String id = str(recipe(state, r.p("recipe_id")), "id");
            Set<String> mine = favorites.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
            if (r.flag("favorite")) mine.add(id); else mine.remove(id);
            JsonObject out = new JsonObject();
            out.addProperty("recipe_id", id);
            out.addProperty("favorite", mine.contains(id));
            return out;
        });
        server.route("GET", "recipes/{}/items", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : recipe(state, r.seg(1)).getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("name", str(state.products.get(str(item, "product_id")), "name"));
                JsonArray ids = new JsonArray();
                ids.add(str(item, "product_id"));
                item.add("product_ids", ids);
                items.add(item);
            }
            JsonArray others = recipe(state, r.seg(1)).getAsJsonArray("other_ingredients");
            if (others != null) for (JsonElement e : others) items.add(e.getAsJsonObject().deepCopy());
            return StubServer.page(items, r, -1);
        });
    }

    private JsonObject withFavorite(StubServer server, StubServer.Req r, JsonObject recipe) {
        JsonObject user = server.user(r);
        JsonObject out = recipe.deepCopy();
        out.remove("items");
        out.remove("other_ingredients");
        out.addProperty("is_favorite", user != null && favorites.getOrDefault(str(user, "id"), Set.of()).contains(str(recipe, "id")));
        return out;
    }

    private static JsonObject recipe(State state, String id) {
        JsonObject recipe = state.find("recipes", id);
        if (recipe == null) throw StubServer.notFound("Recipe " + id);
        return recipe;
    }
}
