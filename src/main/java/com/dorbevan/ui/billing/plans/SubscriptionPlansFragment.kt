/*
 * Shows the subscription plans and asks the billing client for their details. onCreateView finds
 * the views, preselects the annual plan and its billing text, disables both plan images, and shows
 * the subscribed panel if the user is subscribed or a purchased product id is stored. Each
 * onResume registers with the event bus and gives the billing manager the current activity. It
 * then either shows the subscribed panel or queries the monthly and yearly subscription SKUs
 * through BillingListener. onPause reverses the registration. A sticky PurchasesUpdatedEvent
 * received while registered reveals the subscribed panel.
 */
package com.dorbevan.ui.billing.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.SkuDetailsParams
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import navigation.ToolbarNavigationHelper
import billing.BillingListener
import billing.BillingManager
import eventbus.EventBusHelper
import events.PurchasesUpdatedEvent
import subscriptionplans.SubscriptionPlansClickListener
import subscriptionplans.SubscriptionPlansViewModel
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubscriptionPlansFragment: Fragment() {

    lateinit var toolbar: Toolbar
    lateinit var annual: ImageView
    lateinit var annualText: TextView
    lateinit var monthly: ImageView
    lateinit var monthlyText: TextView
    lateinit var upgradeTo8tracksPlus: Button
    lateinit var subscriptionInfo: ImageView
    lateinit var subscribeBillingCycle: TextView
    /**
     * This fragment only ever makes this panel visible and never hides it again.
     */
    lateinit var subscribedCL: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_subscription_plans, container, false)
        val subscribedInfo = view.findViewById<ImageView>(R.id.subscribed_info_IV)
        // The index selects which action the shared listener performs
        subscribedInfo.setOnClickListener(SubscriptionPlansClickListener(this, 0))
        toolbar = view.findViewById(R.id.toolbar)
        annual = view.findViewById(R.id.annual_IV)
        annualText = view.findViewById(R.id.annual_TV)
        monthly = view.findViewById(R.id.monthly_IV)
        monthlyText = view.findViewById(R.id.monthly_TV)
        subscribeBillingCycle = view.findViewById(R.id.subscribe_billing_cycle_TV)
        upgradeTo8tracksPlus = view.findViewById(R.id.upgrade_to_8tracks_plus)
        subscriptionInfo = view.findViewById(R.id.subscription_info_IV)
        // The annual plan starts selected, and the billing text set next matches it.
        annual.isSelected = true
        subscribeBillingCycle.setText(getString(R.string.subscribe__billed_once_a_year))
        annual.setOnClickListener(SubscriptionPlansClickListener(this, 1))
        monthly.setOnClickListener(SubscriptionPlansClickListener(this, 2))
        upgradeTo8tracksPlus.setOnClickListener(SubscriptionPlansClickListener(this, 3))
        subscriptionInfo.setOnClickListener(SubscriptionPlansClickListener(this, 4))
        // Both plan images start disabled, so taps on them are ignored until something enables
        // them.
        annual.isEnabled = false
        monthly.isEnabled = false

        subscribedCL = view.findViewById(R.id.subscribed_CL)
        val productPrefs = DorbevanApp.getInstance().getPrefs().getString(R.string.prefs_purchased_product_id)
        val user = DorbevanApp.getInstance().userManager.getCurrentUser()
        // Despite the names, both flags are true for a user with no subscription and no stored
        // product, and the panel stays hidden only then. Example: user null and prefs "" gives
        // true && true, so the panel stays hidden. With user.subscribed true, subscribedMember is
        // false, so the panel is shown.
        val subscribedMember = user == null || !user.subscribed
        val storedProduct = productPrefs == null || productPrefs.isEmpty()
        if (!(subscribedMember && storedProduct)) {
            subscribedCL.setVisibility(View.VISIBLE)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val subscriptionPlansViewModel = ViewModelProvider(this).get(
            SubscriptionPlansViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = this.activity as MainActivity
        activity.delegate.setSupportActionBar(toolbar)
        ToolbarNavigationHelper.setupActionBar(activity, NavHostFragment.findNavController(this), activity.appBarConfiguration)
        val actionBar = activity.supportActionBar
        actionBar?.setHomeAsUpIndicator(R.drawable.close_button)
        toolbar.title = ""
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means a sticky event is delivered each
        // time the screen resumes.
        EventBusHelper.register(this)
        BillingManager.getInstance(DorbevanApp.getInstance())
        val activity: FragmentActivity? = this.activity
        if (activity != null) {
            // The billing manager keeps this activity to start purchase flows from it; onPause
            // sets it back to null.
            BillingManager.getInstance(DorbevanApp.getInstance()).billingFlowInitiatorActivity = activity
        }
        val productPrefs = DorbevanApp.getInstance().getPrefs().getString(R.string.prefs_purchased_product_id)
        val user = DorbevanApp.getInstance().userManager.getCurrentUser()
        val subscribedMember = user == null || !user.subscribed
        val storedProduct = productPrefs == null || productPrefs.isEmpty()
        // This is the same test as in onCreateView: the panel is shown, or else the plans are
        // queried.
        if (!(subscribedMember && storedProduct)) {
            showSubscribedLayout()
        }
        else {
            val billingManager = BillingManager.getInstance(DorbevanApp.getInstance())
            val listener = BillingListener(this)
            val skuList = ArrayList<String>()
            skuList.add("com.dorbevan.autorenew.v1.1_month")
            skuList.add("com.dorbevan.autorenew.v1.1_year")
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList)
            // "subs" asks the billing library for subscription products. If billingClient is null,
            // no query runs and the listener is never called.
            params.setType("subs")
            billingManager.billingClient?.querySkuDetailsAsync(params.build(), listener)
        }
    }

    override fun onPause() {
        // The registrations made in onResume are undone before super.onPause.
        BillingManager.getInstance(DorbevanApp.getInstance()).billingFlowInitiatorActivity = null
        BillingManager.getInstance(DorbevanApp.getInstance()).unregisterWithEventBus()
        EventBusHelper.unregister(this)
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPurchasesUpdated(event: PurchasesUpdatedEvent) {
        // This clears every sticky event on the default bus, not just this type, so the event is
        // not delivered again on the next resume.
        EventBus.getDefault().removeAllStickyEvents()
        showSubscribedLayout()
    }

    fun showSubscribedLayout() {
        val productPrefs = DorbevanApp.getInstance().getPrefs().getString(R.string.prefs_purchased_product_id)
        val user = DorbevanApp.getInstance().userManager.getCurrentUser()
        // Here subscribedMember has the opposite sense from the checks above: it is true only for
        // a subscribed user. The overall rule is the same: the panel shows if the user is
        // subscribed or the stored product id is non-empty. Example: user not subscribed and
        // product id "x" gives !(true && false), so the panel is shown.
        val subscribedMember = user != null && user.subscribed
        val storedProduct = productPrefs == null || productPrefs.isEmpty()
        if (!(!subscribedMember && storedProduct)) {
            subscribedCL.setVisibility(View.VISIBLE)
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
