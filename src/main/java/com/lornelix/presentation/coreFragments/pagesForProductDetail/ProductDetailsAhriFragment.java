/*
 * Renders one rated system match held in ahriData: a header with its certificate reference, a card
 * for each outdoor, indoor and furnace unit, accessory and spec lists, a short list of similar
 * products, stock availability and a total price. onCreateView calls bindDetails, which builds
 * every section and then starts one detail request per unit. pendingRequests counts those
 * requests, and onProductLoaded waits for it to reach zero before asking the shared
 * ProductDetailsController for unit inventory and pricing. Results are routed through productsById
 * to the unit objects, the availability panel and the similar-products adapter, while a separate
 * list request fills stock for the similar products. User actions leave as events on the public
 * EventSubject fields or as started activities, and onResume and onPause add and drop the login
 * and adapter subscriptions.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.ProductDetailsController;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;
import app.ui.adapters.InventoryAdapter;
import app.navigation2.NavigationIntents;
import app.status.ProductStatusHelper;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.ClipboardUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.MaterialDialogs;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.FurnaceUnitModelsPim;
import com.selveno.domain.models.search.ahri.IndoorUnitModelsPim;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import actions.ValueAction;

import logging.Logger;

import items.DetailItem;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import rx.schedulers.Schedulers;

import events.EventSubject;

import kotlin.Unit;

import app.data.BaseViewModel;

import analytics.Analytics;

import app.domain.InventoryStatus;
import app.domain.Brand2;

import koin.locator.ServiceLocator;

import rx.Subscriber;
import rx.Subscription;

import app.api.StringEventListener;

import app.config.AppConfig;

import kotlin.jvm.functions.Function0;

import rx.android.schedulers.AndroidSchedulers;
import schedulers.SchedulerProvider;
import mainthread.MainThreadScheduler;

/**
 * Extends BaseFragment, which supplies getHostActivity and calls getLayoutId. Nearly all state
 * lives in fields that onCreate and then onCreateView fill in that order, so the other methods
 * assume both have already run.
 */
public class ProductDetailsAhriFragment extends BaseFragment {

    private View rootView;
    private Context context;
    /**
     * Gates onProductLoaded. It starts true, turns false once the first unit inventory result
     * arrives, and is set back to true only when the branch screen returns in onActivityResult, so
     * late detail responses do not request inventory and pricing again.
     */
    private boolean loadAllowed = true;
    /**
     * Carries the card price visibility decided in showLoginHint; every component card subscribes
     * and shows its price on true and hides it on false.
     */
    private EventSubject<Boolean> loginHintSubject = EventSubject.create();

    private LinearLayout photoRow;
    private LinearLayout detailsHeader;
    private ImageView shareIcon;
    private LinearLayout contentPanel;
    private LinearLayout specsContainer;
    private TextView certLabel;
    private TextView certNumberView;
    private TextView modelLabel;
    private TextView ratingLabel;
    private TextView ratingValue;
    private ImageView emailIcon;
    private ImageView shareButtonIcon;
    private TextView sectionTitle;
    private ImageView priceIcon;
    private TextView priceView;
    private TextView priceSubView;
    private TextView priceNote;
    public EditText quantityField;
    private TextView actionHint;
    private TextView actionHintValue;
    /**
     * Read only by hideEmptySections: while it is false, the content, image, action and
     * availability panels are collapsed when the view is built, so it has to be set before
     * onCreateView to keep them.
     */
    public boolean detailsHidden;
    private LinearLayout actionRow;
    private Button addToInquiryButton;
    private ImageView outdoorPhoto;
    private ImageView outdoorThumb;
    private ImageView indoorPhoto;
    private ImageView indoorThumb;
    private LinearLayout availabilityPanel;
    private LinearLayout bannerPanel;
    private ImageView bannerIcon;
    private TextView bannerText;
    private TextView inStockLabel;
    private TextView lowStockLabel;
    private TextView noStockLabel;
    private ImageView branchLookupIcon;
    private TextView backorderLabel;
    private TextView backorderCountLabel;
    private TextView stockCountLabel;
    private ImageButton bannerClose;
    private TextView copyLink;
    private ImageView furnacePhoto;
    private ImageView furnaceThumb;
    private TextView copyCertButton;
    private ScrollView scrollView;

    /**
     * The rated match being shown. It must be non-null before onCreateView, because bindDetails
     * and the card, spec and similar-product builders dereference it and its unit lists directly.
     */
    public AhriResultsData ahriData;
    /**
     * Maps the item id returned by each unit's detail request to that unit object, so inventory
     * and pricing results, which are keyed by item id, can be routed back to the right card.
     */
    private HashMap<String, AhriProductBase> productsById;
    /**
     * Despite its name, collects the item id of every unit whose detail request succeeded, whether
     * outdoor, indoor or furnace; it is the product list for unit inventory and pricing.
     */
    private ArrayList<String> outdoorIds;
    /**
     * Holds the same ids as outdoorIds; showTotalPrice sums only prices whose item id is in this
     * list, which keeps similar products out of the total.
     */
    private ArrayList<String> loadedIds;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Shared controller whose public result and error subjects are replaced in subscribeInventory
     * and subscribePricing before each request.
     */
    private ProductDetailsController inventoryService;
    /**
     * Emits the first unit inventory entry when the in-stock label is tapped.
     */
    public EventSubject<Object> onInventoryClick;
    /**
     * Source of the login, pricing permission, ordering, region and price level checks.
     */
    private BaseViewModel loginState;
    private boolean signInPromptShown; // the sign-in prompt was shown on this screen
    /**
     * Emits the tapped view, or rootView from submitInquiry, whenever the user has to log in.
     */
    public EventSubject<Object> onLoginClick;
    /**
     * Emits the list of parameter maps built by buildInquiryParams when ordering is enabled.
     */
    public EventSubject<Object> onInquiryClick;
    private GlideImageLoader imageLoader;
    private SuccessResultsPricing pricingResult;
    private InventoryAdapter productAdapter;
    /**
     * Emits the full similar-products list when the show-all link is tapped.
     */
    public EventSubject<Object> onBranchClick;
    private Logger logger;
    /**
     * Number of unit detail requests started but not yet answered; loadProductsInformation raises
     * it and each response lowers it.
     */
    int pendingRequests = 0;

    /**
     * Read by showPricedState; while it is null or priced at zero, the main price stays invisible.
     */
    private DataPricing pricingInfo;
    /**
     * Last unit inventory result. updateAvailability reads its inventories, so it has to be stored
     * before that call, as subscribeInventory does.
     */
    private SuccessResultsInventory inventoryResult;
    /**
     * Holds the similar-products inventory request from loadInventory. onPause clears it, and
     * nothing restarts that request on resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private BranchInformationController branchSession;
    private ContractorAssistController userSession;

    /**
     * This and the three pricing and inventory subscriptions below are one-shot: each callback
     * unsubscribes its own subscription on the first value.
     */
    Subscription inventoryFailureSubscription;
    Subscription inventorySubscription;
    private Subscription pricingSubscription;
    private Subscription pricingFailureSubscription;
    /**
     * The host activity, cast in onCreate; it is given this fragment's tag on pause and on resume.
     */
    private StringEventListener host;
    /**
     * These three are created by subscribeObservables in onResume and released in onPause, so they
     * are live only while the fragment is resumed.
     */
    private Subscription loginSubscription;
    private Subscription branchSubscription;
    private Subscription inquirySubscription;

    /**
     * Turns the '+'-joined suffixes of a model string into accessory rows, each labelled with its
     * description from the accesories_pairs array. For a model "X+A+B" and an array holding
     * "A,desc", the result is {A=desc, B=""}: segment 0 is the base model and is skipped, and a
     * suffix with no template entry keeps an empty value. Nothing is returned unless ahriData is
     * set and its indoorUnitModel contains '+'; the caller passes that same indoorUnitModel.
     */
    private LinkedHashMap<String, String> buildAccessoryMap(String outdoorModel) {
        LinkedHashMap<String, String> templatePairs = new LinkedHashMap<>();
        String[] baseList = getResources().getStringArray(R.array.accesories_pairs);
        // Each array item must be "key,value": an item without a comma makes keyValue[1] throw,
        // text after a second comma is dropped, and a repeated key keeps its last value.
        for (int i = 0, baseListLength = baseList.length; i < baseListLength; i++) {
            String item = baseList[i];
            String[] keyValue = item.split(",");
            templatePairs.put(keyValue[0], keyValue[1]);
        }
        // LinkedHashMap keeps the suffixes in model order, which is the order the rows appear on
        // screen.
        LinkedHashMap<String, String> accessories = new LinkedHashMap();
        if (ahriData != null) {
            if (ahriData.indoorUnitModel != null && ahriData.indoorUnitModel.contains("+")) {
                // String.split takes a regular expression, so the '+' has to be escaped.
                String[] split = outdoorModel.split("\\+");
                for (int i = 1, modelLength = split.length; i < modelLength; i++) {
                    String accesory = split[i];
                    String value = "";
                    if (templatePairs.containsKey(accesory))
                        value = templatePairs.get(accesory);
                    accessories.put(accesory, value);
                }
            }
        }
        return accessories;
    }

