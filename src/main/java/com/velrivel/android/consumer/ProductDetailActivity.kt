package com.velrivel.android.consumer

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.velrivel.android.consumer.adapter.DifferentProductSizesAdapter
import com.velrivel.android.consumer.adapter.ProductDetailImagesAdapter
import com.velrivel.android.consumer.adapter.VarietyListAdapter
import com.velrivel.android.consumer.adapter.VarietyOptionsAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.databinding.ActivityProductDetailBinding
import com.velrivel.android.consumer.fragments.products.NutritionFragment
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.utils.Params
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import rx.subscriptions.CompositeSubscription

/**
 * A product's detail: its pictures (opened full screen on a tap), price, its other sizes to switch to, its
 * varieties to choose before adding, its nutrition facts, and its quantity in the active list. A product with
 * varieties lists its lines in the list, one per chosen combination. When the list changed, the screen returns
 * RESULT_OK with the list.
 */
class ProductDetailActivity : BaseActivity(), ViewTheme {
    private lateinit var binding: ActivityProductDetailBinding
    private var product: Product? = null
    private var store: Store? = null
    private var lines: ArrayList<ShoppingListItem> = ArrayList()
    private val chosen = HashMap<String, String>()
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        store = Preferences.getUserStore(this)
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("product", Product::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra("product")
        }
        binding.sizes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.varietyList.layoutManager = LinearLayoutManager(this)
        binding.addToList.setOnClickListener { add() }
        binding.qtyAdd.setOnClickListener { change("addmore") }
        binding.qtySubtract.setOnClickListener { change("subtract") }
        binding.qtyRemove.setOnClickListener { change("remove") }
        product?.id?.let { load(it) }
    }

    /** The product in full (pictures, nutrition, varieties, sizes) and its lines in the active list. */
    private fun load(productId: String) {
        hud.show()
        val storeId = store?.id ?: ""
        subscriptions.add(VelrivelService.service(VelrivelServiceProducts.getProductById(this, storeId, productId), { loaded ->
            subscriptions.add(VelrivelService.service(ProductShowcaseFragment.listItems(this, storeId), { items ->
                Theme.hudDismiss(hud)
                product = loaded
                lines = ArrayList(items?.items?.filter { it.productId == loaded.id } ?: emptyList())
                loaded.setQuantityInTheList(lines.sumOf { it.quantity ?: 0.0 })
                loaded.setShoppingListItemId(lines.firstOrNull()?.id)
                prepareViewTheme()
            }, {
                Theme.hudDismiss(hud)
                handleAlertDialog(it)
            }))
        }, {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }))
    }

    override fun prepareViewTheme() {
        val product = product ?: return
        binding.toolbarTitle.text = product.name
        binding.name.text = product.name
        binding.size.text = product.size
        val onSale = !DataHelper.isNullOrEmpty(product.salePrice)
        binding.price.text = if (onSale) product.salePrice else product.price
        binding.basePrice.text = product.price
        binding.basePrice.paintFlags = binding.basePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.basePrice.visibility = if (onSale) View.VISIBLE else View.GONE
        showImages(product)
        showSizes(product)
        showVarieties(product)
        showQuantity(product)
        if (product.nutritions != null && product.nutritions.size() > 0) {
            binding.nutrition.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(R.id.nutrition, NutritionFragment.newInstance(product)).commit()
        } else {
            binding.nutrition.visibility = View.GONE
        }
    }

    private fun showImages(product: Product) {
        val config = store?.imageConfig
        val identifiers = product.images.map { it.identifier }.ifEmpty { listOf(product.coverImage) }
        val urls = ArrayList(identifiers.map { (config?.prefix ?: "") + it + (config?.suffixes?.medium ?: "") })
        binding.imagesPager.adapter = ProductDetailImagesAdapter(this, urls) {
            startActivity(Intent(this, ProductImagesActivity::class.java).putExtra("product", product))
        }
        binding.indicator.setViewPager(binding.imagesPager)
        binding.indicator.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
    }

    /** The product's sizes, cheapest first; picking one shows that product. */
    private fun showSizes(product: Product) {
        binding.lSizes.visibility = View.GONE
        if (product.otherSizes.isEmpty()) return
        val ids = listOf(product.id) + product.otherSizes
        subscriptions.add(VelrivelService.service(VelrivelServiceProducts.getProductDifferentSizes(this, store?.id, ids), { sizes ->
            val items = sizes?.items?.sortedWith(SetupOtherSizesPriceComparator()) ?: return@service
            binding.lSizes.visibility = View.VISIBLE
            binding.sizes.adapter = DifferentProductSizesAdapter(items, items.firstOrNull { it.id == product.id },
                object : DifferentProductSizesAdapter.OnItemClickListener {
                    override fun onItemClick(product: Product?) {
                        chosen.clear()
                        product?.id?.let { load(it) }
                    }
                })
        }, { binding.lSizes.visibility = View.GONE }))
    }

    /** A button per variety showing the chosen option; a tap offers the options in a sheet. */
    private fun showVarieties(product: Product) {
        binding.lVarieties.removeAllViews()
        binding.varietyList.visibility = if (product.hasVarieties()) View.VISIBLE else View.GONE
        if (!product.hasVarieties()) return
        for (variety in product.varieties) {
            val button = Button(this)
            val option = variety.options.firstOrNull { it.value == chosen[variety.identifier] && !DataHelper.isNullOrEmpty(it.value) }
            button.text = "${variety.label}: ${option?.label ?: getString(R.string.lbl_select_one)}"
            button.setOnClickListener {
                val sheet = BottomSheetDialog(this)
                val list = RecyclerView(this)
                list.layoutManager = LinearLayoutManager(this)
                list.adapter = VarietyOptionsAdapter(variety.options.filter { !DataHelper.isNullOrEmpty(it.value) }) { value ->
                    chosen[variety.identifier] = value
                    sheet.dismiss()
                    showVarieties(product)
                }
                sheet.setContentView(list)
                sheet.show()
            }
            binding.lVarieties.addView(button)
        }
        binding.varietyList.adapter = VarietyListAdapter(this, product, lines, null) { holder, action, item, _, note ->
            when (action) {
                "addmore", "subtract", "remove" -> changeLine(item, action, null)
                "variety_note_add" -> changeLine(item, action, note ?: holder.itemView.findViewById<EditText>(R.id.notes)?.text.toString())
                "variety_note_delete" -> changeLine(item, action, "")
            }
        }
    }

    private fun showQuantity(product: Product) {
        val quantity = product.quantityInTheList ?: 0.0
        val inList = quantity > 0 && !product.hasVarieties()
        binding.addToList.visibility = if (inList) View.GONE else View.VISIBLE
        binding.lQty.visibility = if (inList) View.VISIBLE else View.GONE
        binding.qty.text = DataHelper.formatDouble(quantity)
        val step = DataHelper.productQuantityStep(product.quantityStep)
        binding.qtySubtract.visibility = if (quantity > step) View.VISIBLE else View.GONE
        binding.qtyRemove.visibility = if (quantity > step) View.GONE else View.VISIBLE
    }

    /** Adds the product; with varieties, one step of the chosen combination (all required ones chosen). */
    private fun add() {
        val product = product ?: return
        if (!product.hasVarieties()) return change("add")
        val missing = product.varieties.firstOrNull { it.isRequired == true && DataHelper.isNullOrEmpty(chosen[it.identifier]) }
        if (missing != null) {
            AlertDialogs.simpleErrorDialog(this, getString(R.string.msg_choose_variety, missing.label)).show()
            return
        }
        val line = VarietyListAdapter().getShoppingListItemByVarieties(chosen, lines)
        if (line != null) return changeLine(line, "addmore", null)
        val params = Params<String, String>(this)
        params["store_id"] = product.storeId
        params["product_id"] = product.id
        params["quantity"] = DataHelper.formatDouble(DataHelper.productQuantityStep(product.quantityStep))
        params["varieties"] = Gson().toJson(chosen)
        Preferences.getActiveListId(this)?.let { params["shopping_list_id"] = it }
        hud.show()
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.postShoppingListItem(this, params), { listChanged(it) }, { failed(it) }))
    }

    /** One step more or less of the product, or off the list. */
    private fun change(type: String) {
        val product = product ?: return
        hud.show()
        subscriptions.add(ProductShowcaseFragment.changeList(this, product, type, { item ->
            ProductShowcaseFragment.applyListItem(product, item, type)
            listChanged(item)
        }, { failed(it) }))
    }

    /** A change of one line of a product with varieties: its quantity, its note, or off the list. */
    private fun changeLine(line: ShoppingListItem, action: String, note: String?) {
        val params = Params<String, String>(this)
        params["store_id"] = product?.storeId ?: ""
        val step = DataHelper.productQuantityStep(product?.quantityStep)
        when (action) {
            "addmore" -> params["quantity"] = DataHelper.formatDouble((line.quantity ?: 0.0) + step)
            "subtract" -> params["quantity"] = DataHelper.formatDouble((line.quantity ?: 0.0) - step)
            else -> params["note"] = note ?: ""
        }
        hud.show()
        val call = if (action == "remove") VelrivelServiceLists.deleteShoppingListItem(this, params, line.id)
        else VelrivelServiceLists.updateShoppingListItem(this, params, line.id)
        subscriptions.add(VelrivelService.service(call, { listChanged(it) }, { failed(it) }))
    }

    /** After a change: the list goes back to the caller, and the screen shows the product's lines again. */
    private fun listChanged(item: ShoppingListItem?) {
        Theme.hudDismiss(hud)
        item?.shoppingListId?.let { Preferences.setActiveListId(this, it) }
        val listId = Preferences.getActiveListId(this) ?: return
        AlertDialogs.showSnackbar(binding.root, "${product?.name} ${getString(R.string.msg_list_updated)}")
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.getShoppingList(this, store?.id ?: "", listId), { lists ->
            lists?.items?.firstOrNull()?.let { setResult(RESULT_OK, Intent().putExtra("list", it)) }
        }, { }))
        product?.id?.let { load(it) }
    }

    private fun failed(error: com.velrivel.android.consumer.model.error.ResponseError?) {
        Theme.hudDismiss(hud)
        handleAlertDialog(error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        subscriptions.clear()
        super.onDestroy()
    }
}
