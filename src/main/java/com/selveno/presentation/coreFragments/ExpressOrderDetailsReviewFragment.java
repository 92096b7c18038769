/*
 * Shows a past express order's number, date and PO number and collects a feedback review for it,
 * then submits that review. onCreate reads the order from the fragment arguments and builds an
 * ExpressOrderReview seeded with order fields, signed-in account data and the session's email and
 * phone. onCreateView then binds the views and wires watchers and listeners that copy every edit
 * straight into that one shared review object. The submit button checks review.isValid(), shows a
 * loading popup and sends the review on the io scheduler. Success and failure both dismiss the
 * popup, show a toast and pop back. onCreate must run before onCreateView, since view setup reads
 * the review, typeface and binder it creates.
 */
package com.selveno.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.OrdersController;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.account.usecase.CurrentAccountNumberProvider;
import app.account.usecase.IsUserAuthenticatedUseCase;
import app.account.usecase.NameProvider;
import app.data.BaseViewModel;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.DisposableUtils;
import app.util.FontLoader;
import app.util.FormFieldBinder;
import app.util.MaterialDialogs;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.models.orders.ExpressOrderReview;
import com.selveno.domain.models.orders.ExpressOrder;

import orders.ReviewResult;

import rx.functions.Action1;

import io.reactivex.rxjava3.functions.Consumer;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import analytics.Analytics;

import koin.locator.ServiceLocator;

public class ExpressOrderDetailsReviewFragment extends BaseFragment {

    public static final String TAG = ExpressOrderDetailsReviewFragment.class.getSimpleName();
    /**
     * The single review object that every watcher and listener mutates; created in initReview and
     * sent as it stands on submit.
     */
    private ExpressOrderReview review;
    /**
     * Read from the arguments in onCreate; stays null when the fragment was created without
     * arguments.
     */
    private ExpressOrder order;
    private AppCompatTextView nameView;
    private AppCompatTextView amountView;
    private AppCompatTextView noteView;
    private AppCompatRatingBar ratingBar;
    private AppCompatTextView titleLabel;
    private AppCompatTextView bodyLabel;
    private AppCompatTextView phoneLabel;
    private InputText titleInput;
    private InputText phoneInput;
    private InputText commentInput;
    private CheckBox itemIssueCheckBox;
    private InputText detailsInput;
    private AppCompatButton submitButton;
    private FormFieldBinder inputHelper;
    private BaseViewModel session;
    private Typeface typeface;

