/*
 * Holds integer resource ids as static constants in two groups: literal values under letter-based
 * names, and aliases that copy entries of the R.id class imported from com.selveno.presentation.
 * In the literal group, each uppercase letter A to Z has a base field and a Zero field, and each
 * lowercase letter a to z has a base field and a Zero field. The lowercase letters a to o also
 * have a One field. The class holds only fields: no methods and no state that changes.
 */
package app.res.ids;

import com.selveno.presentation.R;

/**
 * Resource id constants.
 */
public final class IdResources
{
	/**
	 * Fields set from an int literal are compile-time constants, so Java copies their values into
	 * any class that reads them. Changing a value here only takes effect there once those classes
	 * are recompiled. No two literal fields in this class share a value, and any code that tells
	 * ids apart with == or a switch depends on that.
	 */
	public static final int resA = 2131298181;

	/**
	 * The Zero fields for A to Z take consecutive values in letter order, from 2131299419 for A up
	 * to 2131299444 for Z, one step per letter.
	 */
	public static final int resAZero = 2131299419;
	public static final int resB = 2131298471;
	public static final int resBZero = 2131299420;
	/**
	 * resC through resJ hold consecutive values, 2131298535 up to 2131298542, with one step per
	 * letter.
	 */
	public static final int resC = 2131298535;
	public static final int resCZero = 2131299421;
	public static final int resD = 2131298536;
	public static final int resDZero = 2131299422;
	public static final int resE = 2131298537;
	public static final int resEZero = 2131299423;
	public static final int resF = 2131298538;
	public static final int resFZero = 2131299424;
	public static final int resG = 2131298539;
	public static final int resGZero = 2131299425;
	public static final int resH = 2131298540;
	public static final int resHZero = 2131299426;
	public static final int resI = 2131298541;
	public static final int resIZero = 2131299427;
	public static final int resJ = 2131298542;
	public static final int resJZero = 2131299428;
	public static final int resK = 2131298643;
	public static final int resKZero = 2131299429;
	public static final int resL = 2131298885;
	public static final int resLZero = 2131299430;
	public static final int resM = 2131298886;
	public static final int resMZero = 2131299431;
	public static final int resN = 2131299108;
	public static final int resNZero = 2131299432;
	/**
	 * resO through resS likewise run one step apart, from 2131299212 to 2131299216.
	 */
	public static final int resO = 2131299212;
	public static final int resOZero = 2131299433;
	public static final int resP = 2131299213;
	public static final int resPZero = 2131299434;
	public static final int resQ = 2131299214;
	public static final int resQZero = 2131299435;
	public static final int resR = 2131299215;
	public static final int resRZero = 2131299436;
	public static final int resS = 2131299216;
	public static final int resSZero = 2131299437;
	/**
	 * resT through resZ run from 2131299381 to 2131299388 but skip 2131299383, so resV is two
	 * steps above resU.
	 */
	public static final int resT = 2131299381;
	public static final int resTZero = 2131299438;
	public static final int resU = 2131299382;
	public static final int resUZero = 2131299439;
	public static final int resV = 2131299384;
	public static final int resVZero = 2131299440;
	public static final int resW = 2131299385;
	public static final int resWZero = 2131299441;
	public static final int resX = 2131299386;
	public static final int resXZero = 2131299442;
	public static final int resY = 2131299387;
	public static final int resYZero = 2131299443;
	public static final int resZ = 2131299388;
	public static final int resZZero = 2131299444;
	/**
	 * The lowercase Zero fields rise in letter order from 2131299389 for a to 2131299418 for z.
	 * The sequence has gaps before d, m and o, so a letter's position does not give its value.
	 */
	public static final int resLowerA = 2131296508;
	public static final int resLowerAZero = 2131299389;
	/**
	 * The lowercase One fields rise from 2131299445 for a to 2131299460 for o, skipping 2131299454
	 * between i and j.
	 */
	public static final int resLowerAOne = 2131299445;
	public static final int resLowerB = 2131296518;
	public static final int resLowerBZero = 2131299390;
	public static final int resLowerBOne = 2131299446;
	public static final int resLowerC = 2131296521;
	public static final int resLowerCZero = 2131299391;
	public static final int resLowerCOne = 2131299447;
	public static final int resLowerD = 2131296528;
	public static final int resLowerDZero = 2131299394;
	public static final int resLowerDOne = 2131299448;
	public static final int resLowerE = 2131296541;
	public static final int resLowerEZero = 2131299395;
	public static final int resLowerEOne = 2131299449;
	public static final int resLowerF = 2131296576;
	public static final int resLowerFZero = 2131299396;
	public static final int resLowerFOne = 2131299450;
	public static final int resLowerG = 2131296606;
	public static final int resLowerGZero = 2131299397;
	public static final int resLowerGOne = 2131299451;
	public static final int resLowerH = 2131296765;
	public static final int resLowerHZero = 2131299398;
	public static final int resLowerHOne = 2131299452;
	public static final int resLowerI = 2131296855;
	public static final int resLowerIZero = 2131299399;
	public static final int resLowerIOne = 2131299453;
	public static final int resLowerJ = 2131297161;
	public static final int resLowerJZero = 2131299400;
	public static final int resLowerJOne = 2131299455;
	/**
	 * resLowerK, resLowerL and resLowerM hold consecutive base values, 2131297254 to 2131297256.
	 */
	public static final int resLowerK = 2131297254;
	public static final int resLowerKZero = 2131299401;
	public static final int resLowerKOne = 2131299456;
	public static final int resLowerL = 2131297255;
	public static final int resLowerLZero = 2131299402;
	public static final int resLowerLOne = 2131299457;
	public static final int resLowerM = 2131297256;
	public static final int resLowerMZero = 2131299404;
	public static final int resLowerMOne = 2131299458;
	public static final int resLowerN = 2131297290;
	public static final int resLowerNZero = 2131299405;
	public static final int resLowerNOne = 2131299459;
	public static final int resLowerO = 2131297325;
	public static final int resLowerOZero = 2131299407;
	public static final int resLowerOOne = 2131299460;
	/**
	 * From p onward, lowercase letters have only a base field and a Zero field, with no One field.
	 */
	public static final int resLowerP = 2131297359;
	public static final int resLowerPZero = 2131299408;
	/**
	 * resLowerQ through resLowerT hold consecutive base values, 2131297367 to 2131297370.
	 */
	public static final int resLowerQ = 2131297367;
	public static final int resLowerQZero = 2131299409;
	public static final int resLowerR = 2131297368;
	public static final int resLowerRZero = 2131299410;
	public static final int resLowerS = 2131297369;
	public static final int resLowerSZero = 2131299411;
	public static final int resLowerT = 2131297370;
	public static final int resLowerTZero = 2131299412;
	public static final int resLowerU = 2131297777;
	public static final int resLowerUZero = 2131299413;
	public static final int resLowerV = 2131297780;
	public static final int resLowerVZero = 2131299414;
	public static final int resLowerW = 2131297826;
	public static final int resLowerWZero = 2131299415;
	public static final int resLowerX = 2131297866;
	public static final int resLowerXZero = 2131299416;
	public static final int resLowerY = 2131297868;
	public static final int resLowerYZero = 2131299417;
	public static final int resLowerZ = 2131297877;
	public static final int resLowerZZero = 2131299418;

