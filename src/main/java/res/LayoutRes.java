/*
 * A second alias class for layout ids, separate from LayoutIds. Its field names mix snake_case and
 * camelCase, and each is set from R.layout.
 */
package res;

import com.selveno.presentation.R;

/**
 * Layout resource ids, each an alias of the entry of the same name in R.
 */
public final class LayoutRes {

    public static final int activity_upgrade = R.layout.activity_upgrade;
    public static final int buttonsForm = R.layout.buttons_form;
    public static final int checkRow = R.layout.check_row;
    public static final int claimTabHeader = R.layout.claim_tab_header;
    /**
     * dialogSubmitResponse and submitResponseRow name dialog_submit_response and
     * submit_response_row.
     */
    public static final int dialogSubmitResponse = R.layout.dialog_submit_response;
    public static final int empty_linear = R.layout.empty_linear;
    public static final int fragment_ahri_search_system_step1 = R.layout.fragment_ahri_search_system_step1;
    /**
     * fragmentClaimsSetting and fragmentClaimsTab map to fragment_claims_setting and
     * fragment_claims_tab.
     */
    public static final int fragmentClaimsSetting = R.layout.fragment_claims_setting;
    public static final int fragmentClaimsTab = R.layout.fragment_claims_tab;
    public static final int fragmentDailyGiveawayProfile = R.layout.fragment_daily_giveaway_profile;
    public static final int guideline_form = R.layout.guideline_form;
    public static final int imageButton = R.layout.image_button;
    public static final int imageCard = R.layout.image_card;
    /**
     * input_form and inputForm are different layouts: R.layout.input_form and R.layout.inputform,
     * the latter without an underscore.
     */
    public static final int input_form = R.layout.input_form;
    public static final int inputForm = R.layout.inputform;
    public static final int label = R.layout.label;
    /**
     * listScreen maps to listscreen, which also has no underscore.
     */
    public static final int listScreen = R.layout.listscreen;
    public static final int productFilters = R.layout.product_filters;
    public static final int profileHeader = R.layout.profile_header;
    public static final int quad_text = R.layout.quad_text;
    public static final int radioOption = R.layout.radio_option;
    /**
     * radioOption2 points at its own resource, radio_option2, separate from radio_option.
     */
    public static final int radioOption2 = R.layout.radio_option2;
    public static final int scrollForm = R.layout.scroll_form;
    public static final int scrollList = R.layout.scroll_list;
    public static final int searchBar = R.layout.search_bar;
    public static final int submitResponseRow = R.layout.submit_response_row;
    public static final int tabPager = R.layout.tab_pager;
    /**
     * The four tutorial fields map to tutorial_save, tutorial_submit, tutorial_tabs and
     * tutorial_transfer.
     */
    public static final int tutorialSave = R.layout.tutorial_save;
    public static final int tutorialSubmit = R.layout.tutorial_submit;
    public static final int tutorialTabs = R.layout.tutorial_tabs;
    public static final int tutorialTransfer = R.layout.tutorial_transfer;
}
