/*
 * Collects Android resource ids from the app's generated R class into public static int fields.
 * The first part is a lettered grid of view ids, declared as blank finals and each assigned once
 * in the static block. The second part is initialised in each declaration and mixes whole-layout
 * ids from R.layout with view ids from R.id in one flat list. Field names do not reliably show
 * which kind a field holds, so the right-hand side is the only guide. The class keeps no state
 * beyond these constants.
 */
package app.resources;

import com.selveno.presentation.R;

/**
 * Declares only static fields, so an instance carries no data.
 */
public final class ViewIds {

    /**
     * Each uppercase letter has a bare id plus numbered siblings. A through J run from 0 to 2, so
     * viewA, viewA0, viewA1 and viewA2 are four separate R.id entries.
     */
    public static final int viewA;

    public static final int viewA0;

    public static final int viewA1;

    public static final int viewA2;

    public static final int viewB;

    public static final int viewB0;

    public static final int viewB1;

    public static final int viewB2;

    public static final int viewC;

    public static final int viewC0;

    public static final int viewC1;

    public static final int viewC2;

    public static final int viewD;

    public static final int viewD0;

    public static final int viewD1;

    public static final int viewD2;

    public static final int viewE;

    public static final int viewE0;

    public static final int viewE1;

    public static final int viewE2;

    public static final int viewF;

    public static final int viewF0;

    public static final int viewF1;

    public static final int viewF2;

    public static final int viewG;

    public static final int viewG0;

    public static final int viewG1;

    public static final int viewG2;

    public static final int viewH;

    public static final int viewH0;

    public static final int viewH1;

    public static final int viewH2;

    public static final int viewI;

    public static final int viewI0;

    public static final int viewI1;

    public static final int viewI2;

    public static final int viewJ;

    public static final int viewJ0;

    public static final int viewJ1;

    public static final int viewJ2;

    public static final int viewK;

    public static final int viewK0;

    public static final int viewK1;

    /**
     * From K through Z the numbering stops at 1, so viewK2 through viewZ2 do not exist. Only A to
     * J and the lowercase letters have a suffix 2.
     */
    public static final int viewL;

    public static final int viewL0;

    public static final int viewL1;

    public static final int viewM;

    public static final int viewM0;

    public static final int viewM1;

    public static final int viewN;

    public static final int viewN0;

    public static final int viewN1;

    public static final int viewO;

    public static final int viewO0;

    public static final int viewO1;

    public static final int viewP;

    public static final int viewP0;

    public static final int viewP1;

    public static final int viewQ;

    public static final int viewQ0;

    public static final int viewQ1;

    public static final int viewR;

    public static final int viewR0;

    public static final int viewR1;

    public static final int viewS;

    public static final int viewS0;

    public static final int viewS1;

    public static final int viewT;

    public static final int viewT0;

    public static final int viewT1;

    public static final int viewU;

    public static final int viewU0;

    public static final int viewU1;

    public static final int viewV;

    public static final int viewV0;

    public static final int viewV1;

    public static final int viewW;

    public static final int viewW0;

    public static final int viewW1;

    public static final int viewX;

    public static final int viewX0;

    public static final int viewX1;

    public static final int viewY;

    public static final int viewY0;

    public static final int viewY1;

    public static final int viewZ;

    public static final int viewZ0;

    public static final int viewZ1;

    /**
     * The lowercase set maps each viewLower field to the R.id name with the lowercase letter; for
     * example, viewLowerQ1 reads R.id.viewq1. R.id.viewA and R.id.viewa are therefore separate
     * names. Every lowercase letter has suffixes 0 to 2.
     */
    public static final int viewLowerA;

    public static final int viewLowerA0;

    public static final int viewLowerA1;

    public static final int viewLowerA2;

    public static final int viewLowerB;

    public static final int viewLowerB0;

    public static final int viewLowerB1;

    public static final int viewLowerB2;

    public static final int viewLowerC;

    public static final int viewLowerC0;

    public static final int viewLowerC1;

    public static final int viewLowerC2;

    public static final int viewLowerD;

    public static final int viewLowerD0;

    public static final int viewLowerD1;

    public static final int viewLowerD2;

    public static final int viewLowerE;

    public static final int viewLowerE0;

    public static final int viewLowerE1;

    public static final int viewLowerE2;

    public static final int viewLowerF;

    public static final int viewLowerF0;

    public static final int viewLowerF1;

    public static final int viewLowerF2;

    public static final int viewLowerG;

    public static final int viewLowerG0;

