/*
 * Runs the search screen: it turns deep links, typeahead picks and single-hit results into
 * navigation to product, parts-list, document, supersedes and AHRI match screens, and adds barcode
 * and voice input. Deep links are parsed in onCreate before super.onCreate runs, setting
 * searchMode and searchCriteria or opening a detail screen at once. onResume subscribes to the
 * search controller's result streams and onPause drops them again. Voice input plays a start tone
 * and fills the search view with recognized text. It submits that text once a timer sees it
 * unchanged between two ticks. Camera and microphone permissions use request codes 1 and 2, and
 * onRequestPermissionsResult resumes the matching action.
 */
package com.selveno.presentation.activity;

import app.services.PartsListController;
import app.services.ProductDetailsController;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productDetail.detailSuccess.DataProductDetail;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import rx.functions.Action1;

import app.base.BaseSearchActivity;

import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.CompletableObserver;

import app.util.AppUtils;
import java.util.Objects;
import app.util.ProductBrandExtractor;

import app.productsearch.filter.FilterQueryHelper;

import app.navigation2.NavigationIntents;

import res.Ids;
import res.Raw;

import app.domain.LandingType;
import app.domain.ProductSearchType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.search.SupersededSearch;

import analytics.Analytics;

public class SearchActivity extends BaseSearchActivity {
    private static String logTag = "SearchActivity";
    /**
     * Starts as the Context from ServiceLocator and is replaced by the application context in
     * onCreate; handleDeepLink runs before that replacement, so it uses the located one.
     */
    private Context context = ServiceLocator.get(Context.class);
    private Activity activity;
    /**
     * Holds the disposables of the current voice session, the settle timer and the recognizer
     * stream; finishVoiceInput and onDestroy clear it, which cancels the timer through
     * setCancellable.
     */
    private io.reactivex.disposables.CompositeDisposable compositeSubscription = new io.reactivex.disposables.CompositeDisposable();
    private Logger logger;
    private Toolbar toolbar;
    /**
     * Latest recognized text, written on the main thread by createVoiceObserver and read on the
     * timer's thread by waitForQuerySettle.
     */
    private String voiceQuery;
    /**
     * Value of voiceQuery seen at the previous timer tick; reset to "" after each submitted voice
     * query.
     */
    private String previousVoiceQuery = "";

    private MediaPlayer mediaPlayer;

    /**
     * Assigned in onResume by subscribeToSearchResults and released in onPause by unsubscribeAll,
     * which relies on onResume having run first.
     */
    Subscription productSearchSubscription;
    Subscription partsSearchSubscription;
    Subscription documentSearchSubscription;
    Subscription typeaheadSubscription;
    Subscription pendingSubscription;
    Subscription cameraPermissionSubscription;
    Subscription audioPermissionSubscription;
    /**
     * One-shot subscriptions from lookupOutdoorUnit and searchAhriMatches; each handler ends both
     * of its pair on the first result or error.
     */
    private Subscription productDetailSubscription;
    private Subscription productDetailErrorSubscription;
    private Subscription ahriResultsSubscription;
    private Subscription ahriErrorSubscription;

    app.search.VoiceRecognizer speechRecognizer;