	/**
	 * Each alias keeps the exact name of its R.id entry and takes its value from that entry rather
	 * than from a literal, so it tracks the ids in the imported R class. A field whose R.id entry
	 * does not exist makes this file fail to compile.
	 */
	public static final int avatarIcon = R.id.avatarIcon;
	public static final int avatarInitial = R.id.avatarInitial;
	public static final int clearButton = R.id.clearButton;
	public static final int contentLayout = R.id.contentLayout;
	public static final int decrementButton = R.id.decrementButton;
	public static final int descriptionInput = R.id.descriptionInput;
	public static final int detailDivider = R.id.detailDivider;
	public static final int detailGuideline = R.id.detailGuideline;
	/**
	 * detailGuideline and detailGuideline2 are separate R.id entries, not two names for one view.
	 */
	public static final int detailGuideline2 = R.id.detailGuideline2;
	public static final int detailIconLayout = R.id.detailIconLayout;
	public static final int detailLabelText = R.id.detailLabelText;
	public static final int detailSubtitleText = R.id.detailSubtitleText;
	public static final int detailTitleText = R.id.detailTitleText;
	public static final int detailValueText = R.id.detailValueText;
	/**
	 * The snake_case names copy the R.id entry names as they are; renaming the field alone is
	 * fine, but the right-hand side must still name an existing entry.
	 */
	public static final int dialog_message_text = R.id.dialog_message_text;
	public static final int dialog_positive_button = R.id.dialog_positive_button;
	public static final int feedActionButton = R.id.feedActionButton;
	public static final int feedActionLayout = R.id.feedActionLayout;
	public static final int feedAuthorText = R.id.feedAuthorText;
	public static final int feedAvatarImage = R.id.feedAvatarImage;
	public static final int feedBottomLayout = R.id.feedBottomLayout;
	public static final int feedClearIcon = R.id.feedClearIcon;
	public static final int feedCommentText = R.id.feedCommentText;
	public static final int feedCountText = R.id.feedCountText;
	public static final int feedDateText = R.id.feedDateText;
	public static final int feedDetailLayout = R.id.feedDetailLayout;
	public static final int feedDividerText = R.id.feedDividerText;
	public static final int feedEmptyText = R.id.feedEmptyText;
	public static final int feedExtraIcon = R.id.feedExtraIcon;
	public static final int feedExtraIcon2 = R.id.feedExtraIcon2;
	public static final int feedExtraIcon3 = R.id.feedExtraIcon3;
	public static final int feedFooterDivider = R.id.feedFooterDivider;
	public static final int feedFooterLayout = R.id.feedFooterLayout;
	public static final int feedHeaderDivider = R.id.feedHeaderDivider;
	public static final int feedHeaderLayout = R.id.feedHeaderLayout;
	public static final int feedInfoIcon2 = R.id.feedInfoIcon2;
	public static final int feedInputLayout = R.id.feedInputLayout;
	public static final int feedLikesText = R.id.feedLikesText;
	public static final int feedListView = R.id.feedListView;
	public static final int feedMenuIcon = R.id.feedMenuIcon;
	public static final int feedPriceText = R.id.feedPriceText;
	public static final int feedRatingBar = R.id.feedRatingBar;
	public static final int feedRatingCount = R.id.feedRatingCount;
	public static final int feedRatingLabel = R.id.feedRatingLabel;
	public static final int feedReviewList = R.id.feedReviewList;
	public static final int feedScrollView = R.id.feedScrollView;
	public static final int feedSearchInput = R.id.feedSearchInput;
	public static final int feedSecondaryButton = R.id.feedSecondaryButton;
	public static final int feedSecondaryList = R.id.feedSecondaryList;
	public static final int feedShareText = R.id.feedShareText;
	public static final int feedSubtitleText = R.id.feedSubtitleText;
	public static final int feedTagList = R.id.feedTagList;
	public static final int feedTagText = R.id.feedTagText;
	public static final int feedTimeText = R.id.feedTimeText;
	public static final int feedTitleText = R.id.feedTitleText;
	public static final int feedViewsText = R.id.feedViewsText;
	public static final int firstRow = R.id.firstRow;
	public static final int footerText = R.id.footerText;
	/**
	 * fragment_container and fragmentContainer are two distinct R.id entries; they are kept side
	 * by side and cannot be swapped for one another.
	 */
	public static final int fragment_container = R.id.fragment_container;
	public static final int fragmentContainer = R.id.fragmentContainer;
	public static final int guideline = R.id.guideline;
	public static final int headerText = R.id.headerText;
	public static final int incrementButton = R.id.incrementButton;
	public static final int linearContent = R.id.linearContent;
	public static final int locationInput = R.id.locationInput;
	public static final int logoImage = R.id.logoImage;
	/**
	 * noteInput and notesInput are likewise two distinct R.id entries, not spellings of one.
	 */
	public static final int noteInput = R.id.noteInput;
	public static final int notesInput = R.id.notesInput;
	public static final int priceInput = R.id.priceInput;
	public static final int primaryButton = R.id.primaryButton;
	public static final int quantityInput = R.id.quantityInput;
	public static final int ratingBar = R.id.ratingBar;
	public static final int ratingImage = R.id.ratingImage;
	public static final int reasonInput = R.id.reasonInput;
	public static final int saveButton = R.id.saveButton;
	public static final int scrollView = R.id.scrollView;
	public static final int secondaryButton = R.id.secondaryButton;
	public static final int secondRow = R.id.secondRow;
	public static final int selectAllCheckBox = R.id.selectAllCheckBox;
	public static final int skuInput = R.id.skuInput;
	public static final int summaryDivGuide = R.id.summaryDivGuide;
	public static final int summaryDivider = R.id.summaryDivider;
	public static final int summarySubGuide = R.id.summarySubGuide;
	public static final int summarySubtitleText = R.id.summarySubtitleText;
	public static final int summaryTitleText = R.id.summaryTitleText;
	public static final int summaryValueText = R.id.summaryValueText;
	public static final int tertiaryButton = R.id.tertiaryButton;
	public static final int thirdRow = R.id.thirdRow;
	public static final int titleText = R.id.titleText;
	public static final int toolbar = R.id.toolbar;
	public static final int totalText = R.id.totalText;

}