    public static final int viewLowerG1;

    public static final int viewLowerG2;

    public static final int viewLowerH;

    public static final int viewLowerH0;

    public static final int viewLowerH1;

    public static final int viewLowerH2;

    public static final int viewLowerI;

    public static final int viewLowerI0;

    public static final int viewLowerI1;

    public static final int viewLowerI2;

    public static final int viewLowerJ;

    public static final int viewLowerJ0;

    public static final int viewLowerJ1;

    public static final int viewLowerJ2;

    public static final int viewLowerK;

    public static final int viewLowerK0;

    public static final int viewLowerK1;

    public static final int viewLowerK2;

    public static final int viewLowerL;

    public static final int viewLowerL0;

    public static final int viewLowerL1;

    public static final int viewLowerL2;

    public static final int viewLowerM;

    public static final int viewLowerM0;

    public static final int viewLowerM1;

    public static final int viewLowerM2;

    public static final int viewLowerN;

    public static final int viewLowerN0;

    public static final int viewLowerN1;

    public static final int viewLowerN2;

    public static final int viewLowerO;

    public static final int viewLowerO0;

    public static final int viewLowerO1;

    public static final int viewLowerO2;

    public static final int viewLowerP;

    public static final int viewLowerP0;

    public static final int viewLowerP1;

    public static final int viewLowerP2;

    public static final int viewLowerQ;

    public static final int viewLowerQ0;

    public static final int viewLowerQ1;

    public static final int viewLowerQ2;

    public static final int viewLowerR;

    public static final int viewLowerR0;

    public static final int viewLowerR1;

    public static final int viewLowerR2;

    public static final int viewLowerS;

    public static final int viewLowerS0;

    public static final int viewLowerS1;

    public static final int viewLowerS2;

    public static final int viewLowerT;

    public static final int viewLowerT0;

    public static final int viewLowerT1;

    public static final int viewLowerT2;

    public static final int viewLowerU;

    public static final int viewLowerU0;

    public static final int viewLowerU1;

    public static final int viewLowerU2;

    public static final int viewLowerV;

    public static final int viewLowerV0;

    public static final int viewLowerV1;

    public static final int viewLowerV2;

    public static final int viewLowerW;

    public static final int viewLowerW0;

    public static final int viewLowerW1;

    public static final int viewLowerW2;

    public static final int viewLowerX;

    public static final int viewLowerX0;

    public static final int viewLowerX1;

    public static final int viewLowerX2;

    public static final int viewLowerY;

    public static final int viewLowerY0;

    public static final int viewLowerY1;

    public static final int viewLowerY2;

    public static final int viewLowerZ;

    public static final int viewLowerZ0;

    public static final int viewLowerZ1;

    public static final int viewLowerZ2;

