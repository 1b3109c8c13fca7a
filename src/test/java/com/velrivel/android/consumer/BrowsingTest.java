/*
 * Drives the real shopping screens under Robolectric against the server that StandIn.server()
 * starts, signed in through StandIn.signIn() before each test. Each test builds a screen, waits
 * with settle(condition) until the answer's text appears, clicks items by their visible text, and
 * follows the screens they start. Results passed between screens are handed over by hand with
 * receiveResult, as in filter. The h1600dp qualifier gives a tall screen, so more rows get laid
 * out and can be found by their text.
 */
package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.StandIn.assertShows;
import static com.velrivel.android.consumer.StandIn.click;
import static com.velrivel.android.consumer.StandIn.find;
import static com.velrivel.android.consumer.StandIn.open;
import static com.velrivel.android.consumer.StandIn.settle;
import static com.velrivel.android.consumer.StandIn.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Finding products and looking at them, through the real screens, as the signed-in shopper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BrowsingTest {
    /**
     * The Context that signIn returns, used for the services and for string resources, so
     * assertions follow the app's own strings.
     */
    private Context context;

    @Before
    public void signIn() throws Exception {
        StandIn.server();
        context = StandIn.signIn();
    }

    @Test
    public void homeSearchSuggestsTermsAndOpensTheResults() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.searchField)).setText("milk");
        // Suggestions arrive after the server answers, so the test waits until "whole milk" shows
        // before checking the department path beside it.
        settle(() -> shows(main, "whole milk"));
        assertShows(main, "Dairy & Eggs/Milk");
        click(main, "whole milk");
        // The results screen that the suggestion starts is expected to list "Whole Milk".
        Activity results = open(main, "Whole Milk");
        assertTrue(results instanceof ProductSearchResultsActivity);
        assertShows(results, "1/2 gal");
    }

    @Test
    public void aDepartmentFromHomeShowsItsProductsAndSubDepartments() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> shows(main, "Dairy & Eggs"));
        click(main, "Dairy & Eggs");
        Activity showcase = open(main, "Large Brown Eggs");
        assertTrue(showcase instanceof ProductsShowcaseActivity);
        assertShows(showcase, "Cheese");
        assertShows(showcase, "Large Brown Eggs");
        click(showcase, "Cheese");
        // Waiting for the eggs to disappear shows that the Cheese sub-department replaced the
        // earlier list before the cheddar is checked.
        settle(() -> !shows(showcase, "Large Brown Eggs"));
        assertShows(showcase, "Sharp Cheddar Cheese");
    }

    @Test
    public void aCarouselGroupShowsItsRowsAndViewMoreTheWholeShowcase() throws Exception {
        // One carousel group, "picks", whose carousel has two display names ordered for a known
        // user; both names are expected as rows of the group.
        String recommendation = "{\"config\": {\"carousel_groups\": {\"picks\": [\"picks\"]}, \"carousels\": {\"picks\": {"
                + "\"display_name\": {\"322\": \"Local favourites\", \"323\": \"Staff picks\"}, \"display_order\": {\"known_user\": [\"322\", \"323\"]}}}}}";
        Intent intent = new Intent(context, FragmentHolderActivity.class).putExtra("velrivel.is.deeplink", false)
                .putExtra("identifier", "picks").putExtra("productRecommendation", recommendation);
        Activity group = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        settle(() -> shows(group, "Staff picks"));
        assertShows(group, "Local favourites");
        assertShows(group, "Organic Bananas");
        // The button is found by the lbl_view_more string, so the test follows the app's text.
        click(group, context.getString(R.string.lbl_view_more));
        Activity showcase = open(group, "Sourdough Bread");
        assertShows(showcase, "Strawberries");
    }

    @Test
    public void filtersAndSortNarrowTheResultsAndNothingLeftShowsTheNoResultsView() throws Exception {
        Intent search = new Intent(context, ProductSearchResultsActivity.class).putExtra("search.products.suggestion.item.name", "milk");
        Activity results = Robolectric.buildActivity(ProductSearchResultsActivity.class, search).setup().get();
        settle(() -> shows(results, "Whole Milk"));
        // First pass: opens the filter screen from the filter-and-sort label, picks low-to-high
        // sorting and on-sale only.
        filter(results, context.getString(R.string.lbl_filter_sort), context.getString(R.string.sort_low_to_high), context.getString(R.string.filter_on_sale));
        // Whole Milk disappearing marks the filtered answer as arrived; the chosen sort should
        // then show on the results.
        settle(() -> !shows(results, "Whole Milk"));
        assertShows(results, "2% Reduced Fat Milk");
        assertShows(results, context.getString(R.string.sort_low_to_high));
        // Second pass: the filters are opened from the on-sale label now shown on the results, and
        // with Gluten Free added nothing matches, so the no-results view and the combined "On
        // sale, Gluten Free" are expected.
        filter(results, context.getString(R.string.filter_on_sale), "Gluten Free");
        settle(() -> shows(results, context.getString(R.string.no_products_were_found_with_criteria)));
        assertShows(results, "On sale, Gluten Free");
    }

    /** Opens the filters from the results, ticks the choices and applies them. */
    private static void filter(Activity results, String opener, String... choices) throws InterruptedException {
        // The opener's label is clicked first, and the filter screen it starts is looked at next.
        click(results, opener);
        // Only peeked, not taken, so the same Intent can be passed to receiveResult once the
        // filters finish.
        Intent intent = shadowOf(results).peekNextStartedActivity();
        // "Gluten Free" is the text that shows the filter screen is ready, whichever label opened
        // it.
        Activity filters = open(results, "Gluten Free");
        for (String choice : choices) click(filters, choice);
        filters.findViewById(R.id.apply).performClick();
        // Robolectric does not return results on its own; this gives the filters' result code and
        // Intent to the results screen's onActivityResult.
        shadowOf(results).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    @Test
    public void aProductsDetailShowsItsSizesNutritionAndPicturesAndPutsItOnTheList() throws Exception {
        // toBlocking().single() waits for the product from the service, so the screen gets a
        // complete product as its extra.
        Intent intent = new Intent(context, ProductDetailActivity.class)
                .putExtra("product", VelrivelServiceProducts.getProductById(context, "1", "1009").toBlocking().single());
        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        settle(() -> shows(detail, "1/2 gal"));
        assertShows(detail, "Total Fat");
        assertShows(detail, "WARNING : Contains milk.");
        ((ViewPager) detail.findViewById(R.id.images_pager)).getChildAt(0).performClick();
        // Clicking the first page of the image pager opens the pictures screen; next waits for it
        // and builds it.
        Activity pictures = next(detail);
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Picking a size changes the price only after an answer, hence the wait for "$2.29".
        click(detail, "1/2 gal");
        settle(() -> "$2.29".contentEquals(((TextView) detail.findViewById(R.id.price)).getText()));
        assertEquals("$2.29", ((TextView) detail.findViewById(R.id.price)).getText().toString());
        click(detail, context.getString(R.string.lbl_add_to_list));
        settle(() -> detail.findViewById(R.id.l_qty).isShown());
        assertEquals("1", ((TextView) detail.findViewById(R.id.qty)).getText().toString());
        // The test expects id 1032 in the list, not the detail's 1009, so the chosen size goes on
        // the list under its own product id.
        assertEquals(1.0, quantityInTheList("1032"), 0);
        // The result Intent is set once adding is done, and it carries RESULT_OK back to the
        // caller.
        settle(() -> shadowOf(detail).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aVarietyIsChosenBeforeTheProductGoesOnTheList() throws Exception {
        Intent intent = new Intent(context, ProductDetailActivity.class)
                .putExtra("product", VelrivelServiceProducts.getProductById(context, "1", "1020").toBlocking().single());
        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The label the variety row shows while no cut is chosen.
        String none = "Cut: " + context.getString(R.string.lbl_select_one);
        settle(() -> shows(detail, none));
        click(detail, context.getString(R.string.lbl_add_to_list));
        // Adding without a cut is refused with msg_choose_variety naming "Cut"; the dialog is
        // dismissed next so later clicks reach the screen.
        assertShows(detail, context.getString(R.string.msg_choose_variety, "Cut"));
        ShadowDialog.getLatestDialog().dismiss();
        click(detail, none);
        settle(() -> shows(detail, "Skinless"));
        click(detail, "Skinless");
        settle(() -> shows(detail, "Cut: Skinless"));
        click(detail, context.getString(R.string.lbl_add_to_list));
        settle(() -> shows(detail, context.getString(R.string.lbl_total) + ": 1"));
    }

    @Test
    public void reorderShowsItsThreeTabsAndTheListsTabTheShoppersLists() throws Exception {
        Activity reorder = Robolectric.buildActivity(ReorderActivity.class).setup().get();
        TabLayout tabs = reorder.findViewById(R.id.tab_layout);
        // Three tabs; the third, at index 2, is the shopping lists tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals(context.getString(R.string.lbl_reorder_shopping_lists), tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        // The first list's name is read from the service, so the assertion does not depend on a
        // fixed name.
        String list = VelrivelServiceLists.getShoppingLists(context, "1").toBlocking().single().getItems().get(0).getName();
        settle(() -> shows(reorder, list));
        // Selecting the tab also moves the ViewPager2 to page 2.
        assertEquals(2, ((ViewPager2) reorder.findViewById(R.id.view_pager2)).getCurrentItem());
    }

    /** The shopper, who owns no list yet on the fresh stand-in, signs in on the sign-in screen; Products I buy lists their orders' products. */
    @Test
    public void productsIBuyShowInReorderAndOneGoesOnTheList() throws Exception {
        // Restarting, then starting the server again, gives this test fresh server data before it
        // signs in on the screen.
        StandIn.restart();
        StandIn.server();
        StandIn.signInOnScreen();
        Activity reorder = Robolectric.buildActivity(ReorderActivity.class).setup().get();
        settle(() -> shows(reorder, "Sourdough Bread"));
        assertShows(reorder, "Crushed Tomatoes");
        // From the product's text view, the loop climbs to the direct child of the RecyclerView,
        // which is the whole row, so findViewById below searches only that row.
        View row = find(reorder.getWindow().getDecorView(), "Sourdough Bread");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // An effectively final copy, which the lambdas below need.
        View item = row;
        item.findViewById(R.id.add).performClick();
        settle(() -> item.findViewById(R.id.l_qty).isShown());
        assertEquals("1", ((TextView) item.findViewById(R.id.qty)).getText().toString());
        // Each click on plus is awaited until the quantity reads the next value, 2 then 3, so
        // clicks are never sent ahead of an answer.
        for (String quantity : new String[] {"2", "3"}) {
            find(item, context.getString(R.string.lbl_plus)).performClick();
            settle(() -> quantity.contentEquals(((TextView) item.findViewById(R.id.qty)).getText()));
        }
        assertEquals(3.0, quantityInTheList("1015"), 0);
    }

    /** The quantity of the product in the shopper's active list, at the stand-in. */
    private double quantityInTheList(String productId) {
        // Sums the quantity of every entry with that product id in the active list, so duplicate
        // entries add up and a missing product gives 0.
        return VelrivelServiceLists.getShoppingListItems(context, "1", Preferences.getActiveListId(context)).toBlocking().single()
                .getItems().stream().filter(listed -> productId.equals(listed.getProductId())).mapToDouble(listed -> listed.getQuantity()).sum();
    }
}
