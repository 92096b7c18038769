package app.services;

import android.content.Context;

import app.config.AppConfig;
import app.data.BaseViewModel;
import app.data.SessionStore;
import app.util.AppPreferences;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.InboxListener;
import com.urbanairship.messagecenter.MessageCenter;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import koin.locator.ServiceLocator;
import logging.Logger;
import rx.subjects.PublishSubject;

/**
 * Wraps the push SDK: named user, channel tags and the message center unread count, which is
 * republished through unreadCountSubject.
 */
public class UAShipController {

    public UAirship airship;
    /**
     * Invoked by the inbox on changes; it re-reads the count instead of taking it from the
     * callback, so subscribers always see the current total.
     */
    private final InboxListener unreadListener = new InboxListener() {
        @Override
        public void onInboxUpdated() {
            int unreadCount = MessageCenter.shared().getInbox().getUnreadCount();

            unreadCountSubject.onNext(unreadCount);
        }
    };

    private Context context;

    private Logger logger;

    public UAShipController(Context context) {
        this.context = context;

        unreadCountSubject = PublishSubject.create();

        logger = ServiceLocator.get(Logger.class);
    }

    /**
     * Applies the tag to the "key" group and commits at once; each call is its own edit, so six
     * calls mean six separate commits.
     */
    private void setTag(String key, String value) {
        UAirship.shared().getChannel().editTagGroups()
                .setTag(key, value)
                .apply();


        logger.log("UAShipController", 'v', "setTag(" + key + ", " + value + ")");
    }

    private void setNamedUserId(String namedUserId) {
        if (airship != null) {
            // Empty or null ids are skipped so an existing named user is not overwritten with a
            // blank value.
            if (namedUserId != null && !namedUserId.equals("")) {
                airship.getPushManager().p(namedUserId);
                logger.log("UAShipController", 'v', namedUserId);
            }
        }
    }

    public void addTag(String tag) {
        if (airship != null) {
            if (tag != null && !tag.equals("")) {
                airship.getChannel().editTags()
                        .addTag(tag)
                        .apply();

                logger.log("UAShipController", 'v', "addTag(" + tag + ")");
            }
        }
    }

    public void addDefaultTags() {
        addTag("allow_promotions");
        addTag("allow_news");
        addTag("allow_miscellaneous");
        addTag("allow_rewards");
        addTag("allow_training");
    }

    public PublishSubject<Object> unreadCountSubject;

    public String getChannelId() {
        // The getters below dereference airship without a null check, unlike the tag methods; call
        // them only after it is assigned.
        return airship.getChannel().getId();
    }

    public String getNamedUserId() {
        return airship.getNamedUser().getId();
    }

    public int getUnreadCount() {
        return MessageCenter.shared().getInbox().getUnreadCount();
    }

    public String getPushToken() {
        return airship.getPushManager().getPushToken();
    }

    public void removeTag(String tag) {
        if (airship != null) {
            if (tag != null && !tag.equals("")) {
                airship.getChannel().editTags()
                        .removeTag(tag)
                        .apply();

                logger.log("UAShipController", 'v', "removeTag(" + tag + ")");
            }
        }
    }

    /**
     * Each call registers the same listener object again; call it once per controller.
     */
    public void addUnreadListener() {
        MessageCenter.shared().getInbox().addListener(unreadListener);
    }

    public void updateCustomerTags() {
        SessionStore sessionStore = ServiceLocator.get(SessionStore.class);

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);

        // The named user must be set before the tags so they attach to the right user.
        setNamedUserId(sessionStore.getToken());

        setTag("region", baseViewModel.getStatusLabel(false));

        // Uses the last character of the token as a bucket, e.g. token "ab7" gives "7". A null or
        // empty token throws here, after setNamedUserId has quietly skipped it.
        setTag("a_b_tag", sessionStore.getToken().substring(sessionStore.getToken().length() - 1));

        setTag("user_type", baseViewModel.getPreferences().name());

        setTag("job_role", baseViewModel.getJobRole());

        setTag("preferred_branch", ServiceLocator.get(BranchInformationController.class).getBranchId());

        CustomerInfoData customerInfo = ServiceLocator.get(AppPreferences.class).getCustomerInfo(context);

        // A null customer or a null or false flag all report "false".
        setTag("branch_staff", (customerInfo != null && Boolean.TRUE.equals(customerInfo.hasBranchEmail)) ? "true" : "false");
    }

    public void updateTags() {
        updateCustomerTags();
    }

    /**
     * Turns push on once the user consents: the SDK instance, the default topics and the unread
     * count listener.
     */
    public void enable() {
        if (airship == null) {
            airship = UAirship.shared();
            addUnreadListener();
        }
        addDefaultTags();
    }

    /**
     * Starts the device's push state over (before onboarding or after an upgrade): every tag is
     * removed and the unread count is cleared.
     */
    public void reset() {
        if (airship != null) {
            for (String tag : new java.util.ArrayList<>(airship.getChannel().getTags())) {
                removeTag(tag);
            }
        }
        unreadCountSubject.onNext(0);
    }

    // The push app's credentials (settings of the build), shown in the debug panel

    public String getClientId() {
        return AppConfig.setting("AIRSHIP_APP_KEY", "");
    }

    public String getClientSecret() {
        return AppConfig.setting("AIRSHIP_APP_SECRET", "");
    }

    public String getRedirectUri() {
        return AppConfig.setting("AIRSHIP_REDIRECT_URI", "");
    }
}
