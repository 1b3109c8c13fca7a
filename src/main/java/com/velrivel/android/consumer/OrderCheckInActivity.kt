/*
 * Collects an order check-in through a form built at runtime, sends it to the server and returns
 * the outcome to the caller. onCreate reads an existing check-in and the order id from the
 * launching intent. prepareViewTheme then reads the form description from the "spc.deserializer"
 * extra and adds one text input per "text" field. Submitting gathers the inputs keyed by their
 * tags, then either creates or updates the check-in depending on the update flag. It stores any
 * returned object and finishes with RESULT_OK, while cancel, back and the home button finish with
 * RESULT_CANCELED.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.databinding.ActivityOrderCheckinBinding
import com.velrivel.android.consumer.databinding.ContentOrderCheckinBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.android.material.textfield.TextInputLayout

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rx.Subscription

class OrderCheckInActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityOrderCheckinBinding
    private lateinit var contentBinding: ContentOrderCheckinBinding
    private var fields: JSONArray? = null
    private var spcCheckIn: JSONObject? = null
    /**
     * Starts as an empty string but is replaced by the "order_id" extra, which may be null; it is
     * passed to both service calls and echoed in the result.
     */
    private var orderId: String? = ""
    /**
     * Holds the check-in read from the intent, later replaced by a non-empty server response;
     * finish returns it as a string, or as an empty string when null.
     */
    private var checkin: JSONObject? = null
    /**
     * Becomes true once any input is pre-filled from checkin, which makes submit call the update
     * endpoint instead of the create one.
     */
    private var update = false

    /**
     * Each layout's tag holds its field identifier, which orderCheckIn uses as the parameter key.
     */
    private val textInputLayoutList: MutableList<TextInputLayout> = arrayListOf()

    private var subscriptionCall: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderCheckinBinding.inflate(layoutInflater)
        contentBinding = binding.contentOrderCheckin
        setContentView(binding.root)

        intent?.let {
            // A missing extra, or one DataHelper.isNullOrEmpty reports as empty, leaves checkin
            // null; text that isn't valid JSON prints its stack trace and also gives null.
            this.checkin = it.getStringExtra("checkin")?.let { value -> DataHelper.isNullOrEmpty(value) }?.let { value ->
                if (value) null else it.getStringExtra("checkin")
            }?.runCatching {
                JSONObject(this)
            }?.onFailure { e -> e.printStackTrace() }?.getOrNull()
        }
        this.orderId = intent?.getStringExtra("order_id")

        // checkin must already be set when prepareViewTheme runs, because that method pre-fills
        // inputs from it and may switch to update mode.
        initToolbar()
        prepareViewTheme()
        // The back gesture goes through cancel, so it reports RESULT_CANCELED rather than the
        // result built in finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancel()
            }
        })
    }

    fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { ab ->
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val mDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            mDrawable?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP))
            ab.setHomeAsUpIndicator(mDrawable)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }

        var taskDescription: ActivityManager.TaskDescription
        // The builder is used from API 33 on; older releases use the constructor with label and
        // icon left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            taskDescription = ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE)
                .build()
        } else {
            taskDescription = ActivityManager.TaskDescription(null, null, Color.WHITE)
        }
        setTaskDescription(taskDescription)

        if (findViewById<View?>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            // super.finish skips this class's finish override, so the cancelled result set above
            // is not replaced by RESULT_OK.
            super.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super<BaseActivity>.onStart()
    }

    /**
     * Runs on submit and shows a progress HUD while the call is in flight. On success the screen
     * finishes with RESULT_OK; on error it shows an alert and stays open.
     */
    fun orderCheckIn() {
        hud = KProgressHUD.create(this)
            .apply {
                setLabel(resources.getString(R.string.hud_please_wait))
                show()
            }

        val params = ParamsKt().params
        // Inputs without a tag are skipped, and an empty input still sends its key with an empty
        // string; a layout tagged "plate" holding "AB12" adds plate=AB12.
        this.textInputLayoutList.forEach { tilLayout: TextInputLayout ->
            val tag = tilLayout.tag
            if (tag != null) {
                tilLayout.editText?.text?.toString()?.let { text ->
                    params.put(tag.toString(), text)
                }
            }
        }

        // Dropping the earlier subscription keeps a response to a previous tap from also finishing
        // the screen.
        subscriptionCall?.unsubscribe()

        var observable = if(update)
            VelrivelServiceOrders.updateOrderCheckin(this, this.orderId, params)
        else
            VelrivelServiceOrders.postOrderCheckin(this, this.orderId, params)
        subscriptionCall = VelrivelService.service(observable, { result->
            Theme.hudDismiss(hud)

            // A null, JSON-null or empty response keeps the previous checkin, and so does one that
            // fails to parse.
            result?.takeUnless { it.isJsonNull || it.size() <= 0 }?.let {
                try {
                    this.checkin = JSONObject(it.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // This calls the override below, which returns RESULT_OK with the order id and
            // check-in.
            finish()
        }, { e->
            Theme.hudDismiss(hud)
            handleAlertDialog(e)
        })
    }

    /**
     * Like the home button, this bypasses the overridden finish so the caller sees RESULT_CANCELED
     * with no data.
     */
    fun cancel() {
        setResult(RESULT_CANCELED)
        super.finish()
    }

    override fun prepareViewTheme() {
        contentBinding.cancel.setBackgroundColor(Theme.secondaryColor)
        contentBinding.submit.setBackgroundColor(Theme.primaryColor)

        contentBinding.cancel.setOnClickListener { _ ->
            cancel()
        }
        contentBinding.submit.setOnClickListener { _ ->
            orderCheckIn()
        }

        intent?.let {
            try {
                // Unlike the check-in extra, invalid JSON here is rethrown by getOrThrow and
                // caught below, leaving the form without inputs.
                it.getStringExtra("spc.deserializer")?.let { value -> DataHelper.isNullOrEmpty(value) }?.let { value ->
                    if (value) null else it.getStringExtra("spc.deserializer")
                }?.runCatching {
                    JSONObject(this)
                }?.getOrThrow()?.let {
                    this.spcCheckIn = it
                    // getJSONObject, getString and getJSONArray throw when a key is absent, so a
                    // missing "config", "label" or "fields" ends setup there; inputs already added
                    // stay on screen.
                    it.getJSONObject("config")?.let {
                        it.getString("label")?.let { label -> DataHelper.isNullOrEmpty(label) }?.let { value ->
                            if(value) null else it.getString("label")
                        }?.let {
                            binding.toolbarTitle.text = it
                        }

                        // An empty fields array leaves fields null and adds no inputs.
                        it.getJSONArray("fields")?.length()?.let { size->
                            if(size <= 0) null else it.getJSONArray("fields")
                        }?.let {
                            this.fields = it
                            // Each "text" field becomes an input tagged with its identifier;
                            // an existing check-in value switches the screen to update mode.
                            for(i in 0 until it.length()) {
                                it.getJSONObject(i)?.let {
                                    // Entries of any other type are skipped.
                                    it.takeIf { json-> json.getString("type") == "text" }?.let { json->
                                        val textInputLayout = DataHelper.editTextInput(this, json.getString("placeholder"))
                                        // An identifier absent from the check-in leaves that
                                        // field empty.
                                        checkin?.takeIf { c -> c.has(json.getString("identifier")) }?.getString(json.getString("identifier"))?.let { value->
                                            textInputLayout.editText?.setText(value)
                                            // With fields [{type:"text", identifier:"plate",
                                            // placeholder:"Plate"}] and checkin {"plate":"AB12"},
                                            // the input shows AB12, update becomes true and submit
                                            // later calls updateOrderCheckin with plate=AB12.
                                            update = true
                                            contentBinding.submit.setText(resources.getString(R.string.txt_btn_save))
                                        }
                                        textInputLayout.tag = json.getString("identifier")
                                        textInputLayoutList.add(textInputLayout)
                                        contentBinding.main.addView(textInputLayout)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * This is reached after a successful submit, while the cancel paths call super.finish
     * directly, so it always reports RESULT_OK.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("order_id", this.orderId)
        intent.putExtra("checkin", this.checkin?.toString() ?: "")
        setResult(RESULT_OK, intent)
        super<BaseActivity>.finish()
    }

    /**
     * Unsubscribing keeps a late response from calling finish on a destroyed screen, and the HUD
     * is dismissed in case a call was still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.subscriptionCall?.unsubscribe()
        Theme.hudDismiss(hud)
    }
}
