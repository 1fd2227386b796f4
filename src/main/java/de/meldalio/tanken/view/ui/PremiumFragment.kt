/*
 * Shows the premium subscription screen: it lists subscription products from PremiumViewModel,
 * fills the FAQ and renewal texts with clickable links, and reports entering the screen and
 * choosing a plan to AnalyticsHelper. onViewCreated binds the views and texts first, and
 * onActivityCreated subscribes to the view model afterwards, so the container already exists when
 * the first list arrives. Each emitted product list rebuilds the SubscriptionItemView rows. A
 * separate flow of the active product id then refreshes the purchase times on the rows kept in
 * subscriptionViewList. Tapping a row either opens subscription management for a purchased product
 * or logs the billing period and starts the purchase flow.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.ProductDetails
import de.meldalio.tanken.R
import de.meldalio.tanken.helpers.AnalyticsHelper
import de.meldalio.tanken.helpers.BillingClientHelper
import de.meldalio.tanken.helpers.addClickableSpan
import de.meldalio.tanken.helpers.setWindowInsetBottomPadding
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.ui.view.SubscriptionItemView
import de.meldalio.tanken.viewmodel.PremiumViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PremiumFragment : Fragment() {

    /**
     * View references are bound in onViewCreated and stay null before that.
     */
    private var backButton: ImageView? = null
    private var contentHolderLayout: LinearLayout? = null
    private var subscriptionContainer: LinearLayout? = null
    private var subscriptionRenewal: TextView? = null
    private var moreQuestions: TextView? = null

    /**
     * Created on first access and scoped to this fragment; requireActivity throws if the fragment
     * is not attached at that moment.
     */
    internal val viewModel: PremiumViewModel by lazy {
        val factory = PremiumViewModel.Factory(requireActivity().application)
        ViewModelProvider(this, factory).get(PremiumViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_premium, container, false)

    /**
     * Holds the rows added to subscriptionContainer, in the same order, so the active-product
     * collector can update each of them.
     */
    internal val subscriptionViewList = mutableListOf<SubscriptionItemView>()
    private val subscriptionClickedCallback by lazy {
        object : ListItemClickCallback<ProductDetails> {
            override fun onClick(data: ProductDetails?) {
                val subscriptionPurchased = viewModel.isSubscriptionPurchased(data)
                if (subscriptionPurchased) {
                    viewModel.manageSubscription(activity, data?.productId)
                } else {
                    // A product id missing from PRODUCTS_MAP, or a null data, yields null here and
                    // falls to the else branch.
                    val billingPeriodInMonths = BillingClientHelper.PRODUCTS_MAP[data?.productId]
                    when (billingPeriodInMonths) {
                        1 -> {
                            sendDidSelectPremium(1)
                            viewModel.startPurchaseFlow(activity, data)
                        }
                        else -> {
                            // Any period other than 1 or 6 is reported as 12; for example, a
                            // mapped value of 3 and a null lookup both send 12.
                            val billingMonths = if (billingPeriodInMonths == 6) 6 else 12
                            sendDidSelectPremium(BillingMonths = billingMonths)
                            viewModel.startPurchaseFlow(activity, data)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so subscriptionContainer is already bound and
        // viewLifecycleOwner is available when the observer is registered.
        subscribeToViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initStatusBar()

        backButton = view.findViewById(R.id.premium_button_back)
        backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        contentHolderLayout = view.findViewById(R.id.premium_faq_holder_layout)
        contentHolderLayout.setWindowInsetBottomPadding()

        subscriptionContainer = view.findViewById(R.id.subscription_container)
        subscriptionRenewal = view.findViewById<TextView?>(R.id.text_subscription_renewal)?.apply {
            text = getSubscriptionRenewalText()
            // LinkMovementMethod lets clickable spans in the text react to taps; without it the
            // links do nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }

        moreQuestions = view.findViewById<TextView?>(R.id.text_faq_answer_8)?.apply {
            val text = getString(R.string.premium_faq_answer_8)
            val link = getString(R.string.premium_faq_answer_8_link)
            setText(
                getFaqAnswerWithLink(
                    text,
                    link,
                    textSize.toInt()
                ) { viewModel.openTelvaDorAboutSectionInBrowser(requireContext()) })
            movementMethod = LinkMovementMethod.getInstance()
        }

        view.findViewById<TextView>(R.id.text_thank_you).apply {
            // The code point lies above 0xFFFF, so Character.toChars returns a surrogate pair of
            // two chars, which the String constructor joins into one character appended after a
            // space.
            text = "$text ${String(Character.toChars(0x1FAF6))}"
        }
        view.findViewById<TextView>(R.id.text_premium_title).apply {
            text = "$text ${String(Character.toChars(0x1F389))}"
        }
        val linkBuffer: TextView = view.findViewById(R.id.faq_answer_5)
        linkBuffer.text = getFaqAnswerWithLink(
            getString(R.string.premium_faq_answer_5),
            getString(R.string.premium_faq_answer_5_link),
            linkBuffer.textSize.toInt()
        ) { viewModel.openTelvaDorInBrowser(requireContext()) }
        linkBuffer.movementMethod = LinkMovementMethod.getInstance()

        view.findViewById<TextView>(R.id.text_premium_main_message).apply {
            text = HtmlCompat.fromHtml(context.getString(R.string.premium_message), 0)
        }

        // The key is present only when the fragment was built through fromOrigin; otherwise no
        // enter event is sent.
        arguments?.getString(KEY_ANALYTICS_ORIGIN)?.let {
            sendDidEnterPremium(it)
        }
    }

    fun subscribeToViewModel() {
        viewModel.getSubscriptions().observe(viewLifecycleOwner, { data ->
            subscriptionViewList.clear()
            // Clearing both the list and the container first makes each emission replace the rows
            // instead of appending to them; if the context is null, both stay empty.
            subscriptionContainer?.removeAllViews()
            context?.let {
                data.forEach { subscription ->
                    val subscriptionView = SubscriptionItemView(it)
                    subscriptionView.setData(
                        subscription,
                        viewModel.getActivePurchaseTimeForProductId(subscription.productId),
                        subscriptionClickedCallback
                    )
                    subscriptionViewList.add(subscriptionView)
                    subscriptionContainer?.addView(subscriptionView)
                }
            }
        })
        lifecycleScope.launch {
            // collectLatest cancels the previous update block when a new id arrives. A null id
            // clears the purchase time on every row, while a non-null id makes each row look up
            // the purchase time for its own product id rather than the emitted one.
            viewModel.getActiveProductDetailsIdLive().collectLatest { productId ->
                subscriptionViewList.forEach { subscriptionView ->
                    val purchaseTime = productId?.let {
                        viewModel.getActivePurchaseTimeForProductId(subscriptionView.getProductId())
                    }
                    subscriptionView.updatePurchaseTime(purchaseTime)
                }
            }
        }

    }

    fun getFaqAnswerWithLink(
        answerString: String,
        linkString: String,
        textSize: Int,
        clickCallback: () -> Unit
    ): SpannableStringBuilder {
        // The link color is resolved only when a context is attached and is passed as null
        // otherwise, while the last color uses requireContext, which throws when the fragment is
        // detached.
        return SpannableStringBuilder(answerString).apply {
            addClickableSpan(
                linkString,
                context?.let { ContextCompat.getColor(it, R.color.on_surface_white) },
                textSize,
                ContextCompat.getColor(requireContext(), R.color.white_65)
            ) {
                clickCallback.invoke()
            }
        }
    }

    private fun getSubscriptionRenewalText(): Spanned {
        return HtmlCompat.fromHtml(
            context?.getString(R.string.premium_renewal_message) ?: "",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    private fun initStatusBar() {
        // The as? cast yields null under any other host activity, so the status bar call is
        // skipped there.
        val homeActivity = activity as? HomeActivity
        homeActivity?.setStatusBarTransparent(false)
    }

    private fun sendDidEnterPremium(origin: String) {
        context?.let { c -> AnalyticsHelper.instance.didEnterPremium(c, origin) }
    }

    internal fun sendDidSelectPremium(BillingMonths: Int) {
        AnalyticsHelper.instance.didSelectPremium(requireContext(), BillingMonths)
    }

    companion object {
        const val TAG = "PremiumFragment"

        private const val KEY_ANALYTICS_ORIGIN = "analytics_origin"

        /**
         * The origin is stored in the arguments Bundle, which Android keeps when it recreates the
         * fragment, so onViewCreated can read it on every view creation.
         */
        fun fromOrigin(origin: String) = PremiumFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ANALYTICS_ORIGIN,origin)
            }
        }
    }
}
