/*
 * Shows one document search result as a row of model number and description, and opens its detail
 * screen when tapped. The constructor looks up both text views and sets their fonts once. bind
 * stores the document, fills the text and only then registers the click listener, so a tap always
 * reaches onClick with a stored document. With a connection, openDocument starts
 * SearchDetailFragmentActivity with the document's fields as extras; offline it only calls
 * clearLogoutFlag on the ContractorAssistController from the ServiceLocator.
 */
package app.search.holders;

import app.services.ContractorAssistController;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import network.NetworkChecker;

import app.util.FontLoader;

import koin.locator.ServiceLocator;

import resources.IdRes;

public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public DataSearchDocs document;
    TextView criteriaView, descriptionView;
    private Context context;
    private ContractorAssistController networkErrorHandler;

    public DocumentViewHolder(View itemView, final String query, Context activity) {
        super(itemView);
        this.context = activity;
        networkErrorHandler = ServiceLocator.get(ContractorAssistController.class);
        criteriaView = itemView.findViewById(IdRes.itemSubtitle);
        descriptionView = itemView.findViewById(IdRes.itemTitle);
        criteriaView.setTypeface(FontLoader.getPrimaryTypeface(activity));
        descriptionView.setTypeface(FontLoader.getSecondaryTypeface(activity));
    }

    /**
     * The extras are the model number and description under documents keys, an empty image URL and
     * a true visibility flag, with currentFragment set to productDetailsDocs. Nothing is started
     * while NetworkChecker reports no connection.
     */
    private void openDocument(DataSearchDocs document) {

        if (new NetworkChecker().isConnected(context)) {
            Intent i = new Intent(context, SearchDetailFragmentActivity.class);
            i.putExtra("currentFragment", "productDetailsDocs");
            i.putExtra("documentsCriteriaKey", document.getModelNum());
            i.putExtra("documentsDescription", document.getModelDescription());
            i.putExtra("documentsImageUrl", "");
            i.putExtra("documentsVisibility", true);
            context.startActivity(i);
        } else {
            networkErrorHandler.clearLogoutFlag();
        }
    }

    public void bind(DataSearchDocs document) {
        this.document = document;
        criteriaView.setText(document.getModelNum());
        descriptionView.setText(document.getModelDescription());

        // Register the view holder for click events.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        openDocument(document);
    }
}
