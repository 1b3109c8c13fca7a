/*
 * Drives the recipes list and a recipe's detail under Robolectric as a signed-in shopper. It
 * checks what the screens show and, for favourites and the cart, what the recipe and list services
 * report. Helpers open the list and wait for a known recipe, or go on to the Spaghetti Pomodoro
 * detail and wait for one of its ingredient lines. Cart counts are read from the toolbar icon's
 * badge layer by reflection. Card hearts are found from their title's view. The h2400dp qualifier
 * gives every test a screen 2400dp tall.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.StandIn.click;
import static com.velrivel.android.consumer.StandIn.find;
import static com.velrivel.android.consumer.StandIn.settle;
import static com.velrivel.android.consumer.StandIn.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Recipes through the real screens, as the signed-in shopper: browse, read, favourite, shop the ingredients. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RecipesTest {
    /**
     * The exact directions text the Spaghetti Pomodoro detail must show.
     */
    private static final String DIRECTIONS = "Cook the pasta. Simmer onion and tomatoes in olive oil. Toss.";
    private Context context;

    @Before
    public void signIn() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
    }

    private Activity recipes() throws InterruptedException {
        Activity recipes = Robolectric.buildActivity(RecipesActivity.class).setup().get();
        // Spaghetti Pomodoro showing is the sign that the recipe list has loaded.
        settle(() -> shows(recipes, "Spaghetti Pomodoro"));
        return recipes;
    }

    /** The Spaghetti Pomodoro recipe, opened from the recipes screen, once its ingredients show. */
    private Activity spaghetti() throws InterruptedException {
        Activity recipes = recipes();
        click(recipes, "Spaghetti Pomodoro");
        Activity detail = next(recipes);
        // The mozzarella line is also the ingredient used by
        // anIngredientWithoutAProductSearchesTheProducts.
        settle(() -> shows(detail, "Fresh mozzarella to serve"));
        return detail;
    }

    private static String badge(Activity screen) throws Exception {
        // The cart icon must be a LayerDrawable with an ic_badge layer. That layer's private count
        // field is read and cast to String.
        LayerDrawable icon = (LayerDrawable) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getIcon();
        Object drawable = icon.findDrawableByLayerId(R.id.ic_badge);
        java.lang.reflect.Field count = drawable.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(drawable);
    }

    @Test
    public void recipesShowByDepartmentAndASearchNarrowsThem() throws Exception {
        Activity recipes = recipes();
        // A department and a group name both show before the search. Weeknight Dinners going away
        // shows that the search replaced the grouped view.
        settle(() -> shows(recipes, "Seafood") && shows(recipes, "Weeknight Dinners"));
        assertTrue(shows(recipes, "Weeknight Dinners"));
        EditText search = recipes.findViewById(R.id.search_field);
        search.setText("salmon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both conditions are waited for together, so a screen that still shows spaghetti does not
        // pass.
        settle(() -> !shows(recipes, "Spaghetti Pomodoro") && shows(recipes, "Salmon with Roasted Vegetables"));
        assertTrue(shows(recipes, "Salmon with Roasted Vegetables"));
        assertFalse(shows(recipes, "Weeknight Dinners"));
    }

    @Test
    public void aRecipeShowsItsDirectionsAndIngredients() throws Exception {
        Activity detail = spaghetti();
        assertTrue(detail instanceof RecipeDetailActivity);
        assertTrue(shows(detail, DIRECTIONS));
        assertTrue(shows(detail, "1 lb spaghetti"));
        assertTrue(shows(detail, "Crushed Tomatoes"));
        assertTrue(shows(detail, "30 mins."));
    }

    @Test
    public void aRecipeIsFavouritedAndUnfavourited() throws Exception {
        Activity detail = spaghetti();
        View heart = detail.findViewById(R.id.favorite);
        // The starting state is read from the server, so the test works whichever way the
        // favourite begins.
        boolean was = spaghettiIsFavourite();
        heart.performClick();
        // After the first tap the description must flip: lbl_favorite_off if it was a favourite,
        // lbl_favorite_on if not. The second tap must restore it.
        settle(() -> context.getString(was ? R.string.lbl_favorite_off : R.string.lbl_favorite_on).contentEquals(heart.getContentDescription()));
        assertEquals(!was, spaghettiIsFavourite());
        heart.performClick();
        settle(() -> context.getString(was ? R.string.lbl_favorite_on : R.string.lbl_favorite_off).contentEquals(heart.getContentDescription()));
        assertEquals(was, spaghettiIsFavourite());
    }

    private boolean spaghettiIsFavourite() {
        // Searches store "1" for spaghetti and reads the first result's favourite flag. get(0)
        // throws if the search returns nothing.
        return VelrivelServiceRecipes.getRecipes(context, "1", null, "spaghetti", 0, 1, false).toBlocking().single().getItems().get(0).getIs_Favorite();
    }

    @Test
    public void addingAllIngredientsPutsThemOnTheListAndTheCartCountFollows() throws Exception {
        Activity detail = spaghetti();
        // The first list of store "1" is the one the detail adds to. Its checkout quantity is the
        // base for the counts below.
        int before = VelrivelServiceLists.getShoppingLists(context, "1").toBlocking().single().getItems().get(0).getTotalCheckoutItemQuantity();
        // the screen adds to its first list, which it loads after the ingredients
        java.lang.reflect.Field lists = RecipeDetailActivity.class.getDeclaredField("shoppingLists");
        lists.setAccessible(true);
        settle(() -> {
            try {
                // The private shoppingLists field is polled until it is set. A failed reflective
                // read counts as not yet.
                return lists.get(detail) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        click(detail, context.getString(R.string.lbl_add_all_to_list));
        // The expected badge is the base plus 4, as text: 3 before gives "7".
        String after = String.valueOf(before + 4);
        settle(() -> {
            try {
                // badge throws while the icon has no readable count yet, and that counts as not
                // settled.
                return after.equals(badge(detail));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(after, badge(detail));
        // The server's total must match the badge.
        assertEquals(before + 4, VelrivelServiceLists.getShoppingLists(context, "1").toBlocking().single().getItems().get(0).getTotalCheckoutItemQuantity());
    }

    @Test
    public void anIngredientWithoutAProductSearchesTheProducts() throws Exception {
        Activity detail = spaghetti();
        View row = find(detail.getWindow().getDecorView(), "Fresh mozzarella to serve");
        ((View) row.getParent()).findViewById(R.id.add).performClick();
        Activity results = next(detail);
        assertTrue(results instanceof ProductSearchResultsActivity);
        settle(() -> shows(results, "Fresh Mozzarella"));
    }

    @Test
    public void aDepartmentsMoreShowsOnlyItsRecipes() throws Exception {
        Activity recipes = recipes();
        // the row's "more" link works once the row's own recipes show (the salmon is in another row too)
        settle(() -> find(recipes.getWindow().getDecorView(), "Seafood") != null
                && find((View) find(recipes.getWindow().getDecorView(), "Seafood").getParent().getParent(), "Salmon with Roasted Vegetables") != null);
        // The Seafood label's parent is the row holding moreProducts. Its grandparent was checked
        // above for the salmon card.
        View row = (View) find(recipes.getWindow().getDecorView(), "Seafood").getParent();
        row.findViewById(R.id.moreProducts).performClick();
        // recipes_grid being shown marks the switch to the single-department grid.
        settle(() -> recipes.findViewById(R.id.recipes_grid).isShown());
        assertTrue(shows(recipes, "Salmon with Roasted Vegetables"));
        assertFalse(shows(recipes, "Spaghetti Pomodoro"));
    }

    @Test
    public void aRecipeFavouritedInItsDetailComesBackFavouritedOnItsCard() throws Exception {
        String salmon = "Salmon with Roasted Vegetables";
        Activity recipes = recipes();
        assertFalse(heartOf(recipes, salmon).isSelected());
        click(recipes, salmon);
        // peek leaves the intent in place for next(). It is kept here so the detail's result can
        // be paired with it below.
        android.content.Intent opened = shadowOf(recipes).peekNextStartedActivity();
        Activity detail = next(recipes);
        settle(() -> shows(detail, "2 salmon fillets"));
        View heart = detail.findViewById(R.id.favorite);
        heart.performClick();
        settle(() -> context.getString(R.string.lbl_favorite_on).contentEquals(heart.getContentDescription()));
        // Home finishes the detail, and its result code and intent are then handed to the list
        // screen by hand.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        shadowOf(recipes).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The card shows a favourite through isSelected once the list screen has applied that
        // result.
        settle(() -> heartOf(recipes, salmon).isSelected());
        assertTrue(heartOf(recipes, salmon).isSelected());
        // The card's own heart takes the favourite off again.
        heartOf(recipes, salmon).performClick();
        settle(() -> !heartOf(recipes, salmon).isSelected());
        assertFalse(heartOf(recipes, salmon).isSelected());
    }

    /** The heart on the first card of the recipe that the screen shows. */
    private static View heartOf(Activity screen, String recipe) {
        // A title with no card parent holding R.id.favorite gives null. A title that isn't found
        // throws a NullPointerException.
        return ((View) find(screen.getWindow().getDecorView(), recipe).getParent()).findViewById(R.id.favorite);
    }
}