    // completes once the voice query has stayed the same between two ticks
    private io.reactivex.Completable waitForQuerySettle() {
        // Polls rather than reacting to each result: a Timer ticks every 1300 ms, first 1300 ms
        // after subscription, on its own thread, so observeOn is what brings completion to the
        // main thread.
        return io.reactivex.Completable.create(subscriber -> {
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // Example: text "heat pump" arrives at 0.5 s; the 1.3 s tick stores it, the
                    // 2.6 s tick finds it unchanged and completes. While voiceQuery stays null,
                    // previousVoiceQuery becomes null after one tick and the null check keeps the
                    // timer ticking.
                    if ((previousVoiceQuery != null) && previousVoiceQuery.equals(voiceQuery)) {
                        timer.cancel();
                        subscriber.onComplete();
                    } else {
                        previousVoiceQuery = voiceQuery;
                    }
                }
            }, 1300, 1300);
            // Disposing the Completable cancels the timer, so no tick runs after
            // compositeSubscription is cleared.
            subscriber.setCancellable(timer::cancel);
        });
    }

    /**
     * Looks up AHRI matched systems for an outdoor unit and opens AhriFragmentActivity with a
     * DataProductSearch built from the detail's mpn, id, name, image and item id. Both subjects
     * are replaced before subscribing, so a value left in a BehaviorSubject from an earlier lookup
     * is not replayed, and both subscriptions exist before searchAhriProducts is called.
     */
    private void searchAhriMatches(final DataProductDetail productDetail, final String systemType) {
        searchController.ahriResults = rx.subjects.BehaviorSubject.create();
        searchController.ahriError = rx.subjects.BehaviorSubject.create();
        ahriResultsSubscription = searchController.ahriResults.subscribe(ahriSearchResults -> {
            // The first result or error ends both subscriptions, so a later emission opens no
            // second screen.
            ahriErrorSubscription.unsubscribe();
            ahriResultsSubscription.unsubscribe();
            DataProductSearch matchedProductObject = new DataProductSearch();
            matchedProductObject.setMpn(productDetail.mpn);
            matchedProductObject.setProductId(productDetail.productId);
            matchedProductObject.setTitle(productDetail.productName);
            matchedProductObject.setImageUrl(productDetail.imageUrl);
            matchedProductObject.setItemId(productDetail.itemId);
            setLoading(false);
            Intent intent = new Intent(context, AhriFragmentActivity.class);
            intent.putExtra("currentFragment", "ahriMatchResults");
            intent.putExtra("productInfo", matchedProductObject);
            startActivity(intent);
        });
        ahriErrorSubscription = searchController.ahriError.subscribe(throwable -> {
            ahriErrorSubscription.unsubscribe();
            ahriResultsSubscription.unsubscribe();
            setLoading(false);
        });
        setLoading(true);
        // Filters are rebuilt for every lookup: stock_only is set here and buildAhriParams adds
        // outdoor_mpn, system_type and brand.
        searchController.filters = new LinkedHashMap<>();
        searchController.filters.put("stock_only", 1);
        String brandString = ProductBrandExtractor.extractBrand(productDetail);
        LinkedHashMap<String, Object> paramsObject = buildAhriParams(productDetail.mpn, systemType, brandString);
        searchController.searchAhriProducts(paramsObject);
    }

    /**
     * Writes outdoor_mpn, system_type and brand into searchController.filters as a side
     * effect. The returned map holds only mixMatchCoils and, when one is present, the brand.
     */
    private LinkedHashMap<String, Object> buildAhriParams(String productMpn, String systemType, String brands) {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        searchController.filters.put("outdoor_mpn", productMpn);
        // mixMatchChecked2 goes into the request parameters, while mixMatchChecked only picks the
        // system_type variant below.
        hashMap.put("mixMatchCoils", mixMatchChecked2);
        // The three checks map the system type to a filter value; mixMatchChecked picks the
        // combined variant, e.g. "Heat Pump" with it set gives "HeatPumpHybrid". Any other type,
        // such as "Outdoor" from subscribeToSearchResults, leaves system_type unset.
        if (systemType.equals("Packaged")) {
            searchController.filters.put("system_type", "PackagedUnits");
        }
        if (systemType.equals("Straight Cool")) {
            searchController.filters.put("system_type", mixMatchChecked ? "CoolHeat" : "StraightCool");
        }
        if (systemType.equals("Heat Pump")) {
            searchController.filters.put("system_type", mixMatchChecked ? "HeatPumpHybrid" : "HeatPump");
        }
        // Brand goes into both maps and is skipped when null or empty.
        if (brands != null && !brands.isEmpty()) {
            searchController.filters.put("brand", brands);
            hashMap.put("brand", brands);
        }
        return hashMap;
    }

    private void startVoiceRecognition() { // plays the start tone, then listens for speech
        // The recognizer is created on first use and reused for later sessions.
        if (speechRecognizer == null) {
            speechRecognizer = new app.search.VoiceRecognizer(
                    hostActivity);
        }
        mediaPlayer = MediaPlayer.create(context, Raw.voice_start);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Listening starts only after the start tone ends; recognized text then reaches
                // the main thread through createVoiceObserver.
                speechRecognizer.listen()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(createVoiceObserver());
            }
        });
        mediaPlayer.start();
        // The settle timer starts now, alongside the tone rather than after it; both disposables
        // are added to compositeSubscription.
        waitForQuerySettle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createRecognitionObserver());
    }

    private void requestCameraForScan() { // request to open camera
        // Each barcodeSubject event checks the camera permission; request code 1 is matched in
        // onRequestPermissionsResult, which launches the scanner once it is granted.
        cameraPermissionSubscription = barcodeSubject.subscribe((object) -> {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                launchBarcodeScanner();
            }
        });
    }

    private void registerPageEvents() {
        // These three subscriptions are not kept in fields, so unsubscribeAll does not touch them.
        pageEventSubject.subscribe((object) -> onPageEvent());
        // Filter (menu item or no-results card) opens the filters of the last search, as the results' Filter does.
        filterClickSubject.subscribe((object) -> startActivity(ServiceLocator.get(NavigationIntents.class).createRegisterIntent(activity)));
        // "Tap to change your branch" under the empty state opens the branch lookup.
        hintClickSubject.subscribe((object) -> openBranchLookup());
    }

    private void subscribeToSearchResults() {
        // Auto-navigates only when a search returns exactly one product and autoCorrectQuery is
        // null.
        productSearchSubscription = searchController.productResults.subscribe(object -> {
            SuccessResultsProductSearch productData = (SuccessResultsProductSearch) object;
            if (productData.getItems().size() == 1 && productData.autoCorrectQuery == null) {
                // In outdoor-model mode the single product is copied into a DataProductDetail and
                // passed to searchAhriMatches with "Outdoor", which sets no system_type filter.
                if (searchMode.equals("searchOutdoorModel")) {
                    DataProductSearch productItem = productData.getItems().get(0);
                    DataProductDetail productDetail = new DataProductDetail();
                    productDetail.mpn = productItem.getMpn();
                    productDetail.productId = productItem.getProductId();
                    productDetail.productName = productItem.getTitle();
                    productDetail.imageUrl = productItem.getImageUrl();
                    productDetail.itemId = productItem.getItemId();
                    searchAhriMatches(productDetail, "Outdoor");
                } else {
                    // Unsubscribing first stops further result emissions from opening more
                    // screens; onResume subscribes again.
                    unsubscribeAll();
                    openProductDetail(productData.getItems().get(0));
                }
            }
        });
        partsSearchSubscription = searchController.partsListSearch.subscribe(partsSearchHandler);
        documentSearchSubscription = searchController.documentsSearch.subscribe(documentSearchHandler);
    }

    /**
     * A parts search with one hit requests that model's parts list from the controller and then
     * opens the parts detail screen for it.
     */
    private Action1<Object> partsSearchHandler = (object) -> {
        PartsSearch partsSearch = (PartsSearch) object;
        if (partsSearch.data.size() == 1) {
            PartsListController plcontroller = ServiceLocator.get(PartsListController.class);
            plcontroller.requestPartList(partsSearch.data.get(0).modelNum);
            openPartsDetail(partsSearch.data.get(0));
        }
    };

    /**
     * A document search with one hit requests that model's documents from the controller and then
     * opens the document detail screen for it.
     */
    private Action1<Object> documentSearchHandler = (object) -> {
        SuccessSearchDocuments partsSearchResults = (SuccessSearchDocuments) object;
        if (partsSearchResults.getData().size() == 1) {
            ProductDetailsController pdController = ServiceLocator.get(ProductDetailsController.class);
            pdController.requestProductDocuments(partsSearchResults.getData().get(0).getModelNum());
            openDocumentDetail(partsSearchResults.getData().get(0));
        }
    };

    private void requestAudioPermission() { // handles microphone input
        // Request code 2 is matched in onRequestPermissionsResult, which starts voice recognition
        // once it is granted.
        audioPermissionSubscription = microphoneClickSubject.subscribe(object -> {
            if (ContextCompat.checkSelfPermission(hostActivity,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(hostActivity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);
            } else {
                startVoiceRecognition();
            }
        });
    }

    /**
     * Only pendingSubscription is null-checked: the other three are set by
     * subscribeToSearchResults in onResume before onPause or a single-hit navigation calls this.
     */
    private void unsubscribeAll() {
        productSearchSubscription.unsubscribe();
        partsSearchSubscription.unsubscribe();
        documentSearchSubscription.unsubscribe();
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
    }

    private void finishVoiceInput() {
        // Shared end of a voice session, reached from either observer's onComplete. Clearing
        // compositeSubscription first disposes both the timer and the listen stream, so the
        // session is not finished a second time.
        compositeSubscription.clear();
        speechRecognizer.stop();
        mediaPlayer = MediaPlayer.create(context, Raw.voice_end);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the end tone, the query is marked as a voice search and submitted (true);
                // resetting previousVoiceQuery to "" readies the next session's settle check.
                scanMode = ProductSearchType.VOICE;
                searchView.setQuery(voiceQuery, true);
                voiceQuery = null;
                previousVoiceQuery = "";
            }
        });
        mediaPlayer.start();
    }

    /**
     * Maps searchMode, ignoring case, to the screen name sent to Analytics in onResume; any other
     * mode, such as "Voice", gives "".
     */
    private String getSearchTitle() {
        if (searchMode.equalsIgnoreCase("searchProducts")) {
            return "Product Search";
        } else if (searchMode.equalsIgnoreCase("searchBom")) {
            return "Parts List Search";
        } else if (searchMode.equalsIgnoreCase("searchSuperseded")) {
            return "Supersedes Search";
        } else if (searchMode.equalsIgnoreCase("searchDocs")) {
            return "Document Search";
        } else if (searchMode.equalsIgnoreCase("searchOutdoorModel")) {
            return "AHRI Outdoor Search";
        } else if (searchMode.equalsIgnoreCase("searchAhriCertificate")) {
            return "AHRI Certificate Search";
        } else {
            return "";
        }
    }

    /**
     * Completion of the settle timer ends the session; an error only stops the tone.
     */
    private CompletableObserver createRecognitionObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                compositeSubscription.add(d);
            }

            @Override
            public void onComplete() {
                finishVoiceInput();
            }

            @Override
            public void onError(Throwable e) {
                mediaPlayer.stop();
            }
        };
    }

    private io.reactivex.Observer<String> createVoiceObserver() {
        return new io.reactivex.Observer<String>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                compositeSubscription.add(d);
            }

            @Override
            public void onNext(String text) {
                // Each result sets searchMode to "Voice", which no branch in onResultsReady,
                // launchBarcodeScanner or getSearchTitle matches, and fills the search view
                // without submitting (false).
                searchMode = "Voice";
                isTypedQuery = false;
                voiceQuery = text;
                searchView.setQuery(voiceQuery, false);
            }

            @Override
            public void onError(Throwable e) {
                mediaPlayer.stop();
            }

            @Override
            public void onComplete() {
                finishVoiceInput();
            }
        };
    }

    /**
     * Reads type and q from the link and either sets searchMode and searchCriteria or opens a
     * detail screen directly. Runs before the rest of onCreate, so logger, activity and
     * hostActivity are not yet set here.
     */
    private void handleDeepLink(Uri deepLinkUri) {
        String type;
        String query;
        HashMap<String, String> params;
        // The lowercased string is only a fallback. It is overwritten by the decoded,
        // original-case URI unless decoding throws, as it does on a malformed percent escape
        // (logged through ServiceLocator: this runs before onCreate sets logger).
        String queryTemp = deepLinkUri.toString().toLowerCase(Locale.getDefault());
        try {
            queryTemp = URLDecoder.decode(deepLinkUri.toString(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
            ServiceLocator.get(Logger.class).logAndReport(logTag, 'e', e1.getMessage(), true);
        }
        // params comes from the decoded string or its lowercased fallback, while deepLinkQuery is
        // extracted from parameters of the raw, still-encoded URI.
        params = AppUtils.parseQueryParams(queryTemp);
        String deepLinkQuery = extractQuery(AppUtils.parseQueryParams(deepLinkUri.toString()));
        type = params.get("type");
        query = params.get("q");
        fromDeeplink = true;
        searchMode = "searchProducts"; // default to product search
        if (isNonEmpty(type)) {
            if (type.equalsIgnoreCase("ProductSearch")) {
                searchMode = "searchProducts";
                String toggle = params.get("display_images");
                Boolean indicator = null;
                // Only the exact strings "true" and "false" change the stored image setting; any
                // other value or none leaves it unchanged.
                if (toggle != null && toggle.equals("true")) {
                    indicator = true;
                } else if (toggle != null && toggle.equals("false")) {
                    indicator = false;
                }
                if (indicator != null) { // assign the setting for toggle based on deeplink
                    appPreferences.setShowProdImageForDeeplink(context, indicator);
                }
                // The URI is decoded again without the lowercase fallback; if decoding fails, the
                // raw encoded string is the one searched for efq.
                queryTemp = deepLinkUri.toString();
                try {
                    queryTemp = URLDecoder.decode(deepLinkUri.toString(), StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                    ServiceLocator.get(Logger.class).logAndReport(logTag, 'e', e1.getMessage(), true);
                }
                if (queryTemp.contains("efq")) {
                    String[] filters = FilterQueryHelper.parseDeepLink(queryTemp);
                    // productFilters is replaced only when parsing yields at least one filter.
                    if (filters.length > 0) {
                        productFilters = filters;
                    }
                }
            } else if (type.equalsIgnoreCase("searchOutdoorModel")) {
                searchMode = "searchOutdoorModel";
            } else if (type.equalsIgnoreCase("searchAhriCertificate")) {
                searchMode = "searchAhriCertificate";
            } else if (type.equalsIgnoreCase("PartsListSearch")) {
                searchMode = "searchBom";
            } else if (type.equalsIgnoreCase("DocumentSearch") || type.equalsIgnoreCase("Documents")) {
                searchMode = "searchDocs";
            } else if (type.equalsIgnoreCase("Supersedes")) {
                searchMode = "searchSuperseded";
            } else if (type.equalsIgnoreCase("PartsListDetails")) { // contruct redirect for deeplink call
                // Subjects are reset before the new parts list is requested; brand and description
                // are not in the link, so fixed placeholder strings are sent.
                PartsListController partsListController = ServiceLocator.get(PartsListController.class);
                partsListController.resetSubjects();
                partsListController.requestPartList(query);
                Intent intent = new Intent(SearchActivity.this, SearchDetailFragmentActivity.class);
                intent.putExtra("currentFragment", "productDetailsParts");
                intent.putExtra("partsListBrandKey", "unknown from deeplinks");
                intent.putExtra("partsListModelDescription", "unknown from deeplinks");
                intent.putExtra("partsListCriteriaKey", query);
                startActivity(intent);
                return;
            } else if (type.equalsIgnoreCase("ProductDetails")) {
                Intent intent = new Intent(SearchActivity.this, ProductDetailsFragmentActivity.class);
                intent.putExtra("productDetailsHeilerNum", query);
                intent.putExtra("currentFragment", "productDetails");
                // Request code 2 here is an activity-result code, separate from the permission
                // request code 2 used for the microphone.
                startActivityForResult(intent, 2);
                return;
            } else if (type.equalsIgnoreCase("DocumentDetails")) {
                ProductDetailsController pdController = ServiceLocator.get(ProductDetailsController.class);
                pdController.resetDocumentSubjects();
                pdController.requestProductDocuments(query);
                Intent intent = new Intent(SearchActivity.this, SearchDetailFragmentActivity.class);
                String docsDescription = params.get("description");
                intent.putExtra("currentFragment", "productDetailsDocs");
                intent.putExtra("documentsCriteriaKey", query);
                intent.putExtra("documentsDescription", docsDescription);
                intent.putExtra("documentsImageUrl", "");
                intent.putExtra("documentsVisibility", true);
                startActivity(intent);
                return;
            } else if (type.equalsIgnoreCase("Warranty_entitlement")) {
                // This branch has no return: after finish() the method still assigns
                // searchCriteria and onCreate carries on.
                Intent intent;
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                intent = navigationIntents.createWarrantyIntent(context);
                intent.putExtra("currentFragment", "entitlementSearch");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            // A query from extractQuery wins over the plain q parameter. The detail links above
            // have already opened their screen and leave the search field empty.
            searchCriteria = (deepLinkQuery == null) ? query : deepLinkQuery;
        } else { // reroute to the home page when the link has no type
            // The home page is started with FLAG_ACTIVITY_CLEAR_TOP and the landing type inside a
            // nested bundle; this activity is not finished here.
            searchMode = "searchProducts";
            Intent intent = new Intent(getBaseContext(), HomePageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("landingTypeKey", LandingType.HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bundleKey", bundle);
            startActivity(intent);
        }
    }

    private boolean isNonEmpty(String token) {
        return token != null && !token.equals("");
    }

    private void openDocumentDetail(DataSearchDocs docs) {
        // Extras keys match those the DocumentDetails deep link sends; callers request the
        // documents from ProductDetailsController before calling this.
        Intent intent = new Intent(this, SearchDetailFragmentActivity.class);
        intent.putExtra("currentFragment", "productDetailsDocs");
        intent.putExtra("documentsCriteriaKey", docs.getModelNum());
        intent.putExtra("documentsDescription", docs.getModelDescription());
        intent.putExtra("documentsVisibility", true);
        intent.putExtra("documentsImageUrl", "");
        startActivity(intent);
    }

    private void openPartsDetail(PartsData partsData) {
        // Same extras as the PartsListDetails deep link, filled from a real hit instead of
        // placeholders.
        Intent intent = new Intent(this, SearchDetailFragmentActivity.class);
        intent.putExtra("currentFragment", "productDetailsParts");
        intent.putExtra("partsListBrandKey", partsData.brand);
        intent.putExtra("partsListModelDescription", partsData.modelDescription);
        intent.putExtra("partsListCriteriaKey", partsData.modelNum);
        startActivity(intent);
    }

    @Override
    public void updateAuthState(Boolean errorIsAuthToken) {
        // Only logs the flag; no state changes.
        logger.log(logTag, 'd', "User Authentication Validity: " + errorIsAuthToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent extras;
        Uri uri;
        extras = getIntent();
        // A data URI means the activity was opened by a link, and it is handled before
        // super.onCreate.
        uri = extras.getData();
        if (Objects.nonNull(uri)) {
            handleDeepLink(uri);
        }
        super.onCreate(savedInstanceState);
        // From here on context is the application context rather than the one from ServiceLocator.
        context = getApplicationContext();
        activity = this;
        hostActivity = this;
        logger = ServiceLocator.get(Logger.class);
        toolbar = findViewById(this.getToolbarId());
        setupToolbar(toolbar);
        setBackEnabled(false);
        initTypeaheadSubscription();
        requestCameraForScan(); // camera scan functionality
        requestAudioPermission(); // microphone voice recognition input
        registerPageEvents();
    }

    private void openProductDetail(DataProductSearch productData) {
        // Opens the product detail for one hit; fromBarcodeScanner is true only when scanMode is
        // BARCODE, and the current query text is kept in searchCriteria.
        Intent productDetailIntent = new Intent(this, ProductDetailsFragmentActivity.class);
        productDetailIntent.putExtra("productDetailsHeilerNum", productData.getProductId());
        productDetailIntent.putExtra("productDetailsIsBundle", productData.isBundle());
        productDetailIntent.putExtra("currentFragment", "productDetails");
        productDetailIntent.putExtra("fromBarcodeScanner", (scanMode == ProductSearchType.BARCODE) );
        searchCriteria = searchView.getQuery().toString();
        startActivity(productDetailIntent);
    }

    private void launchBarcodeScanner() { // launch activity for barcode search
        // onResume clears this flag again.
        scannerLaunched = true;
        Intent scannerIntent = new Intent(activity, ScannerActivity.class);
        // A screen name for Analytics is set for product, parts-list and document modes only;
        // other modes launch the scanner without it. Code 1 identifies the scanner's result.
        if (searchMode.equalsIgnoreCase("searchProducts")) {
            scannerIntent.putExtra("SCREEN_NAME_FOR_ANALYTICS", "Product Scan");
        } else if (searchMode.equalsIgnoreCase("searchBom")) {
            scannerIntent.putExtra("SCREEN_NAME_FOR_ANALYTICS", "Parts List Scan");
        } else if (searchMode.equalsIgnoreCase("searchDocs")) {
            scannerIntent.putExtra("SCREEN_NAME_FOR_ANALYTICS", "Document Scan");
        }
        startActivityForResult(scannerIntent, 1);
    }

    /**
     * Fetches product details for the picked outdoor unit, then picks the AHRI system type from
     * its specs: "Packaged" under "AHRI - Usage" wins, otherwise the "Equipment Type" value is
     * used, e.g. "Straight Cool". With neither, loading stops and a toast says it is not an
     * outdoor unit; missing details or specs also just stop loading.
     */
    public void lookupOutdoorUnit(final DataProductSearch productData) {
        ProductDetailsController productDetailsController = ServiceLocator.get(ProductDetailsController.class);
        // Both one-shot subscriptions are made before requestProductDetails is called.
        productDetailErrorSubscription = productDetailsController.productDetailError.subscribe(throwable -> {
            productDetailSubscription.unsubscribe();
            productDetailErrorSubscription.unsubscribe();
            setLoading(false);
        });
        productDetailSubscription = productDetailsController.productDetailSubject.subscribe(productDetailObject -> {
            productDetailSubscription.unsubscribe();
            productDetailErrorSubscription.unsubscribe();
            final DataProductDetail productDetail = productDetailObject.getData();
            if (productDetail == null || productDetail.specs == null) {
                setLoading(false);
            } else { // proceed to item details prep
                LinkedHashMap<String, String> specsMap = productDetail.getSpecMap();
                String usage = specsMap.get("AHRI - Usage");
                if (usage != null && usage.equals("Packaged")) {
                    searchAhriMatches(productDetail, usage);
                } else {
                    String unitType = specsMap.get("Equipment Type");
                    if (unitType != null) {
                        searchAhriMatches(productDetail, specsMap.get("Equipment Type"));
                    } else {
                        setLoading(false);
                        Toast.makeText(context, "Not an outdoor unit", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        setLoading(true);
        productDetailsController.requestProductDetails(productData.getProductId());
    }

    public void initTypeaheadSubscription() {
        // Keeps a subscription to typeaheadSubject with a handler that does nothing.
        typeaheadSubscription = typeaheadSubject.subscribe((object) -> {});
    }

    @Override
    protected int getToolbarId() {
        return Ids.toolbar;
    }

    @Override
    public void onResultsReady(Object result) { // opens the picked suggestion for the current search mode
        // Each mode casts result to its own type, so the object must match the current searchMode;
        // e.g. in "searchBom" a TypeaheadData is copied into PartsData before the parts list is
        // requested.
        if (searchMode.equals("searchProducts")) {
            DataProductSearch productData = (DataProductSearch) result;
            openProductDetail(productData);
            super.saveSearchHistory(productData.getDisplayId());
        } else if (searchMode.equals("searchBom")) {
            TypeaheadData productData = (TypeaheadData) result;
            super.saveSearchHistory(productData.modelNum);
            PartsData partsData = new PartsData();
            partsData.brand = productData.brand;
            partsData.modelDescription = productData.modelDescription;
            partsData.modelNum = productData.modelNum;
            PartsListController partsListController = ServiceLocator.get(PartsListController.class);
            partsListController.resetSubjects();
            partsListController.requestPartList(partsData.modelNum);
            openPartsDetail(partsData);
        } else if (searchMode.equals("searchDocs")) {
            DataTypeaheadDocs productData = (DataTypeaheadDocs) result;
            // The family name is both the history entry and the document model number; the
            // manufacturer becomes the description.
            super.saveSearchHistory(productData.getFamilyName());
            DataSearchDocs docs = new DataSearchDocs();
            docs.setModelNum(productData.getFamilyName());
            docs.setModelDescription(productData.getManufacturer());
            ProductDetailsController pdController = ServiceLocator.get(ProductDetailsController.class);
            pdController.requestProductDocuments(docs.getModelNum());
            openDocumentDetail(docs);
        } else if (searchMode.equals("searchOutdoorModel")) {
            final DataProductSearch productData = (DataProductSearch) result;
            lookupOutdoorUnit(productData);
            super.saveSearchHistory(productData.getDisplayId());
        } else if (searchMode.equals("searchSuperseded")) {
            SupersededSearch.Item productData = (SupersededSearch.Item) result;
            super.saveSearchHistory(productData.modelNum);
            PartsListController partsListController = ServiceLocator.get(PartsListController.class);
            partsListController.requestSupersedesHistory(productData.modelNum);
            Intent intent = new Intent(context, ProductDetailsFragmentActivity.class);
            // The intent is started from the application context, which Android requires
            // FLAG_ACTIVITY_NEW_TASK for.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("currentFragment", "productDetailsSupersedes");
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the composite cancels a running voice session's timer and listen stream.
        compositeSubscription.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // fromDeeplink stays true only until the first pause after a deep-link launch.
        fromDeeplink = false;
        unsubscribeAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as on a cancelled request, does nothing; code 1 is the camera, 2
        // the microphone.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            if (requestCode == 1) {
                launchBarcodeScanner();
            } else if (requestCode == 2) {
                startVoiceRecognition();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, including the return from ScannerActivity.
        scannerLaunched = false;
        // Paired with unsubscribeAll in onPause; resubscribing on every resume restores the
        // handlers dropped there or by a single-hit product navigation.
        subscribeToSearchResults();
        Analytics.trackScreen(getSearchTitle());
    }

}
