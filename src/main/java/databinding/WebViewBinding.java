/*
 * Binds fragment_web_view. inflate inflates the layout without attaching it, optionally adds it to
 * the parent, then calls bind. bind finds the single WebView and wraps it with the root. A missing
 * WebView stops the bind with a NullPointerException that names its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for the web page fragment (layout fragment_web_view): its WebView.
 */
public final class WebViewBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;

    @NonNull public final WebView webView;

    private WebViewBinding(@NonNull LinearLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        // The parent only supplies layout params here; attachment, when asked, happens on the next
        // lines.
        View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        // The lookup uses the layout id web_view, while the field keeps the name webView.
        int id = R.id.web_view;
        WebView webView = ViewBindings.findChildViewById(rootView, id);
        if (webView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a LinearLayout for this cast to succeed.
        return new WebViewBinding((LinearLayout) rootView, webView);
    }
}