    static {
        // This block is where the blank finals above get their values. Java requires each one to
        // be assigned exactly once here, so a new field declared above needs a matching line, and
        // a missing or duplicate line fails compilation. The count is 10 letters times 4, plus 16
        // times 3, plus 26 times 4, which gives 192 lines. Because these fields are set here
        // rather than in their declarations, they are not constant expressions and cannot serve as
        // switch case labels.
        viewA = R.id.viewA;
        viewA0 = R.id.viewA0;
        viewA1 = R.id.viewA1;
        viewA2 = R.id.viewA2;
        viewB = R.id.viewB;
        viewB0 = R.id.viewB0;
        viewB1 = R.id.viewB1;
        viewB2 = R.id.viewB2;
        viewC = R.id.viewC;
        viewC0 = R.id.viewC0;
        viewC1 = R.id.viewC1;
        viewC2 = R.id.viewC2;
        viewD = R.id.viewD;
        viewD0 = R.id.viewD0;
        viewD1 = R.id.viewD1;
        viewD2 = R.id.viewD2;
        viewE = R.id.viewE;
        viewE0 = R.id.viewE0;
        viewE1 = R.id.viewE1;
        viewE2 = R.id.viewE2;
        viewF = R.id.viewF;
        viewF0 = R.id.viewF0;
        viewF1 = R.id.viewF1;
        viewF2 = R.id.viewF2;
        viewG = R.id.viewG;
        viewG0 = R.id.viewG0;
        viewG1 = R.id.viewG1;
        viewG2 = R.id.viewG2;
        viewH = R.id.viewH;
        viewH0 = R.id.viewH0;
        viewH1 = R.id.viewH1;
        viewH2 = R.id.viewH2;
        viewI = R.id.viewI;
        viewI0 = R.id.viewI0;
        viewI1 = R.id.viewI1;
        viewI2 = R.id.viewI2;
        viewJ = R.id.viewJ;
        viewJ0 = R.id.viewJ0;
        viewJ1 = R.id.viewJ1;
        viewJ2 = R.id.viewJ2;
        viewK = R.id.viewK;
        viewK0 = R.id.viewK0;
        viewK1 = R.id.viewK1;
        viewL = R.id.viewL;
        viewL0 = R.id.viewL0;
        viewL1 = R.id.viewL1;
        viewM = R.id.viewM;
        viewM0 = R.id.viewM0;
        viewM1 = R.id.viewM1;
        viewN = R.id.viewN;
        viewN0 = R.id.viewN0;
        viewN1 = R.id.viewN1;
        viewO = R.id.viewO;
        viewO0 = R.id.viewO0;
        viewO1 = R.id.viewO1;
        viewP = R.id.viewP;
        viewP0 = R.id.viewP0;
        viewP1 = R.id.viewP1;
        viewQ = R.id.viewQ;
        viewQ0 = R.id.viewQ0;
        viewQ1 = R.id.viewQ1;
        viewR = R.id.viewR;
        viewR0 = R.id.viewR0;
        viewR1 = R.id.viewR1;
        viewS = R.id.viewS;
        viewS0 = R.id.viewS0;
        viewS1 = R.id.viewS1;
        viewT = R.id.viewT;
        viewT0 = R.id.viewT0;
        viewT1 = R.id.viewT1;
        viewU = R.id.viewU;
        viewU0 = R.id.viewU0;
        viewU1 = R.id.viewU1;
        viewV = R.id.viewV;
        viewV0 = R.id.viewV0;
        viewV1 = R.id.viewV1;
        viewW = R.id.viewW;
        viewW0 = R.id.viewW0;
        viewW1 = R.id.viewW1;
        viewX = R.id.viewX;
        viewX0 = R.id.viewX0;
        viewX1 = R.id.viewX1;
        viewY = R.id.viewY;
        viewY0 = R.id.viewY0;
        viewY1 = R.id.viewY1;
        viewZ = R.id.viewZ;
        viewZ0 = R.id.viewZ0;
        viewZ1 = R.id.viewZ1;
        viewLowerA = R.id.viewa;
        viewLowerA0 = R.id.viewa0;
        viewLowerA1 = R.id.viewa1;
        viewLowerA2 = R.id.viewa2;
        viewLowerB = R.id.viewb;
        viewLowerB0 = R.id.viewb0;
        viewLowerB1 = R.id.viewb1;
        viewLowerB2 = R.id.viewb2;
        viewLowerC = R.id.viewc;
        viewLowerC0 = R.id.viewc0;
        viewLowerC1 = R.id.viewc1;
        viewLowerC2 = R.id.viewc2;
        viewLowerD = R.id.viewd;
        viewLowerD0 = R.id.viewd0;
        viewLowerD1 = R.id.viewd1;
        viewLowerD2 = R.id.viewd2;
        viewLowerE = R.id.viewe;
        viewLowerE0 = R.id.viewe0;
        viewLowerE1 = R.id.viewe1;
        viewLowerE2 = R.id.viewe2;
        viewLowerF = R.id.viewf;
        viewLowerF0 = R.id.viewf0;
        viewLowerF1 = R.id.viewf1;
        viewLowerF2 = R.id.viewf2;
        viewLowerG = R.id.viewg;
        viewLowerG0 = R.id.viewg0;
        viewLowerG1 = R.id.viewg1;
        viewLowerG2 = R.id.viewg2;
        viewLowerH = R.id.viewh;
        viewLowerH0 = R.id.viewh0;
        viewLowerH1 = R.id.viewh1;
        viewLowerH2 = R.id.viewh2;
        viewLowerI = R.id.viewi;
        viewLowerI0 = R.id.viewi0;
        viewLowerI1 = R.id.viewi1;
        viewLowerI2 = R.id.viewi2;
        viewLowerJ = R.id.viewj;
        viewLowerJ0 = R.id.viewj0;
        viewLowerJ1 = R.id.viewj1;
        viewLowerJ2 = R.id.viewj2;
        viewLowerK = R.id.viewk;
        viewLowerK0 = R.id.viewk0;
        viewLowerK1 = R.id.viewk1;
        viewLowerK2 = R.id.viewk2;
        viewLowerL = R.id.viewl;
        viewLowerL0 = R.id.viewl0;
        viewLowerL1 = R.id.viewl1;
        viewLowerL2 = R.id.viewl2;
        viewLowerM = R.id.viewm;
        viewLowerM0 = R.id.viewm0;
        viewLowerM1 = R.id.viewm1;
        viewLowerM2 = R.id.viewm2;
        viewLowerN = R.id.viewn;
        viewLowerN0 = R.id.viewn0;
        viewLowerN1 = R.id.viewn1;
        viewLowerN2 = R.id.viewn2;
        viewLowerO = R.id.viewo;
        viewLowerO0 = R.id.viewo0;
        viewLowerO1 = R.id.viewo1;
        viewLowerO2 = R.id.viewo2;
        viewLowerP = R.id.viewp;
        viewLowerP0 = R.id.viewp0;
        viewLowerP1 = R.id.viewp1;
        viewLowerP2 = R.id.viewp2;
        viewLowerQ = R.id.viewq;
        viewLowerQ0 = R.id.viewq0;
        viewLowerQ1 = R.id.viewq1;
        viewLowerQ2 = R.id.viewq2;
        viewLowerR = R.id.viewr;
        viewLowerR0 = R.id.viewr0;
        viewLowerR1 = R.id.viewr1;
        viewLowerR2 = R.id.viewr2;
        viewLowerS = R.id.views;
        viewLowerS0 = R.id.views0;
        viewLowerS1 = R.id.views1;
        viewLowerS2 = R.id.views2;
        viewLowerT = R.id.viewt;
        viewLowerT0 = R.id.viewt0;
        viewLowerT1 = R.id.viewt1;
        viewLowerT2 = R.id.viewt2;
        viewLowerU = R.id.viewu;
        viewLowerU0 = R.id.viewu0;
        viewLowerU1 = R.id.viewu1;
        viewLowerU2 = R.id.viewu2;
        viewLowerV = R.id.viewv;
        viewLowerV0 = R.id.viewv0;
        viewLowerV1 = R.id.viewv1;
        viewLowerV2 = R.id.viewv2;
        viewLowerW = R.id.vieww;
        viewLowerW0 = R.id.vieww0;
        viewLowerW1 = R.id.vieww1;
        viewLowerW2 = R.id.vieww2;
        viewLowerX = R.id.viewx;
        viewLowerX0 = R.id.viewx0;
        viewLowerX1 = R.id.viewx1;
        viewLowerX2 = R.id.viewx2;
        viewLowerY = R.id.viewy;
        viewLowerY0 = R.id.viewy0;
        viewLowerY1 = R.id.viewy1;
        viewLowerY2 = R.id.viewy2;
        viewLowerZ = R.id.viewz;
        viewLowerZ0 = R.id.viewz0;
        viewLowerZ1 = R.id.viewz1;
        viewLowerZ2 = R.id.viewz2;
    }

