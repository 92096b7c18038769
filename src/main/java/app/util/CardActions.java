/*
 * Static helpers for card screens. They build click listeners that open the daily giveaway page or
 * the system share chooser, set up a banner section, and run a day/hour/minute/second countdown in
 * four TextViews. startCountdown parses a target date, measures it against now or a stored preview
 * date, and passes the difference to startTimer. startTimer keeps the running CountDownTimer in
 * the day view's tag, so binding the same views again cancels the old timer. A window-attach
 * listener stops the timer on detach and restarts it from the fixed finish time on reattach.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger;
import koin.locator.ServiceLocator;
import app.billboard.BannerHelper;
import app.billboard.BillboardView;
import resources.StringRes;
import app.navigation2.NavigationIntents;

public class CardActions {

    public static String formatLabel(String text, Context context) {
        return context.getResources().getString(StringRes.formatted_label, text);
    }

    public static View.OnClickListener createHomeClickListener(final Context homeContext) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome(homeContext);
            }
        };
    }

    public static View.OnClickListener createOpenActivityListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NavigationIntents is looked up on each click, not when the listener is built.
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                Intent intent = navigationIntents.createDailyGiveawayIntent(context);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Clamps negatives to zero and pads single digits: 7 gives "07", -3 gives "00", and 125 stays
     * "125" because longer values are not cut.
     */
    private static String padTwoDigits(long num) {
        long value = num < 0 ? 0 : num;
        String prefix = value < 10 ? "0" : "";
        return prefix + value;
    }

    public static View.OnClickListener createShareListener(final Context shareContext) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                String shareShopBodyText = ShareTextBuilder.build(shareContext);
                // A plain-text ACTION_SEND with subject and body, wrapped in a chooser with an
                // empty title so the user picks the target app.
                Intent shareBody = new Intent("android.intent.action.SEND");
                shareBody.putExtra("android.intent.extra.SUBJECT", shareContext.getResources().getString(StringRes.share_subject));
                shareBody.putExtra("android.intent.extra.TEXT", shareShopBodyText);
                shareBody.setType("text/plain");
                Intent shareIntent = Intent.createChooser(shareBody, "");
                shareContext.startActivity(shareIntent);
            }
        };
    }

    public static void openHome(Context homeContext) {
        ServiceLocator.get(NavigationIntents.class).startDailyGiveawayPage(homeContext);
    }

    /**
     * The banner state is restored from the saved bundle before size and layout are applied, and
     * the billboard gets its typeface and logger before load is called.
     */
    public static void configureSection(Activity cardActivity, Bundle cardInstanceState, BannerHelper bannerHelper, BillboardView billboardView, int width, int height, int layoutId) {
        bannerHelper.restoreState(cardInstanceState);
        bannerHelper.setSize(width, height);
        bannerHelper.setLayout(cardActivity, layoutId);
        billboardView.setTypeface(FontLoader.getTypeface(cardActivity));
        billboardView.setLogger(ServiceLocator.get(Logger.class));
        billboardView.load(cardActivity);
    }

    public static void startCountdown(@Nullable String date, String logTag, Context context, TextView dayView, TextView hourView, TextView minuteView, TextView secondView, Logger logger) {

        // A null date returns without touching the views; an empty or blank date is skipped at the
        // next check, with the same result.
        if (date == null) return;

        // A date-only pattern: SimpleDateFormat parses it as midnight at the start of that day in
        // the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getLocaleForContext(context));
        // The quoted 'Z' is matched as a literal letter, not read as an offset, so the preview
        // time is also interpreted in the default time zone.
        SimpleDateFormat previewDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppUtils.getLocaleForContext(context));
        if (!date.trim().equalsIgnoreCase("")) {

            try {
                Date futureDate = dateFormat.parse(date);
                // A non-empty stored preview date replaces the current time as the starting point
                // of the countdown.
                String previewDateString = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(context);
                Date currentDate;
                if (previewDateString == null || previewDateString.isEmpty()) {
                    currentDate = new Date();
                } else {
                    currentDate = previewDateFormat.parse(previewDateString);
                }
                // This can be zero or negative when the target day has passed; startTimer then
                // only cancels any old timer.
                long millisInFuture = futureDate.getTime() - currentDate.getTime();
                startTimer(millisInFuture, dayView, hourView, minuteView, secondView);
            } catch (ParseException ex) {

                // A failed parse of either date is logged at level 'e', and the views keep
                // whatever text they had.
                logger.log(logTag, 'e', ex.toString());
            } catch (Exception e) {
                logger.log(logTag, 'e', e.toString());
            }

        }
    }
    /**
     * When shareButton is true, the label is replaced and clicks share. When it is false, the
     * layout's text stays and clicks open the giveaway screen.
     */
    public static void bindActionButton(Button actionButton, Activity context,boolean shareButton) {
        if (shareButton) {
            actionButton.setText(context.getResources().getString(StringRes.share_button_text));
            actionButton.setOnClickListener(CardActions.createShareListener(context));
        } else {
            actionButton.setOnClickListener(CardActions.createOpenActivityListener(context));

        }
    }

    private static void startTimer(long millisInFuture, TextView dayView, TextView hourView, TextView minuteView, TextView secondView) {

        // The running countdown is kept on the day view, so a new bind of the same views replaces it.
        if (dayView.getTag() instanceof CountDownTimer) {
            ((CountDownTimer) dayView.getTag()).cancel();
        }
        // The tag is cleared even when no new timer starts, so an older timer's attach listener
        // sees a different tag and does not restart.
        dayView.setTag(null);

        // A countdown of one second or less starts nothing, and the views keep their previous
        // text.
        if (millisInFuture > 1000) { // 1 second
            // The end is fixed on the elapsedRealtime clock, so a restart after reattaching
            // resumes from the remaining time, not from the full duration.
            final long finishAt = SystemClock.elapsedRealtime() + millisInFuture;
            final CountDownTimer timer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Each unit is removed before the next is computed: days first, then hours
                    // from what is left, then minutes, with the remainder giving seconds.
                    long days = AppUtils.millisToDays(millisUntilFinished);
                    long daysMillis = AppUtils.daysToMillis(days);
                    String daysString = padTwoDigits(days);
                    dayView.setText(daysString);

                    long temp = millisUntilFinished - daysMillis;
                    long hours = AppUtils.millisToHours(temp);
                    long hoursMillis = AppUtils.hoursToMillis(hours);
                    String hoursString = padTwoDigits(hours);
                    hourView.setText(hoursString);
                    temp = temp - hoursMillis;
                    long minutes = AppUtils.millisToMinutes(temp);
                    long minutesMillis = AppUtils.minutesToMillis(minutes);
                    String minutesString = padTwoDigits(minutes);
                    minuteView.setText(minutesString);

                    temp = temp - minutesMillis;
                    long seconds = AppUtils.millisToSeconds(temp);
                    String secondsString = padTwoDigits(seconds);
                    secondView.setText(secondsString);
                }

                @Override
                public void onFinish() {
                }
            }.start();
            dayView.setTag(timer);
            // The timer stops when its views leave the window (the screen or activity ends) and
            // counts on when they come back unbound, e.g. a row scrolled back into sight.
            dayView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The listener removes itself on attach; the restarted startTimer adds a fresh
                    // one, so only one listener stays registered per timer.
                    v.removeOnAttachStateChangeListener(this);
                    // Restarts only if this timer is still the one stored on the view; a newer
                    // bind has already replaced it otherwise.
                    if (v.getTag() == timer) {
                        // After a long absence the remaining time may be one second or less, and
                        // then no new timer is created.
                        startTimer(finishAt - SystemClock.elapsedRealtime(), dayView, hourView, minuteView, secondView);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Only cancels; the listener stays registered so a later reattach can restart
                    // the countdown.
                    timer.cancel();
                }
            });
        }
    }


}
