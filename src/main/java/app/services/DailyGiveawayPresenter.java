/*
 * Backs the daily-giveaway feature with network calls and stored profile data. Most methods start
 * a ContractorAssistApi call on the io scheduler and report the outcome on the main thread through
 * a pair of public result and error subjects, so screens subscribe first and then call.
 * getCongratulationsModules is the exception: it returns an unsubscribed Observable built on its
 * own HTTP client that carries the auth header interceptor. The stored giveaway profile is read
 * and written synchronously through AppPreferences, and findActiveGiveaway picks from a prize list
 * the entry whose date falls on a chosen day.
 */
package app.services;

import android.content.Context;

import com.es.CEdev.utils.AuthInterceptor;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.api.ContractorAssistApi;
import app.api.ModuleApi;
import app.util.AppPreferences;
import app.util.AppUtils;

import app.config.AppConfig;

import koin.locator.ServiceLocator;

import giveaway.BonusEntryEvent;
import giveaway.BonusEntryRequest;
import giveaway.DropdownResponse;
import giveaway.GiveawayPrize;
import giveaway.GiveawayModels;
import giveaway.GiveawayProfile;
import giveaway.LeaderBoardEvent;
import giveaway.ProfileResponse;

import logging.Logger;

import api.RetrofitFactory;

import rx.subjects.PublishSubject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The subjects are all PublishSubjects, so only listeners subscribed at emission time receive
 * results or errors; nothing is replayed.
 */
public class DailyGiveawayPresenter{
    public AppPreferences session;
    public Logger logger;
    /**
     * Kept as a field because getCongratulationsModules adds it to the client it builds.
     */
    public AuthInterceptor headerInterceptor;
    public PublishSubject<Object> profileSubmitResult = PublishSubject.create();
    public PublishSubject<Object> profileSubmitError = PublishSubject.create();
    public PublishSubject<Object> profileResult = PublishSubject.create();
    public PublishSubject<Object> profileError = PublishSubject.create();
    public PublishSubject<GiveawayModels.Prizes> prizeResult = PublishSubject.create();
    public PublishSubject<Object> prizeError = PublishSubject.create();
    public PublishSubject<Object> dropdownError = PublishSubject.create();
    public PublishSubject<Object> dropdownOptions = PublishSubject.create();
    public PublishSubject<BonusEntryEvent> bonusEntryResult = PublishSubject.create();
    public PublishSubject<Object> bonusEntryError = PublishSubject.create();
    public PublishSubject<LeaderBoardEvent> leaderboardResult = PublishSubject.create();
    public PublishSubject<Object> leaderboardError = PublishSubject.create();
    private Context context;

    public DailyGiveawayPresenter(Context context) {
        this.context = context;
        this.headerInterceptor = new AuthInterceptor(context);
        logger = ServiceLocator.get(Logger.class);
        ContractorAssistController controller = ServiceLocator.get(ContractorAssistController.class);
        session = ServiceLocator.get(AppPreferences.class);
    }