    /**
     * Copies every change of the email field into review.email; no format check happens here.
     */
    private Action1<CharSequence> titleWatcher = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence s) {
            review.email = s.toString();
        }
    };

    /**
     * Falls back to an empty string when the session has no email, so the field starts blank
     * rather than null; session must already be assigned.
     */
    private String getDefaultTitle() {
        return session.getCustomerInfo().email != null ? session.getCustomerInfo().email : "";
    }

    private String getDefaultPhone() {
        return session.getPhone() != null ? session.getPhone() : "";
    }

    /**
     * Only text passing isTenDigitNumber is stored, so partial input such as "55512" leaves
     * review.phone at its last valid value. A valid number is also written back to the session, so
     * getDefaultPhone returns it the next time this screen is created.
     */
    private Action1<CharSequence> phoneWatcher = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence s) {
            if (AppUtils.isTenDigitNumber(s.toString())) {
                review.phone = s.toString();
                session.setPhone(s.toString());
            }
        }
    };

    private Action1<CharSequence> commentWatcher = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence s) {
            review.comment = s.toString();
        }
    };

    /**
     * The fourth input feeds review.employeeName, whatever label it is shown with.
     */
    private Action1<CharSequence> detailsWatcher = new Action1<CharSequence>() {
        @Override
        public void call(CharSequence s) {
            review.employeeName = s.toString();
        }
    };

    /**
     * Stores the rating whether the change came from the user or from code.
     */
    private RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            review.rating = rating;
        }
    };
    private CompoundButton.OnCheckedChangeListener itemIssueListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox drives isItemIssue, not a recommendation flag.
            review.isItemIssue = isChecked;
        }
    };

    /**
     * Pending submit request; null until the first valid tap, disposed by dismissLoading and
     * checked by onDestroyView.
     */
    private Disposable submitSubscription = null;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid review only shows the incomplete dialog and sends nothing.
            if (!review.isValid()) {
                showValidationError();
                return;
            }

            ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
            OrdersController orderController = ServiceLocator.get(OrdersController.class);
            // Work runs on the io scheduler and results arrive on the main thread so the toast and
            // navigation can touch the UI. Each tap replaces this field with the new subscription.
            ExpressOrderDetailsReviewFragment.this.submitSubscription = orderController.submitExpressOrderReview(review)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.get())
                    .subscribe(submitSuccess, submitError);
        }
    };

    /**
     * Dismisses loading before the toast and back navigation, so the popup never outlives the
     * screen.
     */
    Consumer<ReviewResult> submitSuccess = new Consumer<ReviewResult>() {
        @Override
        public void accept(ReviewResult reviewResult) {
            dismissLoading();
            Toast.makeText(getHostActivity(), ExpressOrderDetailsReviewFragment.this.getString(StringRes.review_submitted), Toast.LENGTH_SHORT).show();
            getHostActivity().onBackPressed();
        }
    };

    /**
     * Hides the popup and disposes the submit subscription; both result consumers and
     * onDestroyView rely on it.
     */
    public void dismissLoading() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        DisposableUtils.dispose(submitSubscription);
    }

    /**
     * Failure closes the screen exactly like success; only the toast text differs.
     */
    Consumer<Throwable> submitError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            dismissLoading();
            Toast.makeText(getHostActivity(), ExpressOrderDetailsReviewFragment.this.getString(StringRes.request_failed), Toast.LENGTH_SHORT).show();
            getHostActivity().onBackPressed();
        }
    };

    /**
     * The argument key must match the one onCreate passes to getParcelable.
     */
    public static ExpressOrderDetailsReviewFragment newInstance(ExpressOrder expressOrder) {
        ExpressOrderDetailsReviewFragment fragment = new ExpressOrderDetailsReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("expressOrderDetailsItem", expressOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null order fields show as empty text, and the create date is formatted through
     * AppUtils.formatApiDate; bindViews must have run first.
     */
    private void bindOrder() {
        String orderId = order.originalOrderNumber != null ? order.originalOrderNumber : "";
        String orderAmount = order.createDate != null ? AppUtils.formatApiDate(getHostActivity(), order.createDate) : "";
        String orderNote = order.poNumber != null ? order.poNumber : "";

        nameView.setText(orderId);
        amountView.setText(orderAmount);
        noteView.setText(orderNote);
    }

    /**
     * The review is reset before order fields are copied in; name and account number are filled
     * only for authenticated users, otherwise they keep whatever reset leaves.
     */
    private void initReview() {
        review = new ExpressOrderReview();
        review.reset();

        review.orderDate = order.createDate;
        review.orderNum = order.originalOrderNumber;
        review.poNum = order.poNumber;
        review.branchNum = order.branchId;


        if (ServiceLocator.get(IsUserAuthenticatedUseCase.class).value()) {
            NameProvider nameProvider = ServiceLocator.get(NameProvider.class);
            review.firstName = nameProvider.firstName();
            review.lastName = nameProvider.lastName();
            review.erpAccountNumber = ServiceLocator.get(CurrentAccountNumberProvider.class).invoke();
        }
    }

    private void attachListeners() {
        ratingBar.setOnRatingBarChangeListener(ratingListener);
        itemIssueCheckBox.setOnCheckedChangeListener(itemIssueListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Each binding gets the review's current value as initial text, so the email and phone
     * defaults set in onCreate appear in the fields. The phone input type is set before binding,
     * and the comment field wraps over up to six lines.
     */
    private void setupInputs() {
        inputHelper.bindFieldWithValidation(review.email, titleInput, titleLabel, StringRes.email_hint, StringRes.field_error, titleWatcher, true, 0);
        phoneInput.input.setInputType(InputType.TYPE_CLASS_PHONE);
        inputHelper.bindFieldWithValidation(review.phone, phoneInput, phoneLabel, StringRes.phone_hint, StringRes.phone_error, phoneWatcher, false, 2);
        commentInput.input.setHorizontallyScrolling(false);
        commentInput.input.setMaxLines(6);
        inputHelper.bindFieldWithValidation(review.comment, commentInput, bodyLabel, StringRes.comments_hint, StringRes.comments_error, commentWatcher, true, 1);
        inputHelper.bindField(review.employeeName, detailsInput, titleLabel, StringRes.employee_name_hint, StringRes.field_error, detailsWatcher, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            order = getArguments().getParcelable("expressOrderDetailsItem");
        }

        // Order matters: initReview needs order, session must be assigned before getDefaultTitle
        // and getDefaultPhone read it, and typeface and inputHelper are needed later by bindViews.
        initReview();
        session = ServiceLocator.get(BaseViewModel.class);
        review.email = getDefaultTitle();
        review.phone = getDefaultPhone();
        typeface = FontLoader.getTypeface(getHostActivity());
        inputHelper = new FormFieldBinder(getHostActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        bindOrder();

        return rootView;
    }

    /**
     * Casts assume the layout's view types; setupInputs and attachListeners run last so they only
     * see views that are already found.
     */
    private void bindViews(View root) {
        nameView = (AppCompatTextView) root.findViewById(IdRes.order_number_text);
        amountView = (AppCompatTextView) root.findViewById(IdRes.order_date_text);
        noteView = (AppCompatTextView) root.findViewById(IdRes.po_number_text);
        ratingBar = (AppCompatRatingBar) root.findViewById(IdRes.rating_bar);
        titleLabel = (AppCompatTextView) root.findViewById(IdRes.email_label);
        bodyLabel = (AppCompatTextView) root.findViewById(IdRes.comments_label);
        phoneLabel = (AppCompatTextView) root.findViewById(IdRes.phone_label);
        titleInput = (InputText) root.findViewById(IdRes.email_input);
        phoneInput = (InputText) root.findViewById(IdRes.phone_input);
        commentInput = (InputText) root.findViewById(IdRes.comments_input);
        itemIssueCheckBox = (CheckBox) root.findViewById(IdRes.item_issue_checkbox);
        detailsInput = (InputText) root.findViewById(IdRes.employee_name_input);
        submitButton = (AppCompatButton) root.findViewById(IdRes.submit_button);

        nameView.setTypeface(typeface);
        amountView.setTypeface(typeface);
        noteView.setTypeface(typeface);
        setupInputs();
        attachListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Order Feedback");
    }

    @Override
    public void onDestroyView() {
        // Only a submit still in flight is cancelled and its popup hidden; a finished or
        // never-started request is left alone.
        if (submitSubscription != null && !submitSubscription.isDisposed()) {
            dismissLoading();
        }
        super.onDestroyView();
    }

    private void showValidationError() {
        MaterialDialogs.showTitledMessage(getHostActivity(), StringRes.review_incomplete_title, StringRes.review_incomplete_message);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_express_order_review;
    }
}
