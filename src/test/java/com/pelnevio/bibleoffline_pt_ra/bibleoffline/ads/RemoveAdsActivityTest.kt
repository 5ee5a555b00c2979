/*
 * Checks the screen that sells and restores the no-ads purchase, under Robolectric with Firebase
 * auth and database. Each test opens the activity and then drives it by clicks or by calling its
 * private billing callbacks through reflection. The outcome is read from the "compra_noads" flag
 * in the "Options" preferences and from the text of the snackbar shown. Purchase results reach the
 * activity through its purchasesListener field. Acknowledgements go through its billingClient
 * field, which a test may replace.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.forgetEarlierSnackbars
import com.pelnevio.bibleoffline_pt_ra.letEarlierSnackbarLeave
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoveAdsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same "Options" file the tests read the flag from; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private val prefs = app.getSharedPreferences("Options", 0)

    /** A store that answers acknowledgements, as a test's own stand-in for one that is not here. */
    private class AcknowledgingStore(private val answer: Int) : BillingClient() {
        // Answers at once, on the caller's thread, with the code given to the constructor, so the
        // activity's response handling runs inside acknowledgePurchase.
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
            listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(answer).build())
        // Reports connected and ready. Every other member except endConnection throws if reached,
        // so a test using this store fails when the activity calls anything beyond those.
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun isReady() = true
        override fun isFeatureSupported(feature: String): BillingResult = TODO()
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = TODO()
        @Deprecated("") override fun queryPurchases(type: String): Purchase.PurchasesResult = TODO()
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = TODO()
        override fun endConnection() {}
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = TODO()
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = TODO()
        override fun startConnection(listener: BillingClientStateListener) = TODO()
    }

    /**
     * FirebaseAuth.getInstance returns one shared instance, so a user signed in by one test would
     * otherwise stay signed in for the next.
     */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The Picasso provider is set up before the activity is built, and the snackbar manager is
     * cleared before any snackbar opens. The final idle lets the screen's first posted work finish
     * before assertions run.
     */
    private fun open(): RemoveAdsActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        forgetEarlierSnackbars()
        return Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().get().also { idle() }
    }

    private fun RemoveAdsActivity.snackbar() =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * First waits out a snackbar still showing, so the one this result opens shows at once and
     * snackbar() reads it. It then calls the activity's listener as the billing library would, and
     * runs the work that posts.
     */
    private fun RemoveAdsActivity.storeAnswers(code: Int, vararg purchases: Purchase) {
        letEarlierSnackbarLeave()
        val listener = javaClass.getDeclaredField("purchasesListener").apply { isAccessible = true }.get(this)
        (listener as PurchasesUpdatedListener).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(code).build(), purchases.toList())
        idle()
    }

    /**
     * A no-ads purchase whose acknowledged flag the caller sets; the Purchase constructor parses
     * this JSON.
     */
    private fun purchase(acknowledged: Boolean) = Purchase(
        """{"productId":"com.pelnevio.bibleoffline_es_rv.item.noads","purchaseState":1,"purchaseToken":"token",""" +
            """"acknowledged":$acknowledged}""", "signature")

    @Test
    fun theProductShowsOnceTheStoreDescribesIt() {
        val activity = open()
        assertEquals(app.getString(R.string.noanunciospt), activity.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        val details = SkuDetails("""{"productId":"com.pelnevio.bibleoffline_es_rv.item.noads","type":"inapp",""" +
            """"title":"Sem anúncios","description":"Leia sem anúncios","price":"R$ 9,90"}""")
        // onSkuDetailsResponse is private, so it is called by reflection with an OK result and one
        // product.
        RemoveAdsActivity::class.java.getDeclaredMethod("onSkuDetailsResponse", BillingResult::class.java, List::class.java)
            .apply { isAccessible = true }
            .invoke(activity, BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(details))
        idle()
        assertEquals("Sem anúncios", activity.findViewById<TextView>(R.id.caption_text).text)
        assertEquals("Leia sem anúncios", activity.findViewById<TextView>(R.id.header_title).text)
        // The product is laid out below the app bar, not under it.
        val bar = IntArray(2).also { activity.findViewById<View>(R.id.app_bar).getLocationOnScreen(it) }
        val title = IntArray(2).also { activity.findViewById<View>(R.id.header_title).getLocationOnScreen(it) }
        assertTrue(title[1] >= bar[1] + activity.findViewById<View>(R.id.app_bar).height)
    }

    @Test
    fun buyingWithoutAStoreSaysThePurchaseIsUnavailable() {
        val activity = open()
        // With no store connected, buying ends in the purchase error snackbar and leaves the flag
        // unset.
        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        assertEquals(app.getString(R.string.purchase_error), activity.snackbar())
        assertFalse(prefs.getBoolean("compra_noads", false))
    }

    @Test
    fun restoreGrantsNoAdsToASignedInUserWhoBoughtThem() {
        val user = FirebaseAuth.getInstance().signInAnonymously().let { FirebaseAuth.getInstance().currentUser!! }
        // Restore grants no ads when the record users/<uid>/noads of the signed-in user is true.
        FirebaseDatabase.getInstance().reference.child("users").child(user.uid).child("noads").setValue(true)
        val activity = open()
        activity.findViewById<View>(R.id.btn_menu_buy).performClick()
        idle()
        assertTrue(prefs.getBoolean("compra_noads", false))
        assertEquals(app.getString(R.string.restured_purchased_before), activity.snackbar())
    }

    @Test
    fun restoreWithoutAPurchaseSaysNoneWasFound() {
        val activity = open()
        activity.findViewById<View>(R.id.btn_menu_buy).performClick()
        idle()
        assertFalse(prefs.getBoolean("compra_noads", false))
        assertEquals(app.getString(R.string.forbidden_purchased_already), activity.snackbar())
    }

    @Test
    fun aPurchaseIsGrantedOnlyOnceTheStoreAcknowledgesIt() {
        val activity = open()
        val store = RemoveAdsActivity::class.java.getDeclaredField("billingClient").apply { isAccessible = true }
        // First the store refuses the acknowledgement, so there is no grant and the error snackbar
        // shows. Then, with a store that accepts, the same unacknowledged purchase grants no ads.
        store.set(activity, AcknowledgingStore(BillingResponseCode.ERROR))
        activity.storeAnswers(BillingResponseCode.OK, purchase(acknowledged = false))
        assertFalse(prefs.getBoolean("compra_noads", false))
        assertEquals(app.getString(R.string.purchase_error), activity.snackbar())

        store.set(activity, AcknowledgingStore(BillingResponseCode.OK))
        activity.storeAnswers(BillingResponseCode.OK, purchase(acknowledged = false))
        assertTrue(prefs.getBoolean("compra_noads", false))
        assertEquals(app.getString(R.string.purchase_confirmed), activity.snackbar())
    }

    @Test
    fun cancelledAndOwnedResultsAreTold() {
        val activity = open()
        // A cancelled result counts as an error with no grant. An already-owned result grants no
        // ads and says the purchase was restored.
        activity.storeAnswers(BillingResponseCode.USER_CANCELED)
        assertEquals(app.getString(R.string.purchase_error), activity.snackbar())
        assertFalse(prefs.getBoolean("compra_noads", false))
        activity.storeAnswers(BillingResponseCode.ITEM_ALREADY_OWNED)
        assertTrue(prefs.getBoolean("compra_noads", false))
        assertEquals(app.getString(R.string.restured_purchased_before), activity.snackbar())
    }
}
