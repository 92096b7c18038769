/*
 * Shows a full-screen daily giveaway popup filled from a generic layout of named modules fetched
 * through DailyGiveawayPresenter. onCreateView binds the view and starts the load. The first
 * non-null layout is spread across the prize, sponsor and feature views, and the date it was shown
 * is stored in AppPreferences. A failed load closes the dialog. The subscription and the view
 * holders live only as long as the view and are released in onDestroyView.
 */
package com.es.CEdev.coreFragments

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.selveno.domain.models.genericLayout.SuccessGenericLayout
import databinding.DailyGiveawayCongratulationsPopupBinding
import koin.locator.ServiceLocator
import app.giveaway.ui.GiveawayBonusViewHolder
import app.giveaway.ui.GiveawayViewHolder
import app.resources.ViewIds
import rx.Subscriber
import rx.Subscription
import app.services.DailyGiveawayPresenter
import rx.android.schedulers.AndroidSchedulers
import app.util.AppPreferences
import app.util.AppUtils
import app.util.Compat
import app.util.GlideImageLoader
import rx.schedulers.Schedulers
import java.util.Calendar

class DailyGiveawayCongratulationsDialogFragment : DialogFragment() {
    private val giveawayService = ServiceLocator.get(DailyGiveawayPresenter::class.java)
    /**
     * The prize card image URL is this prefix, the module's gameId, then imageUrlSuffix, joined as
     * they are.
     */
    private val imageUrlPrefix = "https://images.example/is/image/ExampleCompany/Giveaway_logo_game_"
    private val imageUrlSuffix = "%403x?fmt=png-alpha"
    /**
     * Module names the binders look for in the layout's data list; a layout without one of them
     * just leaves that view unbound.
     */
    private val prizeCardId: String = "dg_prize_card"
    private val sponsorCardId: String = "dg_sponsor_card"
    private val featureCardId: String = "dg_feature_card"

    private var _binding: DailyGiveawayCongratulationsPopupBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var subscription: Subscription? = null

    private var sponsorCardView: GiveawayViewHolder? = null
    private var featureCardView: GiveawayBonusViewHolder? = null

    private fun loadGiveawayData() {
        // The fetch runs on the io scheduler and results arrive on the main thread, where views
        // may be touched.
        subscription = giveawayService.congratulationsModules
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SuccessGenericLayout>() {
                       override fun onNext(dailyGiveaway: SuccessGenericLayout?) {
                           // A null item is ignored and the subscription stays open; the first
                           // non-null item is bound, its date saved and the subscription
                           // cancelled, so later items are never shown.
                           if (dailyGiveaway != null) {
                               bindLayout(dailyGiveaway)
                               saveShownTimestamp()
                               cancelLoading()
                           }
                       }

                       // Any failure closes the dialog instead of leaving an empty popup.
                       override fun onError(e: Throwable?) {
                            cancelLoading()
                            dismiss()
                       }

                       override fun onCompleted() {}
                   }
                )
    }

    private fun cancelLoading() {
       subscription?.unsubscribe()
    }

    private fun bindCloseButton() {
        binding.closeButton.setOnClickListener {
            Analytics.trackEvent("Giveaway Congrats Popup Close")
            dismiss()
        }
    }

    private fun bindFeatureCard(dailyGiveaway: SuccessGenericLayout) {
        val activity = activity ?: return
        val featureCard = dailyGiveaway.data.firstOrNull() { it.moduleName == featureCardId } ?: return
        val featureCardViewRoot = binding.featureCard.root
        featureCardView = GiveawayBonusViewHolder(featureCardViewRoot, activity)
        featureCardView?.bind(featureCard.data)
    }

    private fun bindPrizeCard(dailyGiveaway: SuccessGenericLayout) {
        dailyGiveaway.data.firstOrNull() { it.moduleName == prizeCardId }?.let{
            val prizeCardImageUrl = imageUrlPrefix + it.data.gameId + imageUrlSuffix
            val glide = ServiceLocator.get(GlideImageLoader::class.java)
            // The image loads only while the fragment still has a context.
            context?.also { ctx -> glide.loadUrlSafely(ctx, prizeCardImageUrl, binding.prizeCardImage) }
        }
    }

    private fun bindPrizeImage(dailyGiveaway: SuccessGenericLayout) {
        val context = context ?: return

        val data = dailyGiveaway.data.firstOrNull { it.moduleName == prizeCardId }
                   ?: return

        // Unlike bindPrizeCard, which builds its URL from gameId, this image comes from the same
        // module's getImageUrl, picking the dark or light variant to match the current mode.
        val isDarkModeEnabled = Compat.isDarkMode(context)
        val prizeCardImageUrl = data.data.getImageUrl(isDarkModeEnabled)
        val glide = ServiceLocator.get(GlideImageLoader::class.java)
        glide.loadUrlSafely(context, prizeCardImageUrl, binding.prizeImage)
    }

    private fun bindSponsorCard(dailyGiveaway: SuccessGenericLayout) {
        val activity = activity ?: return
        val sponsorCard = dailyGiveaway.data.firstOrNull() { it.moduleName == sponsorCardId } ?: return
        val sponsorCardViewRoot = binding.sponsorCard.root
        sponsorCardView = GiveawayViewHolder(sponsorCardViewRoot, activity)
        sponsorCardView?.bind(sponsorCard.data)
    }

    /**
     * Each binder finds its own module and writes its own views, so a missing module skips only
     * that part.
     */
    private fun bindLayout(dailyGiveaway: SuccessGenericLayout) {
        bindPrizeCard(dailyGiveaway)
        bindPrizeImage(dailyGiveaway)
        bindCloseButton()
        bindSponsorCard(dailyGiveaway)
        bindFeatureCard(dailyGiveaway)
    }


    private fun saveShownTimestamp() {
        val context = context ?: return
        val appPreferences = ServiceLocator.get(AppPreferences::class.java)
        // The stored value is the date at the moment the popup was filled, formatted by
        // AppUtils.formatIsoDate.
        val todayTimeStamp = AppUtils.formatIsoDate(context, Calendar.getInstance())
        appPreferences.setDailyGiveAwayCongratulationsTimeStamp(context, todayTimeStamp)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutInflater = requireActivity().layoutInflater
        val inflaterView = layoutInflater.inflate(ViewIds.daily_giveaway_congratulations_popup, container, false)
        _binding = DailyGiveawayCongratulationsPopupBinding.bind(inflaterView)

        loadGiveawayData()

        return inflaterView
    }

    override fun onDestroyView() {
        // Unsubscribing before the binding is cleared stops a late onNext from reading binding
        // while _binding is null, which would throw.
        cancelLoading()
        super.onDestroyView()
        _binding = null
        sponsorCardView = null
        featureCardView = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("Giveaway Congrats Popup")
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen; this is done in onStart because the
        // dialog and its window exist by then.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private val TAG = DailyGiveawayCongratulationsDialogFragment::class.java.simpleName
    }
}
