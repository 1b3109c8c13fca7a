/*
 * Shows a vertical list of department rows, each with a title, a "more" label and a horizontal
 * carousel of that department's recipes drawn by RecipesShowcaseAdapter. Callers put departments
 * in through the constructor or the updateDataSet overloads, and then redraw either the whole list
 * or single rows. onBindViewHolder hands each Department to its holder, which shows a progress
 * placeholder while the department has no recipes and fills the nested carousel once it has some.
 * Clicks on the "more" label and on carousel items all reach the one OnItemClickListener, tagged
 * with the department, the row position and the recipe position. The holders read the adapter's
 * departmentsList, context and imageConfig directly, so this list must stay in step with what the
 * adapter has been notified about.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.recipes.Recipe
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Theme
import java.lang.ref.WeakReference

class RecipesDepartmentsAdapter : RecyclerView.Adapter<RecipesDepartmentsAdapter.CustomViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; every use goes through get(),
     * which gives null once the context has been collected.
     */
    private var context: WeakReference<Context?>? = null
    private var departmentsList: MutableList<Department>? = null
    private var showcaseAdapter: RecipesShowcaseAdapter? = null
    private val listener: OnItemClickListener?
    private var imageConfig: ImageConfig? = null
    @Suppress("unused")
    private var shoppingListItems: ShoppingListItems? = null
    private var storeId: String? = null

    /**
     * Leaves the list null, so getItemCount returns 0 and no row is drawn until an updateDataSet
     * overload supplies data.
     */
    constructor() {
        listener = null
    }

    constructor(context: Context?, imageConfig: ImageConfig?, storeId: String?, departmentsList: MutableList<Department>?, listener: OnItemClickListener?) {
        this.context = WeakReference(context)
        this.imageConfig = imageConfig
        this.storeId = storeId
        this.departmentsList = departmentsList
        this.listener = listener
    }

    fun updateItemAtPosition(row: Int) {
        notifyItemChanged(row)
    }

    fun updateDataSet() {
        notifyDataSetChanged()
    }

    /**
     * Matches by id rather than by identity, and redraws every row whose id is equal, so duplicate
     * ids redraw several rows.
     */
    fun updateDataSet(department: Department?) {
        if (departmentsList != null) {
            for ((index, dept) in departmentsList!!.withIndex()) {
                if (dept?.id == department?.id) {
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Replaces one recipe in place: removing and re-adding at the same index keeps the list's size
     * and order. For example, (2, 5, r) puts r at index 5 of department 2 and redraws row 2; an
     * out-of-range index on either level changes nothing.
     */
    fun updateDataSet(departmentPosition: Int, productPosition: Int, product: Recipe) {
        val dept: Department? = if (departmentsList != null)
            departmentsList!!.getOrNull(departmentPosition)
        else
            null

        if (dept != null && dept.departmentRecipes != null && dept.departmentRecipes!!.getOrNull(productPosition) != null) {
            dept.departmentRecipes?.removeAt(productPosition)
            dept.departmentRecipes?.add(productPosition, product)
            notifyItemChanged(departmentPosition)
        }
    }

    /**
     * Copies the given departments into the adapter's own list instead of keeping the caller's
     * list, and treats null input as an empty list before redrawing everything.
     */
    fun updateDataSet(departmentsList: List<Department>?) {
        if (this.departmentsList == null)
            this.departmentsList = ArrayList()

        this.departmentsList!!.clear()

        if (departmentsList != null)
            this.departmentsList!!.addAll(departmentsList)
        notifyDataSetChanged()
    }

    /**
     * Same copy-and-redraw as the single-argument overload, with the shopping list items also
     * stored.
     */
    fun updateDataSet(departmentsList: List<Department>?, shoppingListItems: ShoppingListItems?) {
        this.shoppingListItems = shoppingListItems
        if (this.departmentsList != null) {
            this.departmentsList!!.clear()
            if (departmentsList != null)
                this.departmentsList!!.addAll(departmentsList)
        } else {
            this.departmentsList = ArrayList()
            if (departmentsList != null)
                this.departmentsList!!.addAll(departmentsList)
        }
        notifyDataSetChanged()
    }

    /**
     * Sets the favourite flag in data, then redraws the department row that shows data, so that its
     * holder's carousel shows the change.
     */
    fun updateItemAtPositionForFavorite(data: List<Recipe?>?, position: Int, isFavorite: Boolean) {
        if (showcaseAdapter == null) {
            showcaseAdapter = RecipesShowcaseAdapter()
        }
        showcaseAdapter?.updateItemAtPositionForFavorite(data, position, isFavorite)
        // Compares with === so only a department holding this exact list instance is redrawn; an
        // equal but copied list matches no row.
        departmentsList?.forEachIndexed { index, dept -> if (dept.departmentRecipes === data) notifyItemChanged(index) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_row_rv, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The holder receives the list entry at this position; when the list is null, getItemCount
        // is 0, so this is not reached.
        holder.bind(holder, departmentsList?.get(position), position, listener)
    }

    override fun getItemCount(): Int {
        return departmentsList?.size ?: 0
    }

    /**
     * Inner so that its binds can read the adapter's context, imageConfig and departmentsList.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val departmentTitle = itemView.findViewById<TextView>(R.id.department)!!
        private val moreProducts = itemView.findViewById<TextView>(R.id.moreProducts)!!
        private val mHorizontalRecyclerView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.products_collection_row)!!
        private val progress: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress)!!
        private val itemFrameLayout = itemView.findViewById<FrameLayout>(R.id.item)!!
        private val prRow = itemView.findViewById<LinearLayout>(R.id.pr_row)!!
        private var showcaseAdapter: RecipesShowcaseAdapter? = null
        private var boundDepartment: Department? = null
        private var boundPosition = 0

        init {
            // The carousel hands no scrolling to the outer list, and turning off change animations
            // makes notifyItemChanged redraw carousel items without a cross-fade.
            mHorizontalRecyclerView.isNestedScrollingEnabled = false
            (mHorizontalRecyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

            // The layout manager is built once per holder, from whatever context the weak
            // reference still holds at that moment.
            val layoutManager = LinearLayoutManager(context?.get())
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL

            mHorizontalRecyclerView.layoutManager = layoutManager
        }

        fun bind(holder: CustomViewHolder, department: Department?, position: Int, listener: OnItemClickListener?) {
            // A null department or one without recipes shows the placeholder state: title and
            // "more" label visible, carousel frame hidden, spinner shown.
            if (department == null || department.departmentRecipes.isNullOrEmpty()) {
                holder.prRow.visibility = View.VISIBLE
                holder.departmentTitle.text = department?.name
                holder.moreProducts.setText(R.string.lbl_more)
                // The accessibility text is the department name followed directly by the "more"
                // label, with no separator.
                holder.moreProducts.contentDescription = department?.name + context?.get()?.getString(R.string.lbl_more)
                holder.moreProducts.setTextColor(Theme.primaryColor)
                holder.itemFrameLayout.visibility = View.GONE
                holder.progress.visibility = View.VISIBLE
            } else {
                holder.departmentTitle.text = department.name
                if (department.isSpecialDept)
                    holder.moreProducts.visibility = View.GONE
                else {
                    holder.moreProducts.visibility = View.VISIBLE
                    holder.moreProducts.setText(R.string.lbl_more)
                    holder.moreProducts.contentDescription = department.name + context?.get()?.getString(R.string.lbl_more)
                    holder.moreProducts.setTextColor(Theme.primaryColor)
                    holder.moreProducts.setOnClickListener {
                        // Reports the "more" tap with only the department and the "moreproducts"
                        // type; the recipe, holder and recipe list are null and both positions are
                        // 0.
                        listener?.onItemClick(null, department, "moreproducts", null, null, 0, 0)
                    }
                }

                this.boundDepartment = department
                this.boundPosition = position
                val onItemClickListener = object : RecipesShowcaseAdapter.OnItemClickListener {
                    override fun onItemClick(recipes: MutableList<Recipe?>?, item: Recipe?, holder: RecyclerView.ViewHolder?, type: String?, pos: Int) {
                        // Forwards a carousel click, adding this row's department and position;
                        // pos is the recipe's index inside the carousel.
                        listener?.onItemClick(item, boundDepartment, type, holder, recipes, boundPosition, pos)
                    }
                }

                // The showcase adapter is made once per holder and only refilled on later binds.
                // Its click listener reads the department and position of the latest bind, so
                // after recycling, clicks report the department this holder currently shows.
                if (this.showcaseAdapter == null) {
                    // Reads departmentsList at this position, which is the same entry
                    // onBindViewHolder passed in as department.
                    this.showcaseAdapter = RecipesShowcaseAdapter(context?.get(), imageConfig, departmentsList?.get(position)?.departmentRecipes, onItemClickListener)
                    mHorizontalRecyclerView.adapter = holder.showcaseAdapter
                } else {
                    this.showcaseAdapter!!.updateDataSet(departmentsList?.get(position)?.departmentRecipes)
                }
                holder.itemFrameLayout.visibility = View.VISIBLE
                holder.progress.visibility = View.GONE
            }
        }
    }

    /**
     * position is the department row and pos is the recipe index within that row; for
     * "moreproducts" clicks both are 0.
     */
    interface OnItemClickListener {
        fun onItemClick(item: Recipe?, department: Department?, type: String?, holder: RecyclerView.ViewHolder?, recipes: List<Recipe?>?, position: Int, pos: Int)
    }
}