    /**
     * From here on, each of the remaining 230 fields is initialised in its own declaration, so
     * adding one needs no static block line. R.layout and R.id values sit side by side, and both
     * snake_case and camelCase names are used regardless of kind.
     */
    public static final int activity_onboard = R.layout.activity_onboard;
    public static final int activity_scanner = R.layout.activity_scanner;
    /**
     * activitySearch through activitySupersedes are layout ids, like activity_onboard and
     * activity_scanner above them.
     */
    public static final int activitySearch = R.layout.activity_search;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activitySupersedes = R.layout.activity_supersedes;
    public static final int addNotificationDialog = R.layout.add_notification_dialog;
    public static final int ahri_matchup_row = R.layout.ahri_matchup_row;
    public static final int branch_header_row = R.layout.branch_header_row;
    /**
     * branchList is a view id from R.id, placed among layout entries.
     */
    public static final int branchList = R.id.branchList;
    /**
     * The btn, card and check-row fields all read R.id, while category_row, claimGeneralTab and
     * custom_tab among them are layouts.
     */
    public static final int btnCancelDalratro = R.id.btnCancelDalratro;
    public static final int btnDialogNegative = R.id.btnDialogNegative;
    public static final int btnDialogPositive = R.id.btnDialogPositive;
    public static final int btnViewDalratroOrder = R.id.btnViewDalratroOrder;
    public static final int btnViewExpressOrder = R.id.btnViewExpressOrder;
    public static final int cardIcon = R.id.cardIcon;
    public static final int cardLabel = R.id.cardLabel;
    public static final int cardValue = R.id.cardValue;
    public static final int category_row = R.layout.category_row;
    public static final int checkRowCheckBox = R.id.checkRowCheckBox;
    public static final int checkRowDescription = R.id.checkRowDescription;
    public static final int checkRowGuideline = R.id.checkRowGuideline;
    public static final int claimGeneralTab = R.layout.claim_general_tab;
    /**
     * Despite its name, closeLayout reads R.id, not R.layout.
     */
    public static final int closeLayout = R.id.closeLayout;
    public static final int custom_tab = R.layout.custom_tab;
    public static final int D0 = R.layout.d0;
    public static final int daily_giveaway_congratulations_popup = R.layout.daily_giveaway_congratulations_popup;
    /**
     * From here to the vehicle location edit texts, every dalratro field reads R.id. The set
     * covers a card group container, four header views, an options container, the status card
     * views, and the vehicle location buttons and fields. The dalratro_status colours in ColorIds
     * are separate R.color entries.
     */
    public static final int dalratro_card_group_container = R.id.dalratro_card_group_container;
    public static final int dalratro_header_check_in_button = R.id.dalratro_header_check_in_button;
    public static final int dalratro_header_faq_button = R.id.dalratro_header_faq_button;
    public static final int dalratro_header_image = R.id.dalratro_header_image;
    public static final int dalratro_header_title = R.id.dalratro_header_title;
    public static final int dalratro_options_orders_container = R.id.dalratro_options_orders_container;
    public static final int dalratro_status_card_title = R.id.dalratro_status_card_title;
    public static final int dalratro_status_check_in_time = R.id.dalratro_status_check_in_time;
    public static final int dalratro_status_depart_left_image = R.id.dalratro_status_depart_left_image;
    public static final int dalratro_status_depart_right_image = R.id.dalratro_status_depart_right_image;
    public static final int dalratro_status_depart_text = R.id.dalratro_status_depart_text;
    public static final int dalratro_status_inactivity_button = R.id.dalratro_status_inactivity_button;
    public static final int dalratro_status_items_container = R.id.dalratro_status_items_container;
    public static final int dalratro_status_options_button = R.id.dalratro_status_options_button;
    public static final int dalratro_status_order_ready_divider = R.id.dalratro_status_order_ready_divider;
    public static final int dalratro_status_order_ready_items_container = R.id.dalratro_status_order_ready_items_container;
    public static final int dalratro_status_order_ready_message = R.id.dalratro_status_order_ready_message;
    public static final int dalratro_status_order_ready_qr_code = R.id.dalratro_status_order_ready_qr_code;
    public static final int dalratro_status_pay_button = R.id.dalratro_status_pay_button;
    public static final int dalratro_status_payment_unavailable_text = R.id.dalratro_status_payment_unavailable_text;
    public static final int dalratro_status_progression_divider = R.id.dalratro_status_progression_divider;
    public static final int dalratro_status_queue_left_image = R.id.dalratro_status_queue_left_image;
    public static final int dalratro_status_queue_right_image = R.id.dalratro_status_queue_right_image;
    public static final int dalratro_status_queue_text = R.id.dalratro_status_queue_text;
    public static final int dalratro_vehicle_location_button = R.id.dalratro_vehicle_location_button;
    public static final int dalratro_vehicle_location_cancel_button = R.id.dalratro_vehicle_location_cancel_button;
    public static final int dalratro_vehicle_location_update_button = R.id.dalratro_vehicle_location_update_button;
    public static final int dalratro_vehicle_location_vehicle_location_edit_text = R.id.dalratro_vehicle_location_vehicle_location_edit_text;
    public static final int dalratro_vehicle_location_vehicle_type_edit_text = R.id.dalratro_vehicle_location_vehicle_type_edit_text;
    /**
     * date_field_form and dateFieldForm read two different layouts, date_field_form and
     * datefieldform, so the two fields are not interchangeable.
     */
    public static final int date_field_form = R.layout.date_field_form;
    public static final int dateFieldForm = R.layout.datefieldform;
    public static final int dateTimePickerLayout = R.layout.date_time_picker_layout;
    public static final int debugFragment = R.layout.debug_fragment;
    /**
     * descriptionText and the detail fields are view ids, but detailRow and detailsPage between
     * them read R.layout.
     */
    public static final int descriptionText = R.id.descriptionText;
    public static final int detailAddress = R.id.detailAddress;
    public static final int detailEmail = R.id.detailEmail;
    public static final int detailName = R.id.detailName;
    public static final int detailNote = R.id.detailNote;
    public static final int detailPhone = R.id.detailPhone;
    public static final int detailPhoneLabel = R.id.detailPhoneLabel;
    public static final int detailRow = R.layout.detail_row;
    public static final int detailsPage = R.layout.details_page;
    public static final int detailTitle = R.id.detailTitle;
    /**
     * DIALOG holds the layout id dialog, and dialog_daily_giveaway and dialogInfo after it are
     * also layouts.
     */
    public static final int DIALOG = R.layout.dialog;
    public static final int dialog_daily_giveaway = R.layout.dialog_daily_giveaway;
    public static final int dialogInfo = R.layout.dialog_info;
    public static final int docs_list_header = R.layout.docs_list_header;
    public static final int document_row = R.layout.document_row;
    /**
     * As with the date forms, edit_text_form and editTextForm point at two distinct layouts,
     * edit_text_form and edittextform.
     */
    public static final int edit_text_form = R.layout.edit_text_form;
    public static final int editTextForm = R.layout.edittextform;
    public static final int emptyOrdersLayout = R.layout.empty_orders_layout;
    public static final int entitlementResultsLayout = R.layout.entitlement_results_layout;
    public static final int entitlementSearch = R.layout.entitlement_search;
    public static final int equipment_filter_dialog = R.layout.equipment_filter_dialog;
    /**
     * error_text is a view id, and the express order entries after it are layouts.
     */
    public static final int error_text = R.id.error_text;
    public static final int express_order_row = R.layout.express_order_row;
    public static final int expressOrderItem = R.layout.express_order_item;
    public static final int filterLayout = R.layout.filter_layout;
    public static final int filterRow = R.layout.filter_row;
    /**
     * firstPanel is a view id; secondPanel, also an R.id, sits further down among the s entries.
     */
    public static final int firstPanel = R.id.firstPanel;
    public static final int footerLayout = R.layout.footer_layout;
    /**
     * Every form field from formCancelButton to formTopLeft is an R.id view id, including the ones
     * named Layout or Guideline.
     */
    public static final int formCancelButton = R.id.formCancelButton;
    public static final int formContent = R.id.formContent;
    public static final int formGuideline = R.id.formGuideline;
    public static final int formHeader = R.id.formHeader;
    public static final int formLeftBody = R.id.formLeftBody;
    public static final int formLeftBodyLayout = R.id.formLeftBodyLayout;
    public static final int formLeftHeader = R.id.formLeftHeader;
    public static final int formRightBody = R.id.formRightBody;
    public static final int formRightBodyLayout = R.id.formRightBodyLayout;
    public static final int formRightHeader = R.id.formRightHeader;
    public static final int formSubtitle = R.id.formSubtitle;
    public static final int formSummary = R.id.formSummary;
    public static final int formTitle = R.id.formTitle;
    public static final int formTopLeft = R.id.formTopLeft;
    /**
     * The fragment-prefixed fields in both naming styles are layouts, except
     * fragment_product_availability and fragmentContainer, which read R.id.
     */
    public static final int fragment_banner = R.layout.fragment_banner;
    public static final int fragment_billboard = R.layout.fragment_billboard;
    public static final int fragment_branch_details = R.layout.fragment_branch_details;
    public static final int fragment_branch_map_view = R.layout.fragment_branch_map_view;
    public static final int fragment_branch_tabs = R.layout.fragment_branch_tabs;
    public static final int fragment_claim_tab_customer = R.layout.fragment_claim_tab_customer;
    public static final int fragment_claim_tab_parts = R.layout.fragment_claim_tab_parts;
    public static final int fragment_claim_tab_repair = R.layout.fragment_claim_tab_repair;
    public static final int fragment_daily_giveaway_coming_soon = R.layout.fragment_daily_giveaway_coming_soon;
    public static final int fragment_daily_giveaway_prize = R.layout.fragment_daily_giveaway_prize;
    public static final int fragment_daily_giveaway_statistic = R.layout.fragment_daily_giveaway_statistic;
    public static final int fragment_document_viewing = R.layout.fragment_document_viewing;
    public static final int fragment_express_order_notification_settings = R.layout.fragment_express_order_notification_settings;
    public static final int fragment_express_order_review = R.layout.fragment_express_order_review;
    public static final int fragment_feedback = R.layout.fragment_feedback;
    public static final int fragment_filter_ahri = R.layout.fragment_filter_ahri;
    public static final int fragment_notification = R.layout.fragment_notification;
    public static final int fragment_onboarding_page = R.layout.fragment_onboarding_page;
    public static final int fragment_parts_list = R.layout.fragment_parts_list;
    /**
     * Unlike its neighbours, this field holds a view id from R.id rather than a layout id.
     */
    public static final int fragment_product_availability = R.id.fragment_product_availability;
    public static final int fragment_product_details = R.layout.fragment_product_details;
    public static final int fragment_product_details_docs = R.layout.fragment_product_details_docs;
    public static final int fragment_pt_calculator = R.layout.fragment_pt_calculator;
    public static final int fragment_pt_calculator_refrigerant_details = R.layout.fragment_pt_calculator_refrigerant_details;
    public static final int fragment_supersedes = R.layout.fragment_supersedes;
    public static final int fragment_truck_list_usage_request = R.layout.fragment_truck_list_usage_request;
    public static final int fragment_truck_list_warehouse = R.layout.fragment_truck_list_warehouse;
    public static final int fragment_view_claims = R.layout.fragment_view_claims;
    public static final int fragment_warranty_service_section_detail = R.layout.fragment_warranty_service_section_detail;
    public static final int fragment_web_view = R.layout.fragment_web_view;
    public static final int fragment_where_used = R.layout.fragment_where_used;
    public static final int fragment_where_used_detail = R.layout.fragment_where_used_detail;
    public static final int fragmentAhriResults = R.layout.fragment_ahri_results;
    /**
     * fragmentContainer is a view id among fragment layouts.
     */
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int fragmentDailyGiveawayPrizes = R.layout.fragment_daily_giveaway_prizes;
    public static final int fragmentGenericPage = R.layout.fragment_generic_page;
    public static final int fragmentProductDetailsSpecs = R.layout.fragment_product_details_specs;
    public static final int fragmentProductsAssociated = R.layout.fragment_products_associated;
    public static final int fragmentScanConfirmation = R.layout.fragment_scan_confirmation;
    public static final int fragmentScanList = R.layout.fragment_scan_list;
    /**
     * groupLayout and headerLayout are layouts, while header_text and headerText are two different
     * R.id names.
     */
    public static final int groupLayout = R.layout.group_layout;
    public static final int header_text = R.id.header_text;
    public static final int headerLayout = R.layout.header_layout;
    public static final int headerText = R.id.headerText;
    public static final int history_list_item = R.layout.history_list_item;
    public static final int image_popup = R.layout.image_popup;
    /**
     * imagesLayout is a view id despite its Layout suffix, and indicatorRow and inputText after it
     * are layouts.
     */
    public static final int imagesLayout = R.id.imagesLayout;
    public static final int indicatorRow = R.layout.indicator_row;
    public static final int inputText = R.layout.input_text;
    public static final int item_claim_part = R.layout.item_claim_part;
    public static final int item_count_row = R.layout.item_count_row;
    public static final int item_expandable_row = R.layout.item_expandable_row;
    public static final int item_filter_spinner = R.layout.item_filter_spinner;
    public static final int itemLayout = R.layout.item_layout;
    public static final int itemRow = R.layout.item_row;
    public static final int itemStockIncluded = R.layout.item_stock_included;
    public static final int itemStockOption = R.layout.item_stock_option;
    /**
     * leaderRow and leaderRowCompact are separate layouts, while listHeader and listRecyclerView
     * after them are view ids.
     */
    public static final int leaderRow = R.layout.leader_row;
    public static final int leaderRowCompact = R.layout.leader_row_compact;
    public static final int listHeader = R.id.listHeader;
    public static final int listRecyclerView = R.id.listRecyclerView;
    public static final int messageLayout = R.layout.message_layout;
    public static final int multiSelectionItem = R.layout.multi_selection_item;
    public static final int nearestBranchCard = R.layout.nearest_branch_card;
    public static final int no_active_branch_dialog = R.layout.no_active_branch_dialog;
    public static final int no_location_services_dialog = R.layout.no_location_services_dialog;
    public static final int notificationCard = R.layout.notification_card;
    /**
     * order_identifier_text_view and overlayFrame are view ids. Among the entries that follow,
     * popupImage and productImage are also view ids, and the rest are layouts.
     */
    public static final int order_identifier_text_view = R.id.order_identifier_text_view;
    public static final int overlayFrame = R.id.overlayFrame;
    public static final int panel_part_search_banner = R.layout.panel_part_search_banner;
    public static final int pastWinnerRow = R.layout.past_winner_row;
    public static final int pendingJobItem = R.layout.pending_job_item;
    public static final int popupImage = R.id.popupImage;
    public static final int product_search_row = R.layout.product_search_row;
    public static final int productImage = R.id.productImage;
    /**
     * All the profile fields are view ids from R.id.
     */
    public static final int profileBody = R.id.profileBody;
    public static final int profileFooter = R.id.profileFooter;
    public static final int profileGuideline = R.id.profileGuideline;
    public static final int profileIcon = R.id.profileIcon;
    public static final int profileTitle = R.id.profileTitle;
    /**
     * pt_calculator_tab and ptCalculatorToggleButton are both layouts; the word Button in the
     * second name does not make it a view id.
     */
    public static final int pt_calculator_tab = R.layout.pt_calculator_tab;
    public static final int ptCalculatorToggleButton = R.layout.pt_calculator_toggle_button;
    /**
     * recycler_view and retry_button are view ids, and return_item_row is a layout.
     */
    public static final int recycler_view = R.id.recycler_view;
    public static final int retry_button = R.id.retry_button;
    public static final int return_item_row = R.layout.return_item_row;
    /**
     * rowCheckBox, rowSubtitle and rowTitle read R.id, while the scan and search rows after them
     * are layouts.
     */
    public static final int rowCheckBox = R.id.rowCheckBox;
    public static final int rowSubtitle = R.id.rowSubtitle;
    public static final int rowTitle = R.id.rowTitle;
    public static final int scan_list_product_row = R.layout.scan_list_product_row;
    public static final int scan_list_scan_row = R.layout.scan_list_scan_row;
    public static final int scan_list_summary_row = R.layout.scan_list_summary_row;
    public static final int scanButtonsRow = R.layout.scan_buttons_row;
    public static final int search_box_row = R.layout.search_box_row;
    public static final int search_more_item = R.layout.search_more_item;
    public static final int search_result_item = R.layout.search_result_item;
    public static final int search_result_row = R.layout.search_result_row;
    public static final int searchEmptyOptions = R.layout.search_empty_options;
    public static final int searchHeader = R.layout.search_header;
    /**
     * secondaryImage and secondPanel are view ids, while the selectable, serial, shopping,
     * special, spec and spinner entries are layouts.
     */
    public static final int secondaryImage = R.id.secondaryImage;
    public static final int secondPanel = R.id.secondPanel;
    public static final int selectable_list_item = R.layout.selectable_list_item;
    public static final int serialNumberTutorial = R.layout.serial_number_tutorial;
    public static final int shopping_list_header_row = R.layout.shopping_list_header_row;
    public static final int shopping_list_item_row = R.layout.shopping_list_item_row;
    public static final int special_instructions_row = R.layout.special_instructions_row;
    public static final int specRowItem = R.layout.spec_row_item;
    public static final int spinner_row = R.layout.spinner_row;
    /**
     * The summary fields are view ids, except summaryListLayout, which is a layout.
     */
    public static final int summaryCount = R.id.summaryCount;
    public static final int summaryDivider = R.id.summaryDivider;
    public static final int summaryLabel = R.id.summaryLabel;
    public static final int summaryListLayout = R.layout.summary_list_layout;
    public static final int summaryStatus = R.id.summaryStatus;
    public static final int summaryTime = R.id.summaryTime;
    public static final int summaryTitle = R.id.summaryTitle;
    public static final int summaryValue = R.id.summaryValue;
    /**
     * supersedes_list_header, supersedesRow and switch_row are layouts.
     */
    public static final int supersedes_list_header = R.layout.supersedes_list_header;
    public static final int supersedesRow = R.layout.supersedes_row;
    public static final int switch_row = R.layout.switch_row;
    public static final int t1 = R.layout.t1;
    /**
     * textsLayout and toolbar read R.id, and the truck entries after them are layouts.
     */
    public static final int textsLayout = R.id.textsLayout;
    public static final int toolbar = R.id.toolbar;
    public static final int truck_job_information_fragment_layout = R.layout.truck_job_information_fragment_layout;
    public static final int truckStockListExportLayout = R.layout.truck_stock_list_export_layout;
    public static final int truckUsageListForPendingJobLayout = R.layout.truck_usage_list_for_pending_job_layout;
    /**
     * tvDialogTitle is the last view id in the list; every field after it reads R.layout.
     */
    public static final int tvDialogTitle = R.id.tvDialogTitle;
    public static final int v2 = R.layout.v2;
    public static final int winnerPopup = R.layout.winner_popup;
    public static final int x0 = R.layout.x0;
    public static final int y0 = R.layout.y0;

}