    /**
     * Builds the ordered label-to-value rows of the spec section. Labels come from the specs_pairs
     * array keyed by field name, and each field is added only when it is non-null and, for text
     * fields, non-empty, so a missing field produces no row. Insertion order is the on-screen
     * order. Most text values have "&amp;" replaced by a double quote, while numbers and a few
     * text fields go through String.valueOf.
     */
    private LinkedHashMap<String, String> buildSpecMap(AhriResultsData ahriData) {
        LinkedHashMap<String, String> specsPairs = new LinkedHashMap<>();
        String[] basespecsList = getResources().getStringArray(R.array.specs_pairs);
        // Same "key,value" format as the accessory array; the keys are the names looked up below,
        // such as "seer" or "capacity".
        for (String i : basespecsList) {
            String[] keyValue = i.split(",");
            specsPairs.put(keyValue[0], keyValue[1]);
        }
        LinkedHashMap<String, String> specs = new LinkedHashMap();
        // Blank text fields are compared against this empty string and skipped.
        String tempStr = "";
        if (ahriData.outdoorUnitManufactured != null && !ahriData.outdoorUnitManufactured.equals(tempStr))
            specs.put(specsPairs.get("outdoorUnitManufactured"), ahriData.outdoorUnitManufactured.replace("&amp;", "\""));
        if (ahriData.outdoorUnitModel != null && !ahriData.outdoorUnitModel.equals(tempStr))
            specs.put(specsPairs.get("outdoorUnitModel"), ahriData.outdoorUnitModel.replace("&amp;", "\""));
        if (ahriData.indoorUnitManufactured != null && !ahriData.indoorUnitManufactured.equals(tempStr))
            specs.put(specsPairs.get("indoorUnitManufactured"), ahriData.indoorUnitManufactured.replace("&amp;", "\""));
        if (ahriData.indoorUnitModel != null && !ahriData.indoorUnitModel.equals(tempStr))
            specs.put(specsPairs.get("indoorUnitModel"), ahriData.indoorUnitModel.replace("&amp;", "\""));
        if (ahriData.indoorAirQuantity != null)
            specs.put(specsPairs.get("indorAirQuantity"), String.valueOf(ahriData.indoorAirQuantity));
        if (ahriData.indoorAirQuantity2 != null)
            specs.put(specsPairs.get("indorAirQuantity2"), String.valueOf(ahriData.indoorAirQuantity2));
        if (ahriData.indoorAirQuantity3 != null)
            specs.put(specsPairs.get("indorAirQuantity3"), String.valueOf(ahriData.indoorAirQuantity3));
        if (ahriData.capacity != null)
            specs.put(specsPairs.get("capacity"), String.valueOf(ahriData.capacity));


        if (ahriData.energyEfficiencyRatio != null)
            specs.put(specsPairs.get("eer"), String.valueOf(ahriData.energyEfficiencyRatio));
        if (ahriData.seasonalEnergyEfficiencyRatio != null)
            specs.put(specsPairs.get("seer"), String.valueOf(ahriData.seasonalEnergyEfficiencyRatio));

        if (ahriData.integratedEnergyEfficiencyRatio != null)
            specs.put(specsPairs.get("ieer"), String.valueOf(ahriData.integratedEnergyEfficiencyRatio));

        if (ahriData.heatingSeasonPerformanceFactor != null)
            specs.put(specsPairs.get("hspf"), String.valueOf(ahriData.heatingSeasonPerformanceFactor));

        if (ahriData.phase != null)
            specs.put(specsPairs.get("phase"), String.valueOf(ahriData.phase));

        if (ahriData.refrigerant != null && !ahriData.refrigerant.equals(tempStr))
            specs.put(specsPairs.get("refrigerant"), ahriData.refrigerant.replace("&amp;", "\""));

        if (ahriData.ahriType != null && !ahriData.ahriType.equals(tempStr))
            specs.put(specsPairs.get("ahriType"), String.valueOf(ahriData.ahriType));

        if (ahriData.hsvtc != null && !ahriData.hsvtc.equals(tempStr))
            specs.put(specsPairs.get("hstvc"), String.valueOf(ahriData.hsvtc));


        if (ahriData.estimatedNationalCoolingCost != null)
            specs.put(specsPairs.get("estNationalCoolingCost"), String.valueOf(ahriData.estimatedNationalCoolingCost));

        if (ahriData.coolingCost != null)
            specs.put(specsPairs.get("coolingCost"), String.valueOf(ahriData.coolingCost));

        if (ahriData.heatingCost != null)
            specs.put(specsPairs.get("heatingCost"), String.valueOf(ahriData.heatingCost));

        if (ahriData.eligibleForFederalTaxCredit != null && !ahriData.eligibleForFederalTaxCredit.equals(tempStr))
            specs.put(specsPairs.get("elegibleForFederalTaxCredit"), ahriData.eligibleForFederalTaxCredit.replace("&amp;", "\""));

        if (ahriData.brandName != null && !ahriData.brandName.equals(tempStr))
            specs.put(specsPairs.get("brandName"), ahriData.brandName.replace("&amp;", "\""));

        if (ahriData.seriesName != null && !ahriData.seriesName.equals(tempStr))
            specs.put(specsPairs.get("seriesName"), ahriData.seriesName.replace("&amp;", "\""));

        if (ahriData.furnaceModel != null && !ahriData.furnaceModel.equals(tempStr))
            specs.put(specsPairs.get("furnaceModel"), ahriData.furnaceModel.replace("&amp;", "\""));

        if (ahriData.furnaceManufactured != null && !ahriData.furnaceManufactured.equals(tempStr))
            specs.put(specsPairs.get("furnaceManufactured"), ahriData.furnaceManufactured.replace("&amp;", "\""));

        if (ahriData.modelNumber != null && !ahriData.modelNumber.equals(tempStr))
            specs.put(specsPairs.get("modelNumber"), ahriData.modelNumber.replace("&amp;", "\""));

        if (ahriData.fuelType != null && !ahriData.fuelType.equals(tempStr))
            specs.put(specsPairs.get("fuelType"), ahriData.fuelType.replace("&amp;", "\""));

        if (ahriData.configuration != null && !ahriData.configuration.equals(tempStr))
            specs.put(specsPairs.get("configuration"), ahriData.configuration.replace("&amp;", "\""));

        if (ahriData.furnaceType != null && !ahriData.furnaceType.equals(tempStr))
            specs.put(specsPairs.get("furnaceType"), ahriData.furnaceType.replace("&amp;", "\""));

        if (ahriData.inputRating != null)
            specs.put(specsPairs.get("inputRating"), String.valueOf(ahriData.inputRating));

        if (ahriData.outputHeatingCapacity != null)
            specs.put(specsPairs.get("outputHeatingCapacity"), String.valueOf(ahriData.outputHeatingCapacity));

        if (ahriData.annualFuelUtilizationEfficiency != null)
            specs.put(specsPairs.get("afue"), String.valueOf(ahriData.annualFuelUtilizationEfficiency));

        if (ahriData.energyFactor != null)
            specs.put(specsPairs.get("ef"), String.valueOf(ahriData.energyFactor));

        if (ahriData.electricAuxiliaryEnergy != null)
            specs.put(specsPairs.get("eae"), String.valueOf(ahriData.electricAuxiliaryEnergy));

        if (ahriData.performanceEfficiency != null)
            specs.put(specsPairs.get("pe"), String.valueOf(ahriData.performanceEfficiency));

        if (ahriData.electricallyCommutatedMotor != null && !ahriData.electricallyCommutatedMotor.equals(tempStr))
            specs.put(specsPairs.get("electricallyCommutatedMotor"), ahriData.electricallyCommutatedMotor.replace("&amp;", "\""));

        // Same key as the earlier tax-credit row. Putting an existing key into a LinkedHashMap
        // replaces the value but keeps its first position, so no second row appears.
        if (ahriData.eligibleForFederalTaxCredit != null && !ahriData.eligibleForFederalTaxCredit.equals(tempStr))
            specs.put(specsPairs.get("elegibleForFederalTaxCredit"), ahriData.eligibleForFederalTaxCredit.replace("&amp;", "\""));

        if (ahriData.ahriCertifiedReference != null)
            specs.put(specsPairs.get("ahriCertifiedRef"), String.valueOf(ahriData.ahriCertifiedReference));

        // The row is added whenever modelStatus is set, but its text comes from
        // ahriData.getAvailability() through ProductStatusHelper, not from modelStatus itself.
        if (ahriData.modelStatus != null)
            specs.put(specsPairs.get("modelStatus"), ProductStatusHelper.statusText(this.context, ahriData.getAvailability(), "ProductDetailsAhriFragment"));

        return specs;
    }

    /**
     * Returns the ids for a pricing request: the passed unit ids first, then each similar-product
     * itemNumber, in list order and with duplicates kept. Example: units [A, B] and entries with
     * item numbers [C, D] give [A, B, C, D]. A null unit list contributes nothing, but ahriData
     * must be non-null.
     */
    private String[] collectProductIds(ArrayList<String> outdoorIds) {
        ArrayList<String> productIds = new ArrayList<>();

        if (outdoorIds != null) {
            productIds.addAll(outdoorIds);
        }

        if (ahriData.entries != null && !ahriData.entries.isEmpty()) {
            for (int i = 0; i < ahriData.entries.size(); i++) {
                DetailItem item = ahriData.entries.get(i);
                productIds.add(item.itemNumber);
            }
        }

        return productIds.toArray(new String[productIds.size()]);
    }

    /**
     * Adds a titled accessory block only when buildAccessoryMap yields rows. The block is inserted
     * at index 0 of the container that addOutdoorCard filled earlier in bindDetails, so the
     * accessories appear above the outdoor card.
     */
    private void addAccessorySection() {

        // Add the accessory section
        LinkedHashMap<String, String> accessoriesMap = buildAccessoryMap(ahriData.indoorUnitModel);

        if (accessoriesMap.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the XML root's layout params are not applied; the
            // block is attached by the addView call below.
            View customParamsView = inflater.inflate(R.layout.product_detail_custom_parameter_block, null, false);

            // Reassigns the shared sectionTitle field to this block's title; applyTypefaces
            // explains why the last reassignment matters.
            sectionTitle = customParamsView.findViewById(R.id.PDUI_cust_params_title);
            sectionTitle.setTypeface(FontLoader.bold(context));
            sectionTitle.setText(context.getResources().getString(R.string.product_detail_accessories_title));

            LinearLayout parametersBlock = rootView.findViewById(R.id.product_detail_custom_list_acc);
            parametersBlock.addView(customParamsView, 0);

            for (Map.Entry<String, String> entry : accessoriesMap.entrySet()) {
                String key = entry.getKey();
                // Reads the same value that entry.getValue() would return.
                String value = accessoriesMap.get(key);
                View customParamView = inflater.inflate(R.layout.product_detail_single_custom_parameter, null, false);
                TextView parameterLabel = customParamView.findViewById(R.id.PDUI_single_custom_parameter_label);
                parameterLabel.setText(key);
                TextView parameterValue = customParamView.findViewById(R.id.PDUI_single_custom_parameter_value);
                parameterValue.setText(value);
                // This local shadows the rootView field: the rows go into the block's own list,
                // not into the fragment root.
                LinearLayout rootView = customParamsView.findViewById(R.id.PDUI_single_custom_parameters_list);
                rootView.addView(customParamView);
            }
        }
    }

