/*
 * Pager adapter for a product detail screen with three titled tabs: details, parts list and
 * documents. getItem builds each tab's fragment on demand from the entitlement JSON string,
 * manufacturer key, last name and California flag given to the constructor, plus the documents
 * fields set on the adapter. One PartsListFragment instance is created up front and reused each
 * time tab 1 is built. Its add-to-cart subscription is dropped whenever tab 0 or tab 1 is built.
 */
package ui.adapter;

import app.services.PartsListController;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.es.CEdev.utils.AppUtils;
import com.lornelix.presentation.coreFragments.PartsListFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsDocsFragment;
import com.dallaria.presentation.coreFragments.pagesForEntitlement.DetailsPageFragment;
import com.selveno.domain.models.documents.SuccessResultsDocuments;

import java.util.ArrayList;
import java.util.List;

import app.warranty3.ResponseEnvelope;

import koin.locator.ServiceLocator;

public class ProductDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private String entitlementResult;
    private ResponseEnvelope criteria;
    private String manufacturerKey;
    private String lastName;
    private String californiaFlag;
    List<String> tabTitles;
    /**
     * Read when tab 2 is built, so they must be assigned before that tab's fragment is created;
     * assigning them later does not reach a fragment that already exists.
     */
    public SuccessResultsDocuments documents;
    public String documentsError;
    private PartsListFragment partsFragment;
    private rx.subjects.PublishSubject<Object> eventSubject;

    public ProductDetailsPagerAdapter(FragmentManager fragmentManager, Context context,
                                      String entitlement, String key, String lastName, String ca, rx.subjects.PublishSubject<Object> subscription) {
        super(fragmentManager);
        eventSubject = subscription;
        entitlementResult = entitlement;
        // Parsed once up front; tabs 1 and 2 read criteria.data, so entitlement JSON without a
        // model fails when those tabs are built.
        criteria = AppUtils.fromJsonToModel(entitlement);
        manufacturerKey = key;
        this.lastName = lastName;
        californiaFlag = ca;
        tabTitles = new ArrayList<>();
        tabTitles.add("DETAILS");//信息
        tabTitles.add("PARTS");//零件清单
        tabTitles.add("DOCS");//文档
        partsFragment = new PartsListFragment();
    }

    /**
     * Does nothing when the fragment has no add-to-cart subscription yet.
     */
    private void unsubscribeParts(PartsListFragment f)
    {
        if(f.addToCartSubscription != null)
        {
            f.addToCartSubscription.unsubscribe();
        }
    }

    @Override
    public int getCount() {
        // Always three, from the titles added in the constructor, so position 3 and the default
        // branch of getItem run only if a caller asks for a position at or past this count.
        return tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                Bundle bundle;
                bundle = new Bundle();
                bundle.putString("entitlementResultObject",entitlementResult);
                bundle.putString("detailManufacturerKey",manufacturerKey);
                bundle.putString("sentLastName",lastName);
                // Only tab 0 passes the California flag; the otherwise identical case 3 leaves it
                // out.
                bundle.putString("isInCalifornia",californiaFlag);
                DetailsPageFragment homeFragment = new DetailsPageFragment();
                homeFragment.setArguments(bundle);
                // Building the details tab cancels any add-to-cart subscription held by the shared
                // parts fragment.
                unsubscribeParts(partsFragment);
                return homeFragment;
            case 1:
                bundle = new Bundle();
                bundle.putString("partsListCriteriaKey",criteria.data.model);
                bundle.putString("partsListModelDescription",criteria.data.modelDetails);
                bundle.putBoolean("partsListVisibility",false);
                // The same fragment object receives fresh arguments on every call.
                partsFragment.setArguments(bundle);
                // The old subscription is dropped before a new part list request is sent.
                unsubscribeParts(partsFragment);
                // The part list is requested through the service locator each time this tab is
                // built, keyed by the model from the entitlement criteria.
                ServiceLocator.get(PartsListController.class)
                        .requestPartList(criteria.data.model);
                return partsFragment;
            case 2:
                bundle = new Bundle();
                bundle.putString("documentsCriteriaKey",criteria.data.model);
                bundle.putString("documentsDescription",criteria.data.modelDetails);
                bundle.putBoolean("documentsVisibility",false);
                bundle.putString("documentsImageUrl","");
                bundle.putParcelable("documentsFromWarranty",documents);
                bundle.putString("documentsErrorFromWarranty",documentsError);
                // A new docs fragment is created on each call, unlike the shared parts fragment.
                ProductDetailsDocsFragment docsFragment = new ProductDetailsDocsFragment();
                docsFragment.setArguments(bundle);
                return docsFragment;
            case 3:
            default:
                bundle = new Bundle();
                bundle.putString("entitlementResultObject",entitlementResult);
                bundle.putString("detailManufacturerKey",manufacturerKey);
                bundle.putString("sentLastName",lastName);
                DetailsPageFragment detailsFragment = new DetailsPageFragment();
                detailsFragment.setArguments(bundle);
                return detailsFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
