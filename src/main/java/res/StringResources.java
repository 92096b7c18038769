/*
 * Aliases R.string ids for the Raldalix case and rating screens, conference messages, and various
 * toolbars and labels. Field names copy the resource names, and the camelCase fields match
 * resources that are camelCase in R as well.
 */
package res;

import com.selveno.presentation.R;

/**
 * String resource ids, each an alias of the entry of the same name in R.
 */
public final class StringResources {

    /**
     * The five cd_raldalix_case entries share a prefix; status and status_icon are separate
     * strings.
     */
    public static final int cd_raldalix_case_model_number = R.string.cd_raldalix_case_model_number;
    public static final int cd_raldalix_case_schedule = R.string.cd_raldalix_case_schedule;
    public static final int cd_raldalix_case_status = R.string.cd_raldalix_case_status;
    public static final int cd_raldalix_case_status_icon = R.string.cd_raldalix_case_status_icon;
    public static final int cd_raldalix_case_ticket_description = R.string.cd_raldalix_case_ticket_description;
    /**
     * conferenceJoined, conferenceTerminated, conferenceWillJoin and participantLeft are camelCase
     * in R too, so field and resource names match.
     */
    public static final int conferenceJoined = R.string.conferenceJoined;
    public static final int conferenceTerminated = R.string.conferenceTerminated;
    public static final int conferenceWillJoin = R.string.conferenceWillJoin;
    public static final int default_status = R.string.default_status;
    public static final int documentsTitle = R.string.documentsTitle;
    public static final int error_title = R.string.error_title;
    public static final int leftButtonLabel = R.string.leftButtonLabel;
    public static final int log_in = R.string.log_in;
    /**
     * ResourceIds.ok exposes the same id, since both name R.string.ok.
     */
    public static final int ok = R.string.ok;
    public static final int participantLeft = R.string.participantLeft;
    public static final int partsListTitle = R.string.partsListTitle;
    public static final int primary_number_label = R.string.primary_number_label;
    public static final int raldalix_cases_error = R.string.raldalix_cases_error;
    /**
     * Three high-rating and three low-rating tag strings, primary to tertiary. ColorResources has
     * matching tag_text_high_rating and tag_text_low_rating colours.
     */
    public static final int raldalix_rate_high_rating_tag_primary = R.string.raldalix_rate_high_rating_tag_primary;
    public static final int raldalix_rate_high_rating_tag_secondary = R.string.raldalix_rate_high_rating_tag_secondary;
    public static final int raldalix_rate_high_rating_tag_tertiary = R.string.raldalix_rate_high_rating_tag_tertiary;
    public static final int raldalix_rate_low_rating_tag_primary = R.string.raldalix_rate_low_rating_tag_primary;
    public static final int raldalix_rate_low_rating_tag_secondary = R.string.raldalix_rate_low_rating_tag_secondary;
    public static final int raldalix_rate_low_rating_tag_tertiary = R.string.raldalix_rate_low_rating_tag_tertiary;
    /**
     * Title, message and button strings of the rating retry prompt.
     */
    public static final int raldalix_rate_retry_button = R.string.raldalix_rate_retry_button;
    public static final int raldalix_rate_retry_message = R.string.raldalix_rate_retry_message;
    public static final int raldalix_rate_retry_title = R.string.raldalix_rate_retry_title;
    /**
     * The bold portion is a separate string from the full no-agent-name text.
     */
    public static final int raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name = R.string.raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name;
    public static final int raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name_bold_portion = R.string.raldalix_rate_technical_support_how_was_your_chat_text_no_agent_name_bold_portion;
    public static final int raldalix_rate_technical_support_no_rating_error = R.string.raldalix_rate_technical_support_no_rating_error;
    /**
     * The thanks strings: a message, its description and a button description.
     */
    public static final int raldalix_rate_thanks_button_description = R.string.raldalix_rate_thanks_button_description;
    public static final int raldalix_rate_thanks_message = R.string.raldalix_rate_thanks_message;
    public static final int raldalix_rate_thanks_message_description = R.string.raldalix_rate_thanks_message_description;
    public static final int raldalix_toolbar_subtitle = R.string.raldalix_toolbar_subtitle;
    /**
     * Maximum and minimum character errors of the video-chat form. ColorResources has
     * helper_text_below_minimum beside helper_text_default.
     */
    public static final int raldalix_videochat_form_error_maximum_chars_text = R.string.raldalix_videochat_form_error_maximum_chars_text;
    public static final int raldalix_videochat_form_error_minimum_chars_text = R.string.raldalix_videochat_form_error_minimum_chars_text;
    /**
     * ratingScreenName and ratingTitle are camelCase resources, like the conference ones.
     */
    public static final int ratingScreenName = R.string.ratingScreenName;
    public static final int ratingTitle = R.string.ratingTitle;
    public static final int secondary_number_label = R.string.secondary_number_label;
    public static final int secondToolbarTitle = R.string.secondToolbarTitle;
    /**
     * Toolbar titles of the case list and case details pages, followed by secondToolbarTitle and
     * toolbarTitle.
     */
    public static final int toolbar_title_raldalix_cases_page = R.string.toolbar_title_raldalix_cases_page;
    public static final int toolbar_title_raldalix_details_page = R.string.toolbar_title_raldalix_details_page;
    public static final int toolbarTitle = R.string.toolbarTitle;
    public static final int uploadImagesTitle = R.string.uploadImagesTitle;
    public static final int view_all = R.string.view_all;
}
