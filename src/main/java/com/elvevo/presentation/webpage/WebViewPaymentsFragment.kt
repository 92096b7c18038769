/*
 * Renders a payment form in a WebView. newInstance stores the form token and standalone flag as
 * arguments. onViewCreated reads them, enables JavaScript, exposes a PaymentJsBridge to the page
 * and loads the HTML that PaymentHtmlViewModel builds for the token. The bridge is given the same
 * standalone flag as the host activity.
 */
package com.elvevo.presentation.webpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.es.CEdev.framework.BaseFragment
import databinding.WebViewBinding
import injection.ViewModelProviderHelper
import payment2.PaymentHtmlViewModel
import payment2.PaymentJsBridge
import paymentres.OrderPage

class WebViewPaymentsFragment : BaseFragment() {

    /**
     * LazyThreadSafetyMode.NONE skips locking; this holds because the view model is read only
     * through getViewModel from onViewCreated, which runs on the main thread.
     */
    private val htmlViewModel: PaymentHtmlViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviderHelper.getViewModel(this@WebViewPaymentsFragment,
            PaymentHtmlViewModel::class,
            null,
            null
        )
    }
    private lateinit var binding: WebViewBinding
    private lateinit var _view: View

    private lateinit var token: String
    private var standaloneFlow: Boolean = false

    override fun getLayoutId(): Int {
        return OrderPage.fragmentWebView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = WebViewBinding.inflate(inflater, container, false)
        _view = binding.root
        return _view
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        token = arguments?.getString("payment_form_token")
            ?: throw IllegalArgumentException("payment_form_token not passed")
        standaloneFlow = arguments?.getBoolean("payment_standalone_flow")
            ?: throw IllegalArgumentException("payment_standalone_flow not passed")

        binding.webView.settings.javaScriptEnabled = true
        // The bridge needs the host activity; when none is returned, the page loads without the
        // androidInterface object.
        val javaScriptInterface = getHostActivity()?.let { PaymentJsBridge(it, standaloneFlow) }
        if (javaScriptInterface != null) {
            binding.webView.addJavascriptInterface(javaScriptInterface, "androidInterface")
        }

        binding.webView.settings.loadsImagesAutomatically = true
        // Scales page text to 90 percent of its normal size.
        binding.webView.settings.textZoom = 90

        binding.webView.loadData(
            getViewModel().getHtmlString(token),
            "text/html",
            "UTF-8"
        )
        // A WebViewClient with no overrides keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        binding.webView.webViewClient = PaymentsWebViewClient()
    }

    private fun getViewModel(): PaymentHtmlViewModel {
        return htmlViewModel
    }

    companion object WebViewPaymentsFragmentFactory {

        fun newInstance(token: String, standaloneFlow: Boolean): WebViewPaymentsFragment {
            val fragment = WebViewPaymentsFragment()
            val bundle = Bundle()
            bundle.putString("payment_form_token", token)
            bundle.putBoolean("payment_standalone_flow", standaloneFlow)
            fragment.arguments = bundle
            return fragment
        }
    }

    class PaymentsWebViewClient : WebViewClient()
}
