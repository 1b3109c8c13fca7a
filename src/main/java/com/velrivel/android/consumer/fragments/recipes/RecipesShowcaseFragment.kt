/*
 * Builds a recipe browser with two modes. In one, each recipe department gets a row filled by its
 * own request for up to ROW_SIZE recipes. In the other, a two-column grid shows up to GRID_SIZE
 * recipes for the search text and optional department. show() chooses the mode, and the two
 * adapter listeners route card taps to the detail screen, favourite toggles or the grid.
 * onDetailResult writes the returned recipe back into whichever adapter its positions point to.
 * All requests share one CompositeSubscription that is cleared with the view, and binding is null
 * between onDestroyView and the next onCreateView.
 */
package com.velrivel.android.consumer.fragments.recipes

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.BaseActivity
import com.velrivel.android.consumer.RecipeDetailActivity
import com.velrivel.android.consumer.adapter.RecipesDepartmentsAdapter
import com.velrivel.android.consumer.adapter.RecipesGridAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.FragmentRecipesShowcaseBinding
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.recipes.Recipe
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences
import rx.subscriptions.CompositeSubscription

/**
 * The recipes: a row of recipe cards for each recipe department (its "more" link opens the
 * department's grid), or, for a search or a given department, a grid of the recipes found. A card
 * opens RecipeDetailActivity; its heart favourites the recipe.
 */
class RecipesShowcaseFragment : Fragment() {
    private var binding: FragmentRecipesShowcaseBinding? = null
    private var storeId = ""
    private var imageConfig: ImageConfig? = null
    /**
     * Shared with the departments adapter, which receives this same list; each department object
     * later gets its recipes set in place.
     */
    private val departments: MutableList<Department> = ArrayList()
    private var departmentsAdapter: RecipesDepartmentsAdapter? = null
    private var gridAdapter: RecipesGridAdapter? = null
    /**
     * While non-null it keeps show() on the grid even with an empty search; nothing here sets it
     * back to null.
     */
    private var gridDepartment: Department? = null
    private val subscriptions = CompositeSubscription()
    private lateinit var detailLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment is started.
        detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onDetailResult(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentRecipesShowcaseBinding.inflate(inflater, container, false)
        this.binding = binding
        val store = Preferences.getUserStore(requireContext())
        // The image config comes only from the signed-in user's store, so it is null when only a
        // guest store exists.
        imageConfig = store?.imageConfig
        // The store id falls through the user store, the session's selected store, the guest store
        // and the guest session; with none of them, requests carry an empty id.
        storeId = store?.id
            ?: Preferences.getUserMeSessions(requireContext())?.selectedStoreId
            ?: Preferences.getGuestSelectedStore(requireContext())?.id
            ?: Preferences.getGuestSession(requireContext())?.storeId
            ?: ""
        binding.departments.layoutManager = LinearLayoutManager(requireContext())
        binding.recipesGrid.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.searchField.visibility = if (requireArguments().getBoolean(ARG_SHOW_SEARCH)) View.VISIBLE else View.GONE
        binding.searchField.setText(requireArguments().getString(ARG_SEARCH))
        // Any editor action re-runs show() and is consumed, so clearing the field returns to the
        // rows unless a department is set.
        binding.searchField.setOnEditorActionListener { _, _, _ ->
            show()
            true
        }
        // Only the id is known for a department from the arguments, and an empty id counts as
        // none.
        requireArguments().getString(ARG_DEPARTMENT_ID)?.takeIf { it.isNotEmpty() }?.let { id ->
            gridDepartment = Department().apply { this.id = id }
        }
        show()
        return binding.root
    }

    /** The grid when there is a search or a chosen department, else the departments' rows. */
    private fun show() {
        val query = binding?.searchField?.text?.toString()?.trim().orEmpty()
        // Example: text "  soup " trims to "soup" and gives the grid, while blank text with no
        // department loads the rows.
        if (query.isNotEmpty() || gridDepartment != null) showGrid(query) else loadDepartments()
    }

    private fun loadDepartments() {
        val binding = binding ?: return
        binding.recipesGrid.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        subscriptions.add(VelrivelService.service(
            VelrivelServiceRecipes.getRecipes(requireContext(), storeId, null, null, 0, 0, true),
            { recipes ->
                binding.progress.visibility = View.GONE
                departments.clear()
                // Replacing the contents rather than the list keeps it the same object that the
                // adapter built below holds.
                departments.addAll(recipes.departments)
                binding.noResults.visibility = if (departments.isEmpty()) View.VISIBLE else View.GONE
                binding.departments.visibility = View.VISIBLE
                departmentsAdapter = RecipesDepartmentsAdapter(requireContext(), imageConfig, storeId, departments, departmentListener)
                binding.departments.adapter = departmentsAdapter
                // Sends one request per department; each reply updates only its own row, in
                // whatever order the replies arrive.
                departments.forEach { loadDepartmentRecipes(it) }
            },
            { onError(it) }
        ))
    }

    private fun loadDepartmentRecipes(department: Department) {
        subscriptions.add(VelrivelService.service(
            VelrivelServiceRecipes.getRecipes(requireContext(), storeId, department.id, null, 0, ROW_SIZE, false),
            { recipes ->
                department.departmentRecipes = ArrayList(recipes.items)
                departmentsAdapter?.updateDataSet(department)
            },
            { onError(it) }
        ))
    }

