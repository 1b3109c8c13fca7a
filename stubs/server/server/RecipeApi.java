package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.State.str;

/** Recipes: searched and by recipe department (with those departments), one recipe, and its ingredients' products. */
final class RecipeApi {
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
                found.add(recipe);
                for (JsonElement d : recipe.getAsJsonArray("department_id")) ids.add(d.getAsString());
            }
            JsonObject out = StubServer.page(found, r, 20);
            if (r.flag("include_departments")) out.add("departments", state.departmentCounts(ids, departments));
            return out;
        });
        server.route("GET", "recipes/{}", r -> recipe(state, r.seg(1)));
        server.route("GET", "recipes/{}/items", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : recipe(state, r.seg(1)).getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("name", str(state.products.get(str(item, "product_id")), "name"));
                items.add(item);
            }
            return StubServer.page(items, r, -1);
        });
    }

    private static JsonObject recipe(State state, String id) {
        JsonObject recipe = state.find("recipes", id);
        if (recipe == null) throw StubServer.notFound("Recipe " + id);
        return recipe;
    }
}