    /**
     * Appends the spec block to its container, then adds one row per buildSpecMap entry. The copy
     * button in the block header is hidden but still gets copyCertListener. The block is always
     * added, so an empty map leaves a title with no rows.
     */
    private void addSpecSection() {

        // Add the specs section
        LayoutInflater inflater = LayoutInflater.from(context);
        View customParamsView = inflater.inflate(R.layout.product_detail_custom_parameter_block, null, false);

        sectionTitle = customParamsView.findViewById(R.id.PDUI_cust_params_title);
        sectionTitle.setTypeface(FontLoader.bold(context));
        sectionTitle.setText(context.getResources().getString(R.string.product_detail_specs_title));
        copyCertButton = customParamsView.findViewById(R.id.PDUI_cust_params_copy_link);
        copyCertButton.setVisibility(View.GONE);
        copyCertButton.setOnClickListener(copyCertListener);

        LinearLayout parametersBlock = rootView.findViewById(R.id.product_detail_custom_list_specs);
        parametersBlock.addView(customParamsView);

        LinkedHashMap<String, String> specsMap = buildSpecMap(ahriData);
        int elementsAdded = 0;
        for (Map.Entry<String, String> entry : specsMap.entrySet()) {
            String key = entry.getKey();
            String value = specsMap.get(key);
            elementsAdded++;
            View customParamView = inflater.inflate(R.layout.product_detail_single_custom_parameter, null, false);
            TextView parameterLabel = customParamView.findViewById(R.id.PDUI_single_custom_parameter_label);
            parameterLabel.setText(key);
            TextView parameterValue = customParamView.findViewById(R.id.PDUI_single_custom_parameter_value);
            parameterValue.setText(value);
            LinearLayout rootView = customParamsView.findViewById(R.id.PDUI_single_custom_parameters_list);
            rootView.addView(customParamView);
            //Make sure is the last element in the last section to erase the border bottom.
            if (elementsAdded == specsMap.size() && !copyCertButton.isShown() && !copyLink.isShown()) {
                customParamView.findViewById(R.id.PDUI_single_custom_parameter_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates a component card for the furnace and wires it to live data. Price visibility
     * follows loginHintSubject, price text follows the unit's pricingSubject, inventory text
     * follows its inventorySubject, and a tap opens the unit's detail screen by mpn. furnacePhoto
     * is assigned here so the detail response in loadProductsInformation has an image target. A
     * null furnace adds nothing.
     */
    private void addFurnaceCard(FurnaceUnitModelsPim furnace) {
        if (furnace != null) {
            // Overwrites the unit's label with a fixed string on every call.
            furnace.label = "http://images.example/is/image/catalog/gmc_vsx140241_article_1463733130365_en_normal";
            LayoutInflater inflater = LayoutInflater.from(context);
            View customParamsView = inflater.inflate(R.layout.ahri_component_card, null, false);
            TextView cardLabel = customParamsView.findViewById(R.id.ahri_component_card_label);
            cardLabel.setText(context.getResources().getString(R.string.product_details_component_label) + " " + furnace.mpn);
            cardLabel.setTypeface(FontLoader.bold(context));
            // One-element array holding the price view, shared by the anonymous callbacks below.
            final TextView[] cardPrice = new TextView[1];
            cardPrice[0] = customParamsView.findViewById(R.id.ahri_component_card_price);
            cardPrice[0].setTypeface(regularTypeface);
            // Price visibility follows the value showLoginHint emits: true shows the price, false
            // hides it.
            loginHintSubject.subscribe(new ValueAction<Boolean>() {
                @Override
                public void call(Boolean response) {
                    cardPrice[0].setVisibility(response ? View.VISIBLE : View.GONE);
                }
            });
            furnacePhoto = customParamsView.findViewById(R.id.ahri_component_card_image);
            TextView cardDescr = customParamsView.findViewById(R.id.ahri_component_card_detail_name);
            cardDescr.setTypeface(FontLoader.bold(context));
            // As on the indoor card, a null productName shows as empty text.
            String productName = furnace.productName;
            if (productName != null)
                productName = productName.replace("&quot;", "\"");
            else
                productName = "";
            cardDescr.setText(productName);
            TextView cardInv = customParamsView.findViewById(R.id.ahri_component_card_detail_inventory);
            cardInv.setTypeface(boldTypeface);

            // Runs each time the unit's inventorySubject emits. The value is cast to
            // DataInventory, so any other type throws ClassCastException.
            furnace.inventorySubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataInventory inv = (DataInventory) o;
                    AvailabilityHelper.setInventoryText(ProductDetailsAhriFragment.this.context, inv, cardInv);
                }
            });
            // Each DataPricing the unit emits is formatted into this card's price view by
            // setPriceText.
            furnace.pricingSubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataPricing p = (DataPricing) o;
                    setPriceText(cardPrice[0], p);
                }
            });

            sectionTitle = customParamsView.findViewById(R.id.PDUI_cust_params_title);
            sectionTitle.setTypeface(FontLoader.bold(context));
            sectionTitle.setText(context.getResources().getString(R.string.product_detail_furnace_title));

            // Furnace cards go into product_detail_custom_list, a container separate from the
            // indoor and outdoor ones.
            LinearLayout parametersBlock = rootView.findViewById(R.id.product_detail_custom_list);
            parametersBlock.addView(customParamsView);

            customParamsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductDetails(furnace.mpn);
                }
            });
        }
    }

    /**
     * Builds the indoor card the same way as addFurnaceCard: price visibility from
     * loginHintSubject, inventory and price text from the unit's subjects, a tap opens its detail
     * screen, and indoorPhoto is kept for the detail response. The card goes into
     * product_detail_custom_list_indoor, and a null unit adds nothing.
     */
    private void addIndoorCard(IndoorUnitModelsPim indoor) {
        if (indoor != null) {
            indoor.label = "http://images.example/is/image/catalog/amana_anx140251_article_1430163942583_en_normal";
            LayoutInflater inflater = LayoutInflater.from(context);
            View customParamsView = inflater.inflate(R.layout.ahri_component_card, null, false);
            TextView cardLabel = customParamsView.findViewById(R.id.ahri_component_card_label);
            cardLabel.setText(context.getResources().getString(R.string.product_details_component_label) + " " + indoor.mpn);
            cardLabel.setTypeface(FontLoader.bold(context));
            final TextView[] cardPrice = new TextView[1];
            cardPrice[0] = customParamsView.findViewById(R.id.ahri_component_card_price);
            cardPrice[0].setTypeface(regularTypeface);
            loginHintSubject.subscribe(new ValueAction<Boolean>() {
                @Override
                public void call(Boolean response) {
                    cardPrice[0].setVisibility(response ? View.VISIBLE : View.GONE);
                }
            });
            indoorPhoto = customParamsView.findViewById(R.id.ahri_component_card_image);
            TextView cardDescr = customParamsView.findViewById(R.id.ahri_component_card_detail_name);
            cardDescr.setTypeface(FontLoader.bold(context));
            // A null productName becomes empty text, and "&quot;" entities become double quotes.
            String productName = indoor.productName;
            if (productName != null)
                productName = productName.replace("&quot;", "\"");
            else
                productName = "";
            cardDescr.setText(productName);
            TextView cardInv = customParamsView.findViewById(R.id.ahri_component_card_detail_inventory);
            cardInv.setTypeface(FontLoader.bold(context));

            indoor.inventorySubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataInventory inv = (DataInventory) o;
                    AvailabilityHelper.setInventoryText(ProductDetailsAhriFragment.this.context, inv, cardInv);
                }
            });
            indoor.pricingSubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataPricing p = (DataPricing) o;
                    setPriceText(cardPrice[0], p);
                }
            });

            sectionTitle = customParamsView.findViewById(R.id.PDUI_cust_params_title);
            sectionTitle.setTypeface(FontLoader.bold(context));
            sectionTitle.setText(context.getResources().getString(R.string.product_details_product_label_indoor));

            LinearLayout parametersBlock = rootView.findViewById(R.id.product_detail_custom_list_indoor);
            parametersBlock.addView(customParamsView);

            customParamsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductDetails(indoor.mpn);
                }
            });
        }
    }


    /**
     * Builds the outdoor card like the indoor and furnace ones, with two differences: the label is
     * not overwritten, and productName is shown as is, without null handling or entity
     * replacement. The card goes into product_detail_custom_list_acc, where addAccessorySection
     * later inserts its block above it.
     */
    private void addOutdoorCard(OutdoorUnitModelsPim outdoor) {
        if (outdoor != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View customParamsView = inflater.inflate(R.layout.ahri_component_card, null, false);
            TextView cardLabel = customParamsView.findViewById(R.id.ahri_component_card_label);
            cardLabel.setText(context.getResources().getString(R.string.product_details_component_label) + " " + outdoor.mpn);
            cardLabel.setTypeface(boldTypeface);
            // Kept so that the outdoor detail response can load its image into this view.
            outdoorPhoto = customParamsView.findViewById(R.id.ahri_component_card_image);
            TextView cardDescr = customParamsView.findViewById(R.id.ahri_component_card_detail_name);
            cardDescr.setTypeface(boldTypeface);
            cardDescr.setText(outdoor.productName);
            final TextView[] cardPrice = new TextView[1];
            cardPrice[0] = customParamsView.findViewById(R.id.ahri_component_card_price);
            cardPrice[0].setTypeface(regularTypeface);
            loginHintSubject.subscribe(new ValueAction<Boolean>() {
                @Override
                public void call(Boolean response) {
                    cardPrice[0].setVisibility(response ? View.VISIBLE : View.GONE);
                }
            });

            TextView cardInv = customParamsView.findViewById(R.id.ahri_component_card_detail_inventory);
            cardInv.setTypeface(FontLoader.bold(context));

            outdoor.inventorySubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataInventory inv = (DataInventory) o;
                    AvailabilityHelper.setInventoryText(ProductDetailsAhriFragment.this.context, inv, cardInv);
                }
            });
            outdoor.pricingSubject.subscribe(new ValueAction<Object>() {
                @Override
                public void call(Object o) {
                    DataPricing p = (DataPricing) o;
                    setPriceText(cardPrice[0], p);
                }
            });

            sectionTitle = customParamsView.findViewById(R.id.PDUI_cust_params_title);
            sectionTitle.setTypeface(FontLoader.bold(context));
            sectionTitle.setText(context.getResources().getString(R.string.product_details_product_label_outdoor));

            LinearLayout parametersBlock = rootView.findViewById(R.id.product_detail_custom_list_acc);
            parametersBlock.addView(customParamsView);

            customParamsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductDetails(outdoor.mpn);
                }
            });
        }
    }

    /**
     * Shows up to three similar products from ahriData.entries in a RecyclerView, under a header
     * whose link hands the full list to onBranchClick. Five entries show the first three, two
     * entries show both, and zero entries hide the header and the list. productAdapter is created
     * here and must exist before onResume subscribes to its clicks and before inventory or pricing
     * results reach it.
     */
    private void setupSimilarProducts() {
        TextView similarTitle = rootView.findViewById(R.id.PDUI_header_similar_products_title);
        similarTitle.setTypeface(regularTypeface);
        similarTitle.setText(R.string.product_details_similar_products);

        TextView similarLink = rootView.findViewById(R.id.PDUI_header_showall_link);
        similarLink.setTypeface(boldTypeface);
        similarLink.setText(R.string.product_details_selector_action);
        similarLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the full entries list, not just the cards shown.
                onBranchClick.onNext(ahriData.entries);
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.ProductDetailsInventoryItems);

        // Caps the visible cards at three.
        int cardNumber = ahriData.entries.size() < 3 ? ahriData.entries.size() : 3;
        // subList is a view of entries, so the adapter holds the same DetailItem objects that
        // applyPricingToProducts later writes priceText into.
        productAdapter = new InventoryAdapter(getHostActivity(), ahriData.entries.subList(0, cardNumber));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setAdapter(productAdapter);
        LinearLayout headerBlock = rootView.findViewById(R.id.product_details_inventory_adapter_header);
        // An empty entries list hides both the header and the list below it.
        headerBlock.setVisibility(ahriData.entries.size() > 0 ? View.VISIBLE : View.GONE);

        recyclerView.setVisibility(ahriData.entries.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles the return from the branch screen, which branchLookupListener starts with request
     * code 1; the result code and data are ignored. It hides the banner, re-evaluates the login
     * hint, and reopens the load gate so that onProductLoaded requests unit inventory and pricing
     * again for the new branch, provided no unit detail request is still pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                bannerPanel.setVisibility(View.GONE);
                showLoginHint();
                // Without this reset, onProductLoaded would do nothing, because the first
                // inventory result set loadAllowed to false.
                loadAllowed = true;
                onProductLoaded();
                break;
        }
    }

    /**
     * Fills the services, typefaces, collections and event subjects before onCreateView relies on
     * them. The public event subjects are created here, so anything that subscribes to them must
     * do so after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The host activity serves as the context for inflating, resources and starting activities
        // throughout.
        context = getHostActivity();
        userSession = ServiceLocator.get(ContractorAssistController.class);
        logger = ServiceLocator.get(Logger.class);
        logger.log("ProductDetailsAhriFragment", 'd', "ProductDetailsFragment created");
        boldTypeface = FontLoader.bold(getHostActivity());
        regularTypeface = FontLoader.regular(getHostActivity());
        productsById = new HashMap<>();
        inventoryService = ServiceLocator.get(ProductDetailsController.class);
        branchSession = ServiceLocator.get(BranchInformationController.class);
        imageLoader = ServiceLocator.get(GlideImageLoader.class);
        outdoorIds = new ArrayList<>();
        loadedIds = new ArrayList<>();
        onInventoryClick = EventSubject.create();
        onLoginClick = EventSubject.create();
        onInquiryClick = EventSubject.create();
        onBranchClick = EventSubject.create();
        // The host activity must implement StringEventListener, or this cast throws
        // ClassCastException.
        host = (StringEventListener) getHostActivity();
        loginState = ServiceLocator.get(BaseViewModel.class);
    }

    /**
     * Shows the share item and wires it to shareScreenshot. findItem returns null when the menu
     * has no share_item, so the item must be present. Returning false leaves the click unconsumed,
     * so normal menu handling still runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.share_item);
        item.setVisible(true);
        MenuItem shareItem = menu.findItem(R.id.share_item);
        shareItem.setVisible(true);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                shareScreenshot();
                return false;
            }
        });
    }

    /**
     * Inflates the layout and looks up every view field, then bindDetails builds the sections and
     * starts loading. The order matters: views must be found before bindDetails, and bindDetails
     * must run before applyTypefaces. The loading overlay is shown first and then, while
     * detailsHidden is false, hidden together with the empty panels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);

        scrollView = rootView.findViewById(R.id.layout_scroll_view);

        bannerPanel = rootView.findViewById(R.id.PDUI_banner);
        bannerPanel.setVisibility(View.GONE);
        bannerText = rootView.findViewById(R.id.banner_text_message);
        bannerText.setText(getResources().getString(R.string.banner_message_product_details));
        bannerIcon = rootView.findViewById(R.id.banner_icon);
        bannerClose = rootView.findViewById(R.id.banner_close_button);
        bannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerPanel.setVisibility(View.GONE);
            }
        });

        FrameLayout loadingOverlay = rootView.findViewById(R.id.loading_overlay);
        // The overlay starts visible and on top of everything; hideEmptySections decides whether
        // it stays.
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.bringToFront();
        photoRow = rootView.findViewById(R.id.product_detail_shown_images_container);
        outdoorThumb = photoRow.findViewById(R.id.container_image_1);
        indoorThumb = photoRow.findViewById(R.id.container_image_2);
        furnaceThumb = photoRow.findViewById(R.id.container_image_3);
        contentPanel = rootView.findViewById(R.id.product_detail_shown_content);
        specsContainer = rootView.findViewById(R.id.product_detail_specs_container);
        specsContainer.setVisibility(View.VISIBLE);
        certLabel = rootView.findViewById(R.id.PDUI_ahri_cert_label);
        modelLabel = rootView.findViewById(R.id.PDUI_ahri_model_label);
        certNumberView = rootView.findViewById(R.id.PDUI_ahriNumber);
        ratingLabel = rootView.findViewById(R.id.PDUI_rating);
        ratingValue = rootView.findViewById(R.id.PDUI_rating_number);
        emailIcon = rootView.findViewById(R.id.PDUI_action_email);
        shareButtonIcon = rootView.findViewById(R.id.PDUI_action_share);
        sectionTitle = rootView.findViewById(R.id.PDUI_details_title);
        shareIcon = rootView.findViewById(R.id.PDUI_action_add_favs);
        shareIcon.setVisibility(View.GONE);
        detailsHeader = rootView.findViewById(R.id.product_detail_header_container);
        detailsHeader.setVisibility(View.VISIBLE);
        priceIcon = rootView.findViewById(R.id.PDUI_price_icon);
        priceView = rootView.findViewById(R.id.PDUI_price_number);
        priceSubView = rootView.findViewById(R.id.PDUI_price_number_size);
        priceNote = rootView.findViewById(R.id.PDUI_price_note);
        quantityField = rootView.findViewById(R.id.PDUI_price_quantity_field);
        actionHint = rootView.findViewById(R.id.PDUI_availability_message);
        actionHintValue = rootView.findViewById(R.id.PDUI_availability_message_branch);
        availabilityPanel = rootView.findViewById(R.id.PDUI_main_price_availability_container);
        inStockLabel = rootView.findViewById(R.id.PDUI_product_availability_multiple_in_stock);
        lowStockLabel = rootView.findViewById(R.id.PDUI_product_availability_not_enough_in_stock);
        noStockLabel = rootView.findViewById(R.id.PDUI_product_availability_no_stock);
        branchLookupIcon = rootView.findViewById(R.id.PDUI_action_change_branch);
        backorderLabel = rootView.findViewById(R.id.PDUI_not_available_in_stock_other_warehouses);
        backorderCountLabel = rootView.findViewById(R.id.PDUI_product_availability_in_other_branches_stock);
        stockCountLabel = rootView.findViewById(R.id.PDUI_product_availability_in_stock);
        // Hidden from the start; addSpecSection relies on this to drop the last row's divider.
        copyLink = rootView.findViewById(R.id.PDUI_ahri_copy_link);
        copyLink.setVisibility(View.GONE);

        actionRow = rootView.findViewById(R.id.PDUI_action_row);

        addToInquiryButton = rootView.findViewById(R.id.PDUI_atq_button);

        addToInquiryButton.setText(context.getResources().getString(R.string.product_details_add_atq));
        actionRow.setVisibility(View.VISIBLE);
        // Starts card construction and the network requests, so ahriData must already be set.
        bindDetails();
        // With no pricing yet, only ahriData.totalPrice can be shown.
        showTotalPrice(null);
        applyTypefaces();

        hideEmptySections(loadingOverlay);

        // Keeps the soft keyboard closed when the screen opens, so the quantity field does not
        // raise it.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    /**
     * While detailsHidden is false, collapses the content, image row, action row and availability
     * panel and removes the loading overlay. While it is true, leaves all of them as they are, the
     * overlay included.
     */
    private void hideEmptySections(FrameLayout loadingOverlay) {
        if (!detailsHidden) {
            contentPanel.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            actionRow.setVisibility(View.GONE);
            availabilityPanel.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
            rootView.findViewById(R.id.product_detail_shown_images_container).setVisibility(View.GONE);
        }
    }
    /**
     * On the keyboard's done action, replaces an empty or negative quantity with "1" and drops
     * focus and cursor. For example, "" or "-3" become "1", while "0" and "7" stay. A non-numeric
     * entry makes Integer.parseInt throw. Returning false lets the default done handling run.
     */
    private TextView.OnEditorActionListener quantityListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE && (quantityField.getText().toString().trim().equals("") || Integer.parseInt(quantityField.getText().toString()) < 0)) {
                quantityField.setText("1");
                quantityField.clearFocus();
                quantityField.setCursorVisible(false);
            }
            return false;
        }
    };

    /**
     * Undoes onResume: it cancels the similar-products inventory request, drops the login and
     * adapter subscriptions and notifies the host with this fragment's tag. The three
     * subscriptions are non-null here because onResume always runs before onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
        loginSubscription.unsubscribe();
        branchSubscription.unsubscribe();
        inquirySubscription.unsubscribe();
        host.onFirst(getTag());
    }

    /**
     * Re-subscribes to login changes and adapter clicks, tells the host this fragment is showing,
     * refreshes the login banner and card price visibility, and records the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        subscribeObservables();
        host.onSecond(getTag());
        showLoginHint();
        Analytics.trackScreen("AHRI Details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the single-product detail activity for the given id, passed under the
     * "productDetailsHeilerNum" extra with "productDetails" as the fragment to show. The component
     * cards call it with their mpn, and adapter clicks call it with a productId.
     */
    private void openProductDetails(String id) {
        Intent productDetailIntent = new Intent(context, ProductDetailsFragmentActivity.class);
        productDetailIntent.putExtra("productDetailsHeilerNum", id);
        productDetailIntent.putExtra("currentFragment", "productDetails");
        context.startActivity(productDetailIntent);
    }

    /**
     * Starts one product-detail request for the first unit of each non-empty component list, then
     * loads inventory for the similar products. pendingRequests counts the detail requests still
     * outstanding. Each response, success or error, lowers it by one, and onProductLoaded waits until it
     * is back to zero.
     */
    private void loadProductsInformation() {

        // All counts are taken before any request starts, so an early response cannot bring the
        // counter to zero while another request has yet to be sent. Example: with outdoor and
        // indoor units present and no furnace, the counter becomes 2, and only the second response
        // lets onProductLoaded proceed. If all three lists are empty it stays 0, and nothing here
        // calls onProductLoaded.
        if (ahriData.outdoorUnitModelsPim.size() > 0) {
            ++pendingRequests;
        }
        if (ahriData.indoorUnitModelsPim.size() > 0) {
            ++pendingRequests;
        }
        if (ahriData.furnaceUnitModelsPim.size() > 0) {
            ++pendingRequests;
        }


        // Only the first unit of each list is requested. The work runs on the io scheduler and the
        // callbacks on the main thread, where they can touch views and pendingRequests.
        if (ahriData.outdoorUnitModelsPim.size() > 0)
            inventoryService.observeProductDetail(ahriData.outdoorUnitModelsPim.get(0).mpn).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessResultsProductDetail>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A failure is logged and reported; the unit gets no productsById entry, so no
                    // inventory or price ever reaches its card.
                    logger.logAndReport(ProductDetailsAhriFragment.class.getSimpleName(), 'e', e.getMessage(), true);
                    --pendingRequests;
                    onProductLoaded();
                }

                @Override
                public void onNext(SuccessResultsProductDetail result) {
                    logger.log(ProductDetailsAhriFragment.class.getSimpleName(), 'v', "onSuccess/loadProductsInformation outdoor");

                    // Keys the unit by the item id from the response, which is the id that later
                    // inventory and pricing results carry.
                    productsById.put(result.getData().itemId, ahriData.outdoorUnitModelsPim.get(0));

                    // outdoorPhoto was assigned by addOutdoorCard earlier in bindDetails; the same
                    // image also fills the first thumbnail in the image row.
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, outdoorPhoto);
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, outdoorThumb);
                    --pendingRequests;

                    // All three unit responses append here, so the list order follows response
                    // arrival, not outdoor, indoor, furnace.
                    outdoorIds.add(result.getData().itemId);
                    loadedIds.add(result.getData().itemId);

                    onProductLoaded();
                }
            });
        if (ahriData.indoorUnitModelsPim.size() > 0)
            inventoryService.observeProductDetail(ahriData.indoorUnitModelsPim.get(0).mpn).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessResultsProductDetail>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    logger.logAndReport(ProductDetailsAhriFragment.class.getSimpleName(), 'e', e.getMessage(), true);
                    --pendingRequests;
                    onProductLoaded();
                }

                @Override
                public void onNext(SuccessResultsProductDetail result) {
                    logger.log(ProductDetailsAhriFragment.class.getSimpleName(), 'v', "onSuccess/loadProductsInformation indoor");

                    productsById.put(result.getData().itemId, ahriData.indoorUnitModelsPim.get(0));

                    // Fills the indoor card image and the second thumbnail.
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, indoorPhoto);
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, indoorThumb);

                    --pendingRequests;

                    outdoorIds.add(result.getData().itemId);
                    loadedIds.add(result.getData().itemId);

                    onProductLoaded();
                }
            });

        if (ahriData.furnaceUnitModelsPim.size() > 0)
            inventoryService.observeProductDetail(ahriData.furnaceUnitModelsPim.get(0).mpn).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessResultsProductDetail>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    logger.logAndReport(ProductDetailsAhriFragment.class.getSimpleName(), 'e', e.getMessage(), true);
                    --pendingRequests;
                    onProductLoaded();
                }

                @Override
                public void onNext(SuccessResultsProductDetail result) {
                    logger.log(ProductDetailsAhriFragment.class.getSimpleName(), 'v', "onSuccess/loadProductsInformation furnace");

                    productsById.put(result.getData().itemId, ahriData.furnaceUnitModelsPim.get(0));

                    // The furnace thumbnail's container is revealed only once a furnace detail
                    // arrives.
                    photoRow.findViewById(R.id.third_product_image).setVisibility(View.VISIBLE);
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, furnacePhoto);
                    imageLoader.loadUrlSafely(context, result.getData().imageUrl, furnaceThumb);
                    --pendingRequests;

                    outdoorIds.add(result.getData().itemId);
                    loadedIds.add(result.getData().itemId);

                    onProductLoaded();
                }
            });
        // Runs regardless of the counter above, so similar-product stock can arrive before the
        // units finish loading.
        loadInventory();
    }

    /**
     * Runs after each unit detail response and after a branch change. Only when loading is allowed
     * and no detail request is pending does it request inventory for the loaded unit ids and, if
     * the user may view pricing, prices for those ids plus the similar products. Example: with two
     * units of which one failed, outdoorIds holds one id, and inventory is requested for that id
     * alone.
     */
    private void onProductLoaded() {
        if (loadAllowed && pendingRequests == 0) {
            String[] products = new String[outdoorIds.size()];
            products = outdoorIds.toArray(products);
            subscribeInventory(products);

            // The Integer level is unboxed into the long parameter of subscribePricing, so it must
            // be non-null.
            Integer priceLevel = ServiceLocator.get(BaseViewModel.class).getPriceLevel();
            if (loginState.canViewPricing()) {
                subscribePricing(collectProductIds(outdoorIds), priceLevel);
            }
        }
    }

    /**
     * Requests list-level stock for every similar product, not only the three shown, at the
     * account branch and last known location, filtered to the AVAILABLE status, and passes the
     * result to the adapter. Errors are swallowed, and no request is made when there are no
     * entries.
     */
    private void loadInventory() {
        ArrayList<String> inventoryIds = new ArrayList<>();

        for (int i = 0; i < ahriData.entries.size(); i++) {
            DetailItem item = ahriData.entries.get(i);
            inventoryIds.add(item.itemNumber);
        }

        String[] inventoryArray = inventoryIds.toArray(new String[inventoryIds.size()]);
        String[] availableStates = {InventoryStatus.AVAILABLE.toString()};
        if (inventoryArray.length > 0) {
            Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();

            // The branch id comes from the stored preference "my_branch_id"; the cast requires a
            // String to be stored there.
            String accountBranch = (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
            String[] defaultBranchId = {accountBranch};

            // Kept in disposables so onPause can cancel it.
            disposables.add(inventoryService.observeInventoryByLevel(location, defaultBranchId, inventoryArray, null, availableStates, false, true,
                    ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST)
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(MainThreadScheduler.instance())
                    .subscribe(inventory -> {
                        updateInventoryAdapter(inventory);
                    }, error -> {
                    }));
        }
    }

    /**
     * Requests detail-level stock for the unit ids and applies the first result. It first replaces
     * both inventory subjects on the shared controller with new ones, so the answer to the request
     * below reaches only the subscriptions made here. With an empty id array no request is sent,
     * and both subscriptions simply wait.
     */
    private void subscribeInventory(String[] mProducts) {
        inventoryService.inventoryError = EventSubject.create();
        inventoryService.inventorySubject = EventSubject.create();
        inventorySubscription = inventoryService.inventorySubject.subscribe(new ValueAction<SuccessResultsInventory>() {
            @Override
            public void call(SuccessResultsInventory result) {
                // One-shot: later emissions on this subject are ignored.
                inventorySubscription.unsubscribe();
                inventoryResult = result;

                // updateAvailability reads inventoryResult, which is why the result is stored
                // first.
                updateAvailability();

                // Closes the load gate, so later onProductLoaded calls send no new requests.
                loadAllowed = false;
                // Passes each unit the inventory entry that matches its item id.
                applyInventoryToProducts(inventoryResult);
            }
        });
        inventoryFailureSubscription = inventoryService.inventoryError.subscribe(new ValueAction<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                inventoryFailureSubscription.unsubscribe();
                // On failure the error message appears in a toast and the availability panel is
                // hidden.
                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                setPriceSectionVisible(false);
            }
        });
        String[] availableStates = {InventoryStatus.AVAILABLE.toString()};
        if (mProducts.length > 0) {
            Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();

            String accountBranch = (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
            String[] branchIds = {accountBranch};

            // The answer arrives on the subjects created above, not as a return value.
            inventoryService.requestInventoryByLevel(location, branchIds, mProducts, null, availableStates, false, true,
                    ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_DETAIL);
        }
    }

    /**
     * Requests prices for the given ids and applies the first result to the main total, the unit
     * cards and the similar-product rows. Like subscribeInventory, it swaps in new subjects on the
     * shared controller first, and either outcome ends both subscriptions. With no ids it sends no
     * request; instead it replays the last pricingResult, if any, onto the new subject so the
     * display is rebuilt from the cached prices.
     */
    private void subscribePricing(String[] products, long priceLevel) {
        inventoryService.pricingSubject = EventSubject.create();
        inventoryService.pricingError = EventSubject.create();
        pricingSubscription = inventoryService.pricingSubject.subscribe(new ValueAction<SuccessResultsPricing>() {
            @Override
            public void call(SuccessResultsPricing result) {
                pricingResult = result;
                showTotalPrice(pricingResult);
                applyPricingToProducts(result);
                // Both subscriptions end after the first result, so any further emission is
                // ignored.
                pricingFailureSubscription.unsubscribe();
                pricingSubscription.unsubscribe();
            }
        });
        pricingFailureSubscription = inventoryService.pricingError.subscribe(new ValueAction<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                pricingFailureSubscription.unsubscribe();
                pricingSubscription.unsubscribe();
            }
        });
        // Uses the branch from the same "my_branch_id" preference as the inventory requests.
        String accountBranch = (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
        if (products.length > 0)
            inventoryService.requestPricingIfLoggedIn(accountBranch, products, null, priceLevel);
        else {
            if (pricingResult != null) {
                inventoryService.pricingSubject.onNext(pricingResult);
            }
        }
    }

    /**
     * Without a valid branch, the availability panel is hidden and nothing else runs. Otherwise
     * the panel is shown, the branch icon opens branch lookup, and the stored unit inventory
     * drives the stock labels.
     */
    private void updateAvailability() {
        if (!branchSession.hasValidBranch()) {
            setPriceSectionVisible(false);
            return;
        }

        setPriceSectionVisible(true);
        branchLookupIcon.setOnClickListener(branchLookupListener);

        bindInventory(inventoryResult.inventories);
    }

    /**
     * Chooses the main price text. ahriData.totalPrice is the default, and it is replaced by the
     * sum of fetched prices for the loaded unit ids when that sum is positive. Example: loadedIds
     * [A, B] with prices A=1200.5, B=800 and C=50 give 2000.5, formatted by
     * AppUtils.formatCurrency; C is a similar product and is left out. A null result keeps
     * totalPrice, and if no text results the price views are left untouched.
     */
    private void showTotalPrice(SuccessResultsPricing result) {

        String fetchedPrice = "";

        if (ahriData.totalPrice != null && !ahriData.totalPrice.isEmpty()) {
            fetchedPrice = ahriData.totalPrice;
        }

        if (result != null) {
            double totalSum = 0;
            for (DataPricing dp : result.prices) {
                if (loadedIds.contains(dp.itemId))
                    totalSum += dp.price;
            }
            if (totalSum > 0)
                fetchedPrice = AppUtils.formatCurrency(totalSum);
        }
        if (!fetchedPrice.isEmpty()) {
            priceIcon.setVisibility(View.GONE);
            priceSubView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // Passing a style keeps the current font family and asks for its bold variant.
            priceView.setTypeface(priceView.getTypeface(), Typeface.BOLD);
            priceView.setText(fetchedPrice);
            priceView.setTextColor(AppUtils.getColorCompat(context, R.color.primaryTextColor));
            priceSubView.setTextColor(AppUtils.getColorCompat(context, R.color.primaryTextColor));
            // The size label is drawn at 54% opacity.
            priceSubView.setAlpha(0.54f);
        }
    }

    /**
     * Applies fonts to the banner, header, price, stock and button views. It runs after
     * bindDetails, by which time sectionTitle points at the spec block's title, set last in
     * addSpecSection, so this bold face lands there and not on the header title.
     */
    private void applyTypefaces() {
        bannerText.setTypeface(regularTypeface);
        modelLabel.setTypeface(boldTypeface);
        certNumberView.setTypeface(regularTypeface);
        ratingLabel.setTypeface(boldTypeface);
        sectionTitle.setTypeface(boldTypeface);
        priceView.setTypeface(boldTypeface);
        priceSubView.setTypeface(boldTypeface);
        priceNote.setTypeface(boldTypeface);
        inStockLabel.setTypeface(boldTypeface);
        lowStockLabel.setTypeface(regularTypeface);
        noStockLabel.setTypeface(regularTypeface);
        backorderLabel.setTypeface(regularTypeface);
        stockCountLabel.setTypeface(boldTypeface);
        backorderCountLabel.setTypeface(boldTypeface);
        addToInquiryButton.setTypeface(boldTypeface);
    }

    /**
     * Builds the whole screen from ahriData and then starts loading. It hides unused header parts,
     * sets the certificate and title, chooses the priced or log-in price state, and wires the
     * copy, inquiry and quantity actions. It then adds the outdoor, indoor and furnace cards, the
     * similar products, accessories and specs, and only then calls loadProductsInformation, whose
     * callbacks need the card image views assigned here.
     */
    private void bindDetails() {
        rootView.findViewById(R.id.product_detail_identifiers_block).setVisibility(View.GONE);
        rootView.findViewById(R.id.product_detail_shown_images_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.product_detail_images_container).setVisibility(View.GONE);
        ratingLabel.setVisibility(View.GONE);
        ratingValue.setVisibility(View.GONE);
        shareButtonIcon.setVisibility(View.GONE);
        modelLabel.setVisibility(View.GONE);

        if (getHostActivity() != null && ahriData != null) {
            certLabel.setText(getHostActivity().getResources().getString(R.string.tile_ahri_cert));
            certNumberView.setText(String.valueOf(ahriData.ahriCertifiedReference));
        }

        // Must run before the card and section builders below, because each of them reassigns
        // sectionTitle to its own title view.
        sectionTitle.setText(AppUtils.buildAhriTitle(ahriData));
        sectionTitle.setTextColor(AppUtils.getColorCompat(context, R.color.titleTextColor));
        sectionTitle.setAlpha(0.87f);


        // Sets only the initial state; subscribeObservables switches it on later login changes.
        if (loginState.isLoggedIn()) {
            showPricedState();
         } else {
            showUnpricedState();
        }


        copyLink.setOnClickListener(copyCertListener);
        // A tap on the email icon copies the certificate number text shown in certNumberView.
        emailIcon.setOnClickListener(this::copyModelNumber);
        addToInquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one parameter map per unit. The outdoor and indoor maps are always added,
                // even when the unit is missing and its map is empty, while the furnace map is
                // added only when it has entries. With no furnace, the list holds two maps.
                ArrayList<HashMap<String, String>> products = new ArrayList<>();
                HashMap<String, String> outdoorProduct = buildInquiryParams(ahriData.outdoorUnitModelsPim.size() > 0 ? ahriData.outdoorUnitModelsPim.get(0) : null);
                HashMap<String, String> indoorProduct = buildInquiryParams(ahriData.indoorUnitModelsPim.size() > 0 ? ahriData.indoorUnitModelsPim.get(0) : null);
                HashMap<String, String> furnaceProduct = buildInquiryParams(ahriData.furnaceUnitModelsPim.size() > 0 ? ahriData.furnaceUnitModelsPim.get(0) : null);
                products.add(outdoorProduct);
                products.add(indoorProduct);

                if (furnaceProduct.size() > 0)
                    products.add(furnaceProduct);

                submitInquiry(products);
            }
        });
        // The quantity field's text supplies the qty of every unit map built by
        // buildInquiryParams.
        quantityField.setOnEditorActionListener(quantityListener);

        addOutdoorCard(ahriData.outdoorUnitModelsPim.size() > 0 ? ahriData.outdoorUnitModelsPim.get(0) : null);
        addIndoorCard(ahriData.indoorUnitModelsPim.size() > 0 ? ahriData.indoorUnitModelsPim.get(0) : null);
        addFurnaceCard(ahriData.furnaceUnitModelsPim.size() > 0 ? ahriData.furnaceUnitModelsPim.get(0) : null);
        setupSimilarProducts();
        addAccessorySection();
        addSpecSection();

        // Called last, so every card image view exists by the time the detail responses arrive.
        loadProductsInformation();
    }

    /**
     * Shows or hides the whole price and availability container.
     */
    private void setPriceSectionVisible(boolean visible) {
        availabilityPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the price area for a logged-in user and sets the button text to
     * product_details_add_atq. With a positive pricingInfo price its text is shown; otherwise
     * priceView is INVISIBLE, keeping its space, and the size label is gone.
     */
    private void showPricedState() {
        priceIcon.setVisibility(View.GONE);
        priceView.setVisibility(View.VISIBLE);
        priceView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        priceView.setTypeface(priceView.getTypeface(), Typeface.BOLD);

        if (pricingInfo != null && pricingInfo.price > 0) {
            setPriceText(priceView, pricingInfo);
            priceSubView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceSubView.setVisibility(View.GONE);
            priceView.setVisibility(View.INVISIBLE);
        }

        addToInquiryButton.setText(getHostActivity().getResources().getString(R.string.product_details_add_atq));
    }

    /**
     * Replaces the price with a log-in prompt and shows the price icon. A tap while logged out
     * opens the sign-in dialog the first time only; after that, signInPromptShown sends later
     * taps, and any tap while logged in, straight to onLoginClick. The dialog's action also emits
     * onLoginClick with the tapped view.
     */
    private void showUnpricedState() {
        priceIcon.setVisibility(View.VISIBLE);
        priceSubView.setVisibility(View.GONE);
        priceView.setVisibility(View.VISIBLE);
        priceView.setTypeface(priceView.getTypeface(), Typeface.NORMAL);
        priceView.setText(getHostActivity().getResources().getString(R.string.product_details_log_to_view));

        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loginState.isLoggedIn() && !signInPromptShown) {
                    signInPromptShown = true;
                    MaterialDialogs.showSignInDialog(context,
                            R.string.sign_in_dialog_title, R.string.sign_in_dialog_message,
                            createLoginAction(view));
                } else {
                    onLoginClick.onNext(view);
                }
            }
        });

        addToInquiryButton.setText(getHostActivity().getResources().getString(R.string.product_details_add_quotations));
    }

    /**
     * Picks one stock message from the unit inventories through a chain of AvailabilityHelper
     * checks. No stock elsewhere means no stock. Positive warehouse stock for the three unit item
     * numbers shows the in-stock count with the other-warehouse count. Otherwise, positive local
     * stock shows the low-stock message with the minimum total, positive other stock shows
     * backorder, and anything else shows no stock. Example: other (true, 4), warehouse (false, 0),
     * local (true, 2) lead to showLowStock. A null or empty list returns before any label changes.
     */
    private void bindInventory(List<DataInventory> inventories) {
        // Attached before the empty check; at tap time it emits the first entry of the list
        // captured here.
        inStockLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInventoryClick.onNext(inventories.get(0));
            }
        });

        if (inventories == null || inventories.isEmpty()) {
            return;
        }
        // Check other warehouse availability
        Pair<Boolean, Integer> other = AvailabilityHelper.getMinOtherStock(inventories);
        Boolean isAvailableOtherStock = other.first;
        Integer otherStock = other.second;

        boolean hasOtherStock = isAvailableOtherStock != null && isAvailableOtherStock;
        if (!hasOtherStock) {
            showNoStock();
            return;
        }

        // Check warehouse availability
        String outdoor = ahriData.outdoorUnitModelsPim.size() > 0 ? ahriData.outdoorUnitModelsPim.get(0).itemNum : "";
        // A missing unit contributes an empty item number to the warehouse check.
        String indoor = ahriData.indoorUnitModelsPim.size() > 0 ? ahriData.indoorUnitModelsPim.get(0).itemNum : "";
        String furnace = ahriData.furnaceUnitModelsPim.size() > 0 ? ahriData.furnaceUnitModelsPim.get(0).itemNum : "";
        Pair<Boolean, Integer> warehouse = AvailabilityHelper.checkWarehouseAvailability(inventories, outdoor, indoor, furnace);
        Boolean isAvailableWarehouse = warehouse.first;
        Integer warehouseStock = warehouse.second;

        boolean hasWarehouseStock = isAvailableWarehouse != null && isAvailableWarehouse && warehouseStock != null && warehouseStock > 0;
        if (hasWarehouseStock) {
            showInStockCount(warehouseStock, otherStock);
            return;
        }

        Pair<Boolean, Integer> stock = AvailabilityHelper.getMinLocalStock(inventories);
        boolean isAvailable = stock.first != null && stock.first && stock.second != null && stock.second > 0;
        if (isAvailable) {
            int minTotalStock = AvailabilityHelper.getMinTotalStock(inventories);
            showLowStock(minTotalStock);
        } else if (otherStock != null && otherStock > 0) {
            showBackorder(otherStock);
        } else {
            showNoStock();
        }
    }

    /**
     * Writes the pricing amount, widened to double, as currency text through
     * AppUtils.formatCurrency.
     */
    private void setPriceText(TextView priceView, DataPricing pricing) {
        priceView.setText(AppUtils.formatCurrency((double) pricing.price));
    }

    /**
     * Shows the in-stock state. Here backorderLabel carries the in-stock count and
     * backorderCountLabel the count in other warehouses; the branch display name goes into
     * actionHintValue and the plain hint is hidden. Example: count 3 and otherWarehouse 10 fill
     * the two format strings with "3" and "10".
     */
    private void showInStockCount(int count, int otherWarehouse) {
        noStockLabel.setVisibility(View.GONE);
        lowStockLabel.setVisibility(View.GONE);
        stockCountLabel.setVisibility(View.GONE);
        backorderLabel.setVisibility(View.VISIBLE);
        inStockLabel.setVisibility(View.GONE);
        backorderLabel.setText(String.format(getString(R.string.product_detail_availability_multiple_in_stock), String.valueOf(count)));
        backorderCountLabel.setVisibility(View.VISIBLE);
        backorderCountLabel.setText(String.format(getString(R.string.product_detail_availability_in_other_wahouses), String.valueOf(otherWarehouse)));
        actionHint.setVisibility(View.GONE);
        actionHintValue.setVisibility(View.VISIBLE);
        actionHintValue.setText(branchSession.getBranchDisplayName());
    }

    /**
     * Shows that the selected branch lacks enough stock, naming the branch in lowStockLabel and
     * the total count in stockCountLabel, with the action hint visible; the backorder and no-stock
     * labels are hidden.
     */
    private void showLowStock(int count) {
        backorderLabel.setVisibility(View.GONE);
        backorderCountLabel.setVisibility(View.GONE);
        noStockLabel.setVisibility(View.GONE);
        lowStockLabel.setText(String.format(getString(R.string.product_detail_availability_not_enough_in_stock), branchSession.getBranchDisplayName()));
        lowStockLabel.setVisibility(View.VISIBLE);
        inStockLabel.setVisibility(View.GONE);
        stockCountLabel.setText(String.format(getString(R.string.product_detail_availability_in_stock), String.valueOf(count)));
        stockCountLabel.setVisibility(View.VISIBLE);
        actionHint.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every count label and shows only the no-stock text and the action hint.
     */
    private void showNoStock() {
        inStockLabel.setVisibility(View.GONE);
        stockCountLabel.setVisibility(View.GONE);
        backorderLabel.setVisibility(View.GONE);
        backorderCountLabel.setVisibility(View.GONE);
        lowStockLabel.setVisibility(View.GONE);
        noStockLabel.setText(R.string.product_detail_availability_no_stock);
        noStockLabel.setVisibility(View.VISIBLE);
        actionHint.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the not-enough-at-branch message, with the count available in other branches in
     * backorderCountLabel; unlike showInStockCount, it uses the other-branches format string.
     */
    private void showBackorder(int count) {
        noStockLabel.setVisibility(View.GONE);
        backorderLabel.setVisibility(View.GONE);
        stockCountLabel.setVisibility(View.GONE);
        inStockLabel.setVisibility(View.GONE);
        lowStockLabel.setText(String.format(getString(R.string.product_detail_availability_not_enough_in_stock), branchSession.getBranchDisplayName()));
        lowStockLabel.setVisibility(View.VISIBLE);
        backorderCountLabel.setText(String.format(getString(R.string.product_detail_availability_in_other_branches), String.valueOf(count)));
        backorderCountLabel.setVisibility(View.VISIBLE);
        actionHint.setVisibility(View.VISIBLE);
    }



    /**
     * Opens branch lookup in change-branch mode and asks it to close once a branch is chosen.
     * Request code 1 is what onActivityResult matches to reload stock and prices.
     * showMessageBanner also attaches this listener to the banner.
     */
    private View.OnClickListener branchLookupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent changeBranchIntent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(context);
            changeBranchIntent.putExtra("currentFragment", "branchLookup");
            changeBranchIntent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            changeBranchIntent.putExtra("closeOnResultKey", true);
            startActivityForResult(changeBranchIntent, 1);
        }
    };

    /**
     * Wraps the sign-in dialog's action as a Kotlin Function0 that emits the tapped view on
     * onLoginClick; the Java override returns null in place of Unit.
     */
    private Function0<Unit> createLoginAction(View view) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onLoginClick.onNext(view);
                return null;
            }
        };
    }

    /**
     * Copies whatever certNumberView currently shows, which bindDetails set to the certificate
     * reference, and confirms with a short toast.
     */
    private void copyModelNumber(View view) {
        ClipboardUtils.copyToClipboard(context, certNumberView.getText().toString());

        final Toast toast = Toast.makeText(context, getString(R.string.number_copied), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Called from onResume. A login change switches the price area and re-requests prices for the
     * loaded unit ids only, without the similar products. Adapter taps open a product's detail
     * screen, and info taps submit a single-item inquiry. productAdapter must already exist from
     * setupSimilarProducts.
     */
    private void subscribeObservables() {
        loginSubscription = userSession.notificationSubject.subscribe(new ValueAction<Boolean>() {
            @Override
            public void call(Boolean isLogged) {
                if (isLogged) {
                    showPricedState();
                } else {
                    showUnpricedState();
                }

                String[] products = new String[outdoorIds.size()];
                products = outdoorIds.toArray(products);

                Integer priceLevel = ServiceLocator.get(BaseViewModel.class).getPriceLevel();
                // With no unit ids loaded, this replays the cached pricingResult instead of
                // sending a request.
                subscribePricing(products, priceLevel);
            }
        });

        branchSubscription = productAdapter.itemClicks.subscribe(new ValueAction<DetailItem>() {
            @Override
            public void call(DetailItem item) {
                openProductDetails(item.productId);
            }
        });

        inquirySubscription = productAdapter.infoClicks.subscribe(new ValueAction<Object>() {
            @Override
            public void call(Object item) {
                ArrayList<HashMap<String, String>> products = new ArrayList<>();

                // buildInquiryParams maps a DetailItem to its productId with qty "1"; any other
                // type gets an empty product_id.
                HashMap<String, String> furnaceProduct = buildInquiryParams(item);

                products.add(furnaceProduct);

                submitInquiry(products);
            }
        });
    }

    /**
     * Copies the certificate reference to the clipboard, confirms it with a long toast, and opens
     * the public directory search page through a view intent.
     */
    private View.OnClickListener copyCertListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Clip", String.valueOf(ahriData.ahriCertifiedReference));
            clipboard.setPrimaryClip(clip);
            String infoMessage = String.format(getString(R.string.ahri_copied_message), String.valueOf(ahriData.ahriCertifiedReference));
            Toast.makeText(context, infoMessage, Toast.LENGTH_LONG).show();
            // startActivity throws ActivityNotFoundException if no app can handle the view intent.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.ahridirectory.org/Search/SearchHome"));
            startActivity(i);
        }
    };

    /**
     * Indexes the similar-products stock by itemId for the adapter and redraws the list. A later
     * duplicate of an id replaces the earlier value but keeps the first position.
     */
    private void updateInventoryAdapter(SuccessResultsInventory inventoryResult) {
        LinkedHashMap<String, DataInventory> invs = new LinkedHashMap<>();
        for (int i = 0; i < inventoryResult.inventories.size(); i++) {
            invs.put(inventoryResult.inventories.get(i).itemId, inventoryResult.inventories.get(i));
        }

        productAdapter.setInventory(invs);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Gives each unit its inventory entry by item id. Entries whose ids are not in productsById,
     * which holds only units whose detail request succeeded, are skipped.
     */
    private void applyInventoryToProducts(SuccessResultsInventory inventoryResult) {
        for (int i = 0; i < inventoryResult.inventories.size(); i++) {
            AhriProductBase product = productsById.get(inventoryResult.inventories.get(i).itemId);

            if (product != null)
                product.setInventory(inventoryResult.inventories.get(i));
        }
    }

    /**
     * Routes each price. A unit found in productsById receives it through setPricing; otherwise
     * every similar-product entry with the same itemNumber gets formatted priceText, but only for
     * a positive price, so a zero keeps the previous text. Example: C=50 with no unit C sets entry
     * C's priceText to the formatted 50. The adapter is then redrawn so the new texts show.
     */
    private void applyPricingToProducts(SuccessResultsPricing result) {
        for (int i = 0; i < result.prices.size(); i++) {
            DataPricing price = result.prices.get(i);
            AhriProductBase product = productsById.get(price.itemId);

            if (product != null) {
                product.setPricing(price);
            } else {
                for (int j = 0; j < ahriData.entries.size(); j++) {
                    if (price.itemId.equals(ahriData.entries.get(j).itemNumber) && price.price > 0) {
                        ahriData.entries.get(j).priceText = AppUtils.formatCurrency((double) price.price);
                    }
                }
            }
        }

        productAdapter.notifyDataSetChanged();
    }

    /**
     * The layout inflated by onCreateView; it must contain every view id looked up there.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_ahri_details_ui;
    }

    /**
     * Builds one inquiry map with "product_id", "qty" and, when AppConfig.currentBrand equals
     * Brand2.CE.toString(), "region_code". Units use their mpn and the trimmed quantity field
     * text, similar products use their productId with qty "1", and any other type gets an empty
     * product_id and no qty. A null item returns an empty map, and bindDetails relies on that to
     * leave out a missing furnace.
     */
    private HashMap<String, String> buildInquiryParams(Object item) {
        HashMap<String, String> product = new HashMap<>();

        if (item == null)
            return product;

        String quantity = quantityField.getText().toString().trim();

        String itemId = "";
        if (item instanceof OutdoorUnitModelsPim) {
            itemId = ((OutdoorUnitModelsPim) item).mpn;
            product.put("qty", quantity);
        } else if (item instanceof IndoorUnitModelsPim) {
            itemId = ((IndoorUnitModelsPim) item).mpn;
            product.put("qty", quantity);
        } else if (item instanceof FurnaceUnitModelsPim) {
            itemId = ((FurnaceUnitModelsPim) item).mpn;
            product.put("qty", quantity);
        } else if (item instanceof DetailItem) {
            itemId = ((DetailItem) item).productId;
            product.put("qty", "1");
        }

        product.put("product_id", itemId);

        // The comparison is between strings, against Brand2.CE.toString().
        if (AppConfig.currentBrand.equals(Brand2.CE.toString())) {
            product.put("region_code", loginState.getRegionCode(true));
        }

        return product;
    }

    /**
     * Sends a logged-out user to log in, with rootView as the event value. When ordering is
     * enabled, passes the list on through onInquiryClick; otherwise shows the not-enabled message
     * in the banner.
     */
    private void submitInquiry(ArrayList<HashMap<String, String>> products) {
        if (!loginState.isLoggedIn()) {
            onLoginClick.onNext(rootView);
        } else if (loginState.isOrderingEnabled()) {
            onInquiryClick.onNext(products);
        } else {
            showMessageBanner(getHostActivity().getResources().getString(R.string.quotes_not_enabled_message));
        }
    }

    /**
     * When branchSession reports branch selection enabled, shows the banner with the reminder and
     * a bold white log-in link, hides every card price through loginHintSubject and hides the main
     * price views. Otherwise it only makes the card prices visible. It runs on each resume and
     * after a branch change.
     */
    private void showLoginHint() {
        if (branchSession.isBranchSelectionEnabled()) {
            // Markup that showMessageBanner passes, along with the reminder, to
            // AppUtils.setTextWithHtml.
            String colorHtmlCode = "<font color=\"#FFFFFF\"><b>" + getString(R.string.login_link_text) + "</b></font> ";
            String unformattedString = getHostActivity().getResources().getString(R.string.reminder_must_login_branch_selected);
            showMessageBanner(unformattedString + " " + colorHtmlCode);
            loginHintSubject.onNext(false);
            // The null check covers calls made before onCreateView has found the price views.
            if (priceView != null) {
                priceView.setVisibility(View.GONE);
                priceSubView.setVisibility(View.GONE);
            }
        } else {
            loginHintSubject.onNext(true);
        }
    }


    /**
     * Draws the scroll view into a bitmap sized to its content child and saves it as a PNG named
     * after the certificate reference in the external cache directory. The file is then offered
     * through a share chooser using a FileProvider URI. Any exception while saving or sharing is
     * only printed, and the user sees nothing.
     */
    public void shareScreenshot() {
        // Sized to the full scrollable child, not the visible window. This call sits outside the
        // try, so a zero width or height makes createBitmap throw out of the method.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(), scrollView.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = scrollView.getBackground();
        // The background is painted first, or white when there is none, because a new ARGB_8888
        // bitmap starts fully transparent.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);

        try {
            String pdfFileName = ahriData.ahriCertifiedReference + ".png";

            File cacheRootPath = new File(getHostActivity().getExternalCacheDir(), pdfFileName);
            FileOutputStream outputStream = new FileOutputStream(cacheRootPath);

            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Marks the cached file readable by everyone.
            cacheRootPath.setReadable(true, false);

            // Share the png screenshot
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_SUBJECT, "AHRI cert: " + ahriData.ahriCertifiedReference);
            Uri cacheRootFileUrl = null;
            try {
                String myPackage = context.getApplicationContext().getPackageName();
                // The authority is the package name plus a fixed suffix; it must match a
                // FileProvider registered for the app, or getUriForFile throws
                // IllegalArgumentException.
                String authority = myPackage + ".com.ibm.watson.developer_cloud.android.provider.provider";
                cacheRootFileUrl = FileProvider.getUriForFile(context, authority, cacheRootPath);
            } catch (IllegalArgumentException e) {
                // On that failure the error is logged, and the intent is still sent, with a null
                // stream.
                logger.logTagged(Logger.TAG_GENERAL, "shareScreen", "The selected file can't be shared: " + cacheRootPath.toString() + e.getMessage(), true);
            }
            share.putExtra(Intent.EXTRA_STREAM, cacheRootFileUrl);
            // The chooser is shown with an empty title.
            startActivity(Intent.createChooser(share, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the banner visible in blue with a white close button, icon and text, and passes the
     * message, markup included, to AppUtils.setTextWithHtml. A tap anywhere on the banner opens
     * branch lookup, while the close button only hides it.
     */
    public void showMessageBanner(String messageTxt) {
        bannerPanel.setVisibility(View.VISIBLE);
        bannerPanel.setBackgroundColor(AppUtils.getColorCompat(context, R.color.cerulean_blue));
        bannerPanel.setOnClickListener(branchLookupListener);
        bannerClose.setImageResource(R.drawable.btn_close_round_big);
        bannerClose.setVisibility(View.VISIBLE);
        bannerClose.setColorFilter(AppUtils.getColorCompat(context, R.color.white));
        bannerIcon.setImageResource(R.drawable.star_montage);
        bannerIcon.setColorFilter(AppUtils.getColorCompat(context, R.color.white));
        bannerIcon.setVisibility(View.VISIBLE);
        bannerText.setTextColor(AppUtils.getColorCompat(context, R.color.white));
        AppUtils.setTextWithHtml(bannerText, messageTxt);
        bannerText.setTypeface(boldTypeface);
        bannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerPanel.setVisibility(View.GONE);
            }
        });
    }
}