    /**
     * Nothing is sent until the caller subscribes, and no schedulers are applied here, so the
     * caller chooses the threads; the request parameters are built for the dg_popup page.
     */
    public rx.Observable<SuccessGenericLayout> getCongratulationsModules() {
        HashMap<String, Object> map = ServiceLocator.get(GenericPageController.class).buildRequestParams("dg_popup");
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Builds its own client with the logging interceptor (logging off) plus the header
        // interceptor, instead of using the shared API instance.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(this.headerInterceptor)
                .build();
        // A new Retrofit service is created on every call against AppConfig.baseUrl with the
        // client above, rather than reusing a shared ModuleApi.
        return RetrofitFactory.create(ModuleApi.class, AppConfig.baseUrl, okClient).getModules(map).doOnCompleted(new rx.functions.Action0() {
            @Override
            public void call() {
                logger.log("DailyGiveawayController", 'v', "onCompleted/getCongratulationsModules");
            }
        }).doOnError(new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logger.log("DailyGiveawayController", 'e', "onCompleted/getCongratulationsModules");
            }
        });
    }

    public void getDropdownOptions() {
        ContractorAssistApi api = ServiceLocator.get(ContractorAssistApi.class);

        api
                .getServiceProviderProfile()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<DropdownResponse>() {
                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onCompleted/getDropdownOptions");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log("DailyGiveawayController", 'v', "onError/getDropdownOptions");
                        // Errors from this and the prize, profile and profile-submit calls are
                        // passed on as message strings, while the leaderboard and bonus-entry
                        // errors pass the Throwable.
                        dropdownError.onNext(e.getMessage());
                    }

                    @Override
                    public void onNext(DropdownResponse r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/getDropdownOptions");
                        // Only the options field of the response is emitted.
                        dropdownOptions.onNext(r.options);
                    }
                });
    }

    public void loadLeaderboardParticipants(Integer sweepstakeId, String filter) {
        ContractorAssistApi api = ServiceLocator.get(ContractorAssistApi.class);
        api
                .getLeaderboard(sweepstakeId, filter)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<LeaderBoardEvent>() {
                    @Override
                    public void onNext(LeaderBoardEvent r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/getLeaderBoardParticipantsRequest");
                        leaderboardResult.onNext(r);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onComplete/getLeaderBoardParticipantsRequest");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed("DailyGiveawayController", 'e', e.getMessage(), true);
                        leaderboardError.onNext(e);
                    }
                });
    }

    /**
     * Returns the first giveaway whose date falls on the same day as selectedDate, or null when
     * none matches or the list is empty.
     */
    public GiveawayPrize findActiveGiveaway(List<GiveawayPrize> giveaways, Calendar selectedDate) {
        // The trailing Z is quoted, so it is matched as literal text and not read as a time zone;
        // the parsed time is taken in the formatter's default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppUtils.getLocaleForContext(context));
        Date currentGiveawayDate = null;
        for (GiveawayPrize giveaway : giveaways) {
            try {
                currentGiveawayDate = format.parse(giveaway.date);
                Calendar currentGiveawayCalendar = Calendar.getInstance();
                currentGiveawayCalendar.setTime(currentGiveawayDate);
                if (AppUtils.isSameDay(selectedDate, currentGiveawayCalendar)) {
                    return giveaway;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void getPrize() {
        ContractorAssistApi api = ServiceLocator.get(ContractorAssistApi.class);

        api
                .getPrizes()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<GiveawayModels>() {
                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onCompleted/getPrize");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log("DailyGiveawayController", 'v', "onError/getPrize");
                        prizeError.onNext(e.getMessage());
                    }

                    @Override
                    public void onNext(GiveawayModels r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/getPrize");
                        // Only the first prize is emitted; an empty prize list emits nothing, so
                        // listeners see neither a result nor an error.
                        if (r.prizes.size() > 0) {
                            prizeResult.onNext(r.prizes.get(0));
                        }
                    }
                });
    }

    public void getProfile(String addressId, String userType) {
        ContractorAssistApi userApi = ServiceLocator.get(ContractorAssistApi.class);
        userApi
                .getUserInfo(addressId, userType)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ProfileResponse>() {
                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onCompleted/getProfile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log("DailyGiveawayController", 'v', "onError/getProfile");
                        profileError.onNext(e.getMessage());
                    }

                    @Override
                    public void onNext(ProfileResponse r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/getProfile");
                        // Only profileId is emitted here, whereas submitProfile emits the whole
                        // ProfileResponse.
                        profileResult.onNext(r.profileId);
                    }
                });
    }

    /**
     * Reads synchronously from preferences; storeProfile writes the same slot.
     */
    public GiveawayProfile getStoredProfile() {
        return session.getGiveawayProfile(context);
    }

    public void storeProfile(GiveawayProfile profile) {
        session.saveGiveawayProfile(context, profile);
    }

    public void submitBonusEntry(String securityCode, String videoId) {
        ContractorAssistApi contractorAssistApi = ServiceLocator.get(ContractorAssistApi.class);
        BonusEntryRequest bonusEntryRequest = new BonusEntryRequest();
        bonusEntryRequest.code = securityCode;

        // videoId must be non-null because isEmpty is called on it; an empty id leaves extra
        // unset, so the request carries only the code.
        if (!videoId.isEmpty()) {
            bonusEntryRequest.extra = videoId;
        }
        contractorAssistApi
                .submitBonusEntry(bonusEntryRequest)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BonusEntryEvent>() {
                    @Override
                    public void onNext(BonusEntryEvent r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/submitBonusEntryRequest");
                        bonusEntryResult.onNext(r);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onComplete/submitBonusEntryRequest");
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.logDetailed("DailyGiveawayController", 'e', e.getMessage(), true);
                        bonusEntryError.onNext(e);
                    }
                });
    }

    public void submitProfile(GiveawayProfile giveawayProfile) {
        String nickname = giveawayProfile.nickname;
        // A nickname made only of whitespace is replaced by null on the caller's object itself
        // before it is sent, so the caller sees the change too; nickname must be non-null.
        if (nickname.trim().isEmpty()) {
            giveawayProfile.nickname = null;
        }

        String userActivePreviewDate = session.getShowPreviewDate(context);
        String showPreviewDate = null;
        // The stored preview date is sent only when it is non-blank; otherwise null is passed, and
        // the stored value must be non-null for trim to work.
        if (!userActivePreviewDate.trim().isEmpty()) {
            showPreviewDate = userActivePreviewDate;
        }
        ContractorAssistApi userApi = ServiceLocator.get(ContractorAssistApi.class);
        userApi
                .updateUserInfo(showPreviewDate, giveawayProfile)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ProfileResponse>() {
                    @Override
                    public void onNext(ProfileResponse r) {
                        logger.log("DailyGiveawayController", 'v', "onSuccess/submitProfile");
                        profileSubmitResult.onNext(r);
                    }

                    @Override
                    public void onCompleted() {
                        logger.log("DailyGiveawayController", 'v', "onCompleted/submitProfile");

                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.log("DailyGiveawayController", 'v', "onError/submitProfile");
                        profileSubmitError.onNext(e.getMessage());
                    }
                });
    }
}
