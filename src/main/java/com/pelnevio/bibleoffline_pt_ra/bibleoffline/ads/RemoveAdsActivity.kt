/*
 * Runs the screen that sells a one-time in-app product that turns off ads, and restores it if the
 * user already owns it. onCreate reads the theme mode from preferences, builds the
 * collapsing-toolbar UI and starts a BillingClient. Once the connection is up, the product details
 * are queried and kept in skuDetails, and their text is shown. Tapping the fab or the container
 * launches the billing flow, and results come back through purchasesListener. New purchases are
 * acknowledged first, and only then does grantNoAds store the "compra_noads" flag. The menu's
 * restore button checks a per-user Firebase flag before asking billing for owned purchases.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import com.facebook.appevents.AppEventsLogger
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.ui.binding.CollapsingToolbarBinding
import utils.VerseUtils
import java.math.BigDecimal
import java.util.Currency

/**
 * A purchase can only start after the async details query has set skuDetails; until then every tap
 * shows the error snackbar.
 */
class RemoveAdsActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    /**
     * Created once in onCreate and reused by grantNoAds, so the flag is written through the same
     * editor each time.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Notified after the flag changes, so Android backup schedules the new preferences for saving.
     */
    private var backupManager: BackupManager? = null

    /**
     * Read from "modo" in onCreate. 0 keeps the default theme and recolours the icons while
     * scrolling; 1 or more applies a theme from VerseUtils and fixed white icons.
     */
    private var mode: Int = 0

    private var billingClient: BillingClient? = null
    /**
     * Stays null until onSkuDetailsResponse delivers a product. launchBillingFlow cannot build its
     * params without it.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Set only in onCreateOptionsMenu, so the scroll listener may run before it exists; hence the
     * safe calls.
     */
    private var menuTextView: TextView? = null

    private var binding: CollapsingToolbarBinding? = null
    private val cdnBaseUrl: String = "https://cdn.example"
    /**
     * Loaded from "versaob" in onCreate, falling back to the resource default.
     */
    private var bibleVersion: String = "acf"

    /**
     * Built once as a property so startBillingClient can register it. Every result of a launched
     * purchase flow arrives here.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * The checkout event is logged before the flow starts, and any logger exception is swallowed
     * so analytics never block the purchase.
     */
    private fun onPurchaseRequested() {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
        }

        launchBillingFlow()
    }

    /**
     * The let chain yields null when skuDetails or billingClient is null, and only that case shows
     * the error. Any returned code, even an error code, shows nothing here, because the outcome is
     * reported through purchasesListener.
     */
    private fun launchBillingFlow() {
        val details = skuDetails
        val responseCode = details
            ?.let { BillingFlowParams.newBuilder().setSkuDetails(it).build() }
            ?.let { billingClient?.launchBillingFlow(this, it)?.responseCode }

        if (responseCode == null)
            showPurchaseUnavailable()
    }

    private fun showPurchaseUnavailable() {
        // 1 selects the generic purchase-error text in showErrorSnackbar.
        showErrorSnackbar(1)
    }

    private fun onBuyClick(view: View) {
        onPurchaseRequested()
    }

    private fun onBuyClickAlt(view: View) {
        onPurchaseRequested()
    }

    /**
     * Wired to the text button inside the menu action view, not to a menu item selection.
     */
    private fun onRestoreClick(view: View) {
        restorePurchases()
    }

    /**
     * Must run after the binding is inflated, because the Picasso callback and later listeners
     * dereference binding with !!.
     */
    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (ignored: Exception) {
        }

        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)

        // Light mode: the title turns black once collapsed, so the icons must follow the scroll
        // position through the offset listener.
        if (mode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                onAppBarOffsetChanged(appBarLayout, verticalOffset)
            })
        } else {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // Dark modes keep a white title in both states, so the up arrow is tinted white once
            // and needs no listener.
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_ab_back_material, null)
            upArrow?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)

            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }

        val imgPath = "$cdnBaseUrl/noads/noads.jpg"
        title = getString(R.string.noanunciospt)

        // The placeholder colour shows while loading; on failure the image view gets a gray
        // background instead.
        Picasso.get().load(imgPath)
            .placeholder(R.color.cinza_md)
            .into(binding!!.imageView, object : Callback {
                override fun onSuccess() {}

                override fun onError(e: Exception) {
                    binding!!.imageView.setBackgroundColor(Color.GRAY)
                }
            })
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows more negative as it collapses.
     * For example, -250 is below -200, so the icons and menu button turn black over the light
     * collapsed bar; -150 keeps them white over the image. This runs on every offset change.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_ab_back_material, null)
        if (verticalOffset < -200) {
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
            val more = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_menu_overflow_material, null)
            more?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP)
            binding!!.toolbar.overflowIcon = more

            menuTextView?.setTextColor(Color.BLACK)
            menuTextView?.setBackgroundResource(R.drawable.custom_button_highlighted)
        } else {
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val more = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_menu_overflow_material, null)
            more?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)
            binding!!.toolbar.overflowIcon = more

            menuTextView?.setTextColor(Color.WHITE)
            menuTextView?.setBackgroundResource(R.drawable.custom_button_highlighted_dark)
        }
    }

    /**
     * 2 means a restore found nothing and shows the "already purchased" refusal text; any other
     * value shows the generic purchase error.
     */
    private fun showErrorSnackbar(from: Int) {
        val anchor = binding!!.contentCoordinator
        if (from == 2) {
            Snackbar.make(anchor, getString(R.string.forbidden_purchased_already), Snackbar.LENGTH_LONG)
                .makeMultiline()
                .show()
        } else {
            Snackbar.make(anchor, getString(R.string.purchase_error), Snackbar.LENGTH_LONG)
                .makeMultiline()
                .show()
        }
    }

    /**
     * commit writes synchronously, so the flag is on disk before the snackbar appears. from == 2
     * marks a restore or already-owned item: it shows the restored message and logs no purchase.
     * Any other value confirms a new purchase and reports a fixed 9.99 USD value to the event
     * logger.
     */
    private fun grantNoAds(from: Int) {
        Log.v("TAG_INAPP", "compra_no_ads")

        prefsEditor?.putBoolean("compra_noads", true)
        prefsEditor?.commit()
        backupManager?.dataChanged()

        if (from == 2) {
            Snackbar.make(binding!!.contentCoordinator, getString(R.string.restured_purchased_before), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(binding!!.contentCoordinator, getString(R.string.purchase_confirmed), Snackbar.LENGTH_LONG).show()

            try {
                val logger = AppEventsLogger.newLogger(this)
                logger.logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("USD"))
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Worked cases: OK with a list handles each purchase. OK with a null list falls through to the
     * final branch and shows an error. USER_CANCELED and every other code show the same error.
     * ITEM_ALREADY_OWNED grants the product as a restore (from 2), without acknowledging anything.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showErrorSnackbar(1)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            grantNoAds(2)
        } else {
            showErrorSnackbar(1)
        }
    }

    /**
     * Only PURCHASED items that are not yet acknowledged lead to a grant. Pending or already
     * acknowledged purchases cause no UI change on this path.
     */
    private fun handlePurchase(purchase: Purchase?) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")

        if (purchase!!.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    onAcknowledgeResult(billingResult)
                }
            }
        }
    }

    /**
     * The flag is granted only after the acknowledgement succeeds. A failed acknowledgement logs
     * the library message and shows the generic error.
     */
    private fun onAcknowledgeResult(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.v("TAG_INAPP", "response code: $responseCode")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            grantNoAds(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showErrorSnackbar(1)
        }
    }

    /**
     * Restore order: a true "noads" value under users/<uid> grants immediately. A false value, a
     * missing node, a cancelled read or no signed-in user all fall back to querying billing.
     * Exceptions are only logged.
     */
    private fun restorePurchases() {
        Log.v("TAG_INAPP", "restore 1")

        try {
            val currentUser = FirebaseAuth.getInstance().currentUser
            if (currentUser != null) {
                val dbReference = FirebaseDatabase.getInstance().reference
                dbReference.child("users")
                    .child(currentUser.uid)
                    .child("noads")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // getValue returns null when the node is absent, which is handled the
                            // same as false.
                            val noAdsDB: Boolean? = dataSnapshot.getValue(Boolean::class.java)
                            if (noAdsDB != null) {
                                if (noAdsDB)
                                    grantNoAds(2)
                                else
                                    queryPurchases()
                            } else {
                                queryPurchases()
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            queryPurchases()
                        }
                    })
            } else {
                queryPurchases()
            }

        } catch (e: Exception) {
            Log.v("TAG_INAPP", e.localizedMessage)
        }
    }

    /**
     * Asks only for the single in-app product id that onPurchasesQueried also matches. It is
     * called only after the billing setup reports OK.
     */
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("com.pelnevio.bibleoffline_es_rv.item.noads")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    /**
     * A non-OK result or an empty list leaves skuDetails null, so the progress bar keeps showing
     * and a buy tap shows the error. If several entries arrive, the last one applied wins.
     */
    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                for (skuDetails in skuDetailsList) {
                    Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    applySkuDetails(skuDetails)
                }
            }
        }
    }

    private fun queryPurchases() {
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, compras ->
            onPurchasesQueried(billingResult, compras)
        }
    }

    /**
     * The billingResult is only logged. An error result with an empty list ends in the same
     * "already purchased" refusal as a plain miss.
     */
    private fun onPurchasesQueried(billingResult: BillingResult, compras: List<Purchase>) {
        Log.v("TAG_INAPP", "$compras - $billingResult")

        if (compras.isNotEmpty()) {
            // The first purchase whose skus contain the product id grants it, and the return skips
            // the refusal snackbar below.
            for (sku in compras) {
                if (sku.skus.contains("com.pelnevio.bibleoffline_es_rv.item.noads")) {
                    grantNoAds(2)
                    return
                }
            }
        }

        showErrorSnackbar(2)
    }

    /**
     * The client is created once per activity with the shared listener, then connected; product
     * details are requested from the connection callback.
     */
    private fun startBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        startConnection()
    }

    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            // Only a successful setup triggers the details query. Other results and disconnects
            // leave skuDetails null.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * The details callback may run off the main thread, so the view update is posted with
     * runOnUiThread after skuDetails is stored.
     */
    private fun applySkuDetails(parsedSkuDetails: SkuDetails?) {
        if (parsedSkuDetails == null) return

        skuDetails = parsedSkuDetails

        try {
            runOnUiThread { updateProductUi(parsedSkuDetails) }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Hides the progress bar. The product title goes into subtitleText and the description into
     * titleText.
     */
    private fun updateProductUi(details: SkuDetails) {
        binding!!.progressBar.visibility = View.GONE
        binding!!.subtitleText.visibility = View.VISIBLE
        binding!!.subtitleText.text = details.title
        binding!!.titleText.text = details.description
    }

    /**
     * Lets the snackbar text wrap over several lines; if the text view is not found, the snackbar
     * is returned unchanged.
     */
    fun Snackbar.makeMultiline(): Snackbar {
        this.view.findViewById<TextView>(R.id.snackbar_text)?.isSingleLine = false
        return this
    }

    /**
     * The theme must be set before super.onCreate so views inflate with it. mode falls back to 1
     * only when prefs is null.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        mode = prefs?.getInt("modo", 0) ?: 1
        bibleVersion = prefs?.getString("versaob", getString(R.string.biblia_default)) ?: "acf"

        // Mode 0 keeps the activity's declared theme.
        if (mode >= 1) {
            this.setTheme(VerseUtils.themeFor(mode, false))
        }

        super.onCreate(savedInstanceState)

        // The binding must exist before setupViews and the click listeners use it.
        binding = CollapsingToolbarBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        VerseUtils.setup()
        setupViews()

        binding!!.fab.setOnClickListener { view -> onBuyClick(view) }
        binding!!.linearContainer.setOnClickListener { view -> onBuyClickAlt(view) }

        // Billing starts last, so its callbacks always find the binding ready.
        startBillingClient()
    }

    /**
     * The whole menu setup is wrapped in try, so a failure leaves the menu without the restore
     * button but still calls super.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.more_option, menu)

            // The buy item uses a custom action view; its TextView is the restore button that the
            // scroll listener recolours later.
            val menuActionView = MenuItemCompat.getActionView(menu?.findItem(R.id.menu_buy))
            menuTextView = menuActionView.findViewById<View>(R.id.btn_menu_buy) as TextView
            menuTextView?.setOnClickListener { view -> onRestoreClick(view) }

            if (VerseUtils.lightTema(mode)) {
                val itemCount = menu?.size() ?: 0

                // mutate gives each icon its own drawable state, so the white tint does not spread
                // to other uses of the same resource.
                for (i in 0 until itemCount) {
                    val drawable = menu?.getItem(i)?.icon
                    drawable?.mutate()
                    drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(this, R.color.branco_n), BlendModeCompat.SRC_ATOP)
                }

                menuTextView?.setTextColor(Color.WHITE)
                menuTextView?.setBackgroundResource(R.drawable.custom_button_highlighted_dark)
            } else {
                menuTextView?.setTextColor(Color.BLACK)
                menuTextView?.setBackgroundResource(R.drawable.custom_button_highlighted)
            }
        } catch (ignored: Exception) {
        }

        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