    private fun showGrid(query: String) {
        val binding = binding ?: return
        binding.departments.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        subscriptions.add(VelrivelService.service(
            VelrivelServiceRecipes.getRecipes(requireContext(), storeId, gridDepartment?.id, query, 0, GRID_SIZE, false),
            { recipes ->
                binding.progress.visibility = View.GONE
                // A fresh adapter is built for every grid load, so grid positions always refer to
                // the latest result.
                binding.noResults.visibility = if (recipes.items.isEmpty()) View.VISIBLE else View.GONE
                binding.recipesGrid.visibility = View.VISIBLE
                gridAdapter = RecipesGridAdapter(requireContext(), imageConfig, ArrayList<Recipe?>(recipes.items), gridListener)
                binding.recipesGrid.adapter = gridAdapter
            },
            { onError(it) }
        ))
    }

    private val departmentListener = object : RecipesDepartmentsAdapter.OnItemClickListener {
        override fun onItemClick(item: Recipe?, department: Department?, type: String?, holder: RecyclerView.ViewHolder?, recipes: List<Recipe?>?, position: Int, pos: Int) {
            when (type) {
                "moreproducts" -> {
                    // Keeps the current search text, so the department grid is also filtered by
                    // it.
                    gridDepartment = department
                    showGrid(binding?.searchField?.text?.toString()?.trim().orEmpty())
                }
                "description" -> openRecipe(item, department, pos, position)
                "favorite" -> favorite(item) { isFavorite -> departmentsAdapter?.updateItemAtPositionForFavorite(recipes, pos, isFavorite) }
            }
        }
    }

    private val gridListener = object : RecipesGridAdapter.OnItemClickListener {
        override fun onItemClick(itemList: List<Recipe?>?, item: Recipe?, holder: RecipesGridAdapter.CustomViewHolder, type: String, position: Int) {
            when (type) {
                "description" -> openRecipe(item, gridDepartment, position, -1)
                "favorite" -> favorite(item) { gridAdapter?.updateItemAtPosition(position) }
            }
        }
    }

    private fun openRecipe(recipe: Recipe?, department: Department?, position: Int, departmentPosition: Int) {
        detailLauncher.launch(Intent(requireContext(), RecipeDetailActivity::class.java).apply {
            // Both positions go to the detail screen and are read back from its result to find the
            // card to replace.
            putExtra("recipes", recipe)
            putExtra("recipe.department", department)
            putExtra("showcase.recipe.position", position)
            putExtra("recipes.department.position", departmentPosition)
        })
    }

    /** The recipe the detail screen hands back (its favourite may have changed) replaces the shown one. */
    private fun onDetailResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        val recipe = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data.getParcelableExtra("recipes", Recipe::class.java)
        } else {
            @Suppress("DEPRECATION") data.getParcelableExtra("recipes")
        } ?: return
        val position = data.getIntExtra("showcase.recipe.position", -1)
        val departmentPosition = data.getIntExtra("recipes.department.position", -1)
        // Example: a card at position 3 in department row 1 comes back as (1, 3) and updates that
        // row, while (-1, 3) updates grid item 3. A missing position stops here.
        if (position < 0) return
        if (departmentPosition >= 0) {
            departmentsAdapter?.updateDataSet(departmentPosition, position, recipe)
        } else {
            gridAdapter?.updateItemAtPosition(position, recipe)
        }
    }

    private fun favorite(recipe: Recipe?, done: (Boolean) -> Unit) {
        // A recipe without an id sends nothing, and done is never called.
        val id = recipe?.id ?: return
        subscriptions.add(VelrivelService.service(
            VelrivelServiceUsers.postUserFavoritesRecipes(requireContext(), id, !recipe.is_Favorite),
            { response ->
                recipe.is_Favorite = response.favorite
                done(response.favorite)
            },
            { onError(it) }
        ))
    }

    private fun onError(error: ResponseError?) {
        binding?.progress?.visibility = View.GONE
        // Errors are shown only in a BaseActivity host that is not finishing; otherwise they are
        // dropped after the spinner is hidden.
        val activity = activity as? BaseActivity ?: return
        if (!activity.isFinishing) activity.handleAlertDialog(error)
    }

    override fun onDestroyView() {
        // clear() cancels pending requests but, unlike unsubscribe(), leaves the
        // CompositeSubscription usable for the next onCreateView.
        subscriptions.clear()
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SEARCH = "search.products.suggestion.item.name"
        private const val ARG_DEPARTMENT_ID = "velrivel.department.id"
        private const val ARG_FROM_ACTIVITY = "fromActivity"
        private const val ARG_FILTERS = "filters"
        private const val ARG_SHOW_SEARCH = "showSearch"
        /**
         * The number of recipes requested for each department row and for the grid, respectively.
         */
        private const val ROW_SIZE = 10
        private const val GRID_SIZE = 40

        @JvmStatic
        fun newInstance(searchTerm: String?, departmentId: String?, fromActivity: Boolean, filtersIntent: Intent?, showSearch: Boolean): RecipesShowcaseFragment =
            RecipesShowcaseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SEARCH, searchTerm)
                    putString(ARG_DEPARTMENT_ID, departmentId)
                    putBoolean(ARG_FROM_ACTIVITY, fromActivity)
                    putParcelable(ARG_FILTERS, filtersIntent)
                    putBoolean(ARG_SHOW_SEARCH, showSearch)
                }
            }
    }
}
