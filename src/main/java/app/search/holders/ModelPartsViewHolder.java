/*
 * Shows one part row of a model's parts list and, when the row is tapped, asks PartsListController
 * for that model's parts before opening SearchDetailFragmentActivity on its parts fragment. The
 * PartsItemModel is fixed in the constructor, so each holder always opens the model it was built
 * with, whatever text its views later show.
 */
package app.search.holders;

import app.services.PartsListController;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import app.parts.ModelSearchResponse.PartsItemModel;

import resources.IdRes;

import koin.locator.ServiceLocator;

/**
 * View Holder for Parts List
 */
public class ModelPartsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Assigned only in the constructor; onClick reads its brand, modelDescription and modelNumber.
     */
    private PartsItemModel partsItem;
    public LinearLayout container;
    public TextView nameText;
    public TextView numberText;
    public TextView descriptionText;
    public ImageView partImage;
    private Context context;

    public ModelPartsViewHolder(View view, PartsItemModel item, Context context) {
        super(view);
        this.context = context;
        this.partsItem = item;

        nameText = (TextView) view.findViewById(IdRes.partName);
        numberText = (TextView) view.findViewById(IdRes.partNumber);
        descriptionText = (TextView) view.findViewById(IdRes.partDescription);
        partImage = (ImageView) view.findViewById(IdRes.partImage);
        container = (LinearLayout) view.findViewById(IdRes.partContainer);
        // The whole row view is the click target, so any tap on the row runs onClick below.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
            // The parts list request is started before the detail screen opens, using the same
            // criteria key passed in the extras.
            ServiceLocator.get(PartsListController.class).requestPartList(partsItem.modelNumber);
            // The extras name the fragment to show and carry the brand, description and model
            // number. The model number is the same key the parts request above was started with.
            Intent intent = new Intent(this.context, SearchDetailFragmentActivity.class);
            intent.putExtra("currentFragment", "productDetailsParts");
            intent.putExtra("partsListBrandKey", this.partsItem.brand);
            intent.putExtra("partsListModelDescription", this.partsItem.modelDescription);
            intent.putExtra("partsListCriteriaKey", this.partsItem.modelNumber);
            this.context.startActivity(intent);
    }
}
