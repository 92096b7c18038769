/*
 * Shows one warranty entitlement, parsed from JSON in the fragment arguments, as a details page.
 * The page has banners, product fields, owner and date fields, and up to three expandable lists of
 * coverage rows. onAttach keeps the Context and onCreate builds the entitlement model.
 * onCreateView then fills the inflated layout through the binding helpers, which all read those
 * two fields, so they must run after both callbacks. Registered, extended and standard coverages
 * fill the product, service and agreement sections, and createDetailRow builds each row. Each
 * section's header toggles its row container between a 1-pixel collapsed height and the height
 * remembered when it was last collapsed.
 */
package com.dallaria.presentation.coreFragments.pagesForEntitlement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import koin.locator.ServiceLocator;
import logging.Logger;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.FontLoader;
import app.warranty3.CoverageEntry;
import app.warranty3.RegisteredCoverage;
import app.warranty3.ResponseEnvelope;
import app.warranty3.StandardCoverage;

import com.es.CEdev.utils.AppUtils;

import java.text.ParseException;

public class DetailsPageFragment extends Fragment {

    /**
     * Host Context saved in onAttach; every binding helper uses it for fonts, colors and strings,
     * so it must be set before onCreateView runs.
     */
    private Context context;

    /**
     * Entitlement model built in onCreate; the binding helpers read its data field and nested
     * coverage lists directly.
     */
    private ResponseEnvelope entitlement;

    /**
     * Row containers of the three sections, assigned only when the matching section is populated;
     * the toggle listeners animate these containers, and a section's listener is attached only
     * after its container is assigned.
     */
    private LinearLayout serviceSection;
    private LinearLayout productSection;
    private LinearLayout agreementSection;

    /**
     * Expanded heights the toggle listeners remember at the moment a section collapses; each stays
     * 0 until its section is first collapsed.
     */
    private int serviceSectionHeight = 0;
    private int productSectionHeight = 0;
    private int agreementSectionHeight = 0;

    /**
     * Collapses or expands the product rows. v is the section layout the listener was set on, so
     * the toggle button is looked up inside it. A height of 1 or less counts as collapsed: rows
     * 240 px tall are remembered as 240 and animated to 1, and the next click animates from 1 back
     * to 240.
     */
    private View.OnClickListener productToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            ImageButton toggleButton = (ImageButton) v.findViewById(IdRes.sectionToggleButton);
            int height = productSection.getHeight() <= 1 ? productSectionHeight : 1;
            if (productSection.getHeight() <= 1) {
                toggleButton.setImageResource(DrawableRes.toggleExpanded);
            } else {
                // Stored before the animation starts, while getHeight still reports the expanded
                // size.
                productSectionHeight = productSection.getHeight();
                toggleButton.setImageResource(DrawableRes.toggleCollapsed);
            }

            app.util.AppUtils.animateHeight(productSection, height);
        }
    };

    /**
     * Same collapse and expand steps as the product listener, applied to the service rows and
     * their own remembered height.
     */
    private View.OnClickListener serviceToggleListener = new View.OnClickListener()  {
        public void onClick(View v) {
            ImageButton toggleButton = (ImageButton) v.findViewById(IdRes.sectionToggleButton);
            int height = serviceSection.getHeight() <= 1 ? serviceSectionHeight : 1;
            if (serviceSection.getHeight() <= 1) {
                toggleButton.setImageResource(DrawableRes.toggleExpanded);
            } else {
                serviceSectionHeight = serviceSection.getHeight();
                toggleButton.setImageResource(DrawableRes.toggleCollapsed);
            }

            app.util.AppUtils.animateHeight(serviceSection, height);
        }
    };

    /**
     * Same collapse and expand steps as the product listener, applied to the agreement rows and
     * their own remembered height.
     */
    private View.OnClickListener agreementToggleListener = new View.OnClickListener()  {
        public void onClick(View v) {
            ImageButton toggleButton = (ImageButton) v.findViewById(IdRes.sectionToggleButton);
            int height = agreementSection.getHeight() <= 1 ? agreementSectionHeight : 1;
            if (agreementSection.getHeight() <= 1) {
                toggleButton.setImageResource(DrawableRes.toggleExpanded);
            } else {
                agreementSectionHeight = agreementSection.getHeight();
                toggleButton.setImageResource(DrawableRes.toggleCollapsed);
            }

            app.util.AppUtils.animateHeight(agreementSection, height);
        }
    };

    // region ViewConfigurators

    public class ProductViews {
        /**
         * Holder for the product text views found in bindProductInfo; each instance lives only for
         * one binding call.
         */
        private TextView modelText;
        private TextView partNumberText;
        private TextView brandText;
        private TextView descriptionLabel;
        private TextView descriptionText;
    }

    /**
     * Holder for the owner, date and serial views found in bindOwnerAndDates; serialNumber and
     * serialLabel stay null when no serial number is shown.
     */
    public class OwnerDatesViews {
        private TextView ownerLabel;
        private TextView ownerName;
        private TextView installLabel;
        private TextView installDate;
        private TextView registerLabel;
        private TextView registerDate;
        private TextView manufactureLabel;
        private TextView manufactureDate;
        private TextView serialNumber;
        private TextView serialLabel;
    }

    /**
     * Inflates one coverage row, fills its name, type and date fields, and appends it to parent.
     * It returns the row's separator view so callers can hide the separator of the last row.
     * Labels use alpha 0.87 and values 0.54. A null date shows the not-available string; a date
     * that fails to parse is logged, and its view keeps whatever text the layout gives it.
     */
    private View createDetailRow(LayoutInflater inflater, LinearLayout parent, String fieldKey, String fieldValue, String startDate, String endDate, boolean withLine) {
        // With a null root the row's own layout_ attributes are not turned into LayoutParams, so
        // addView below gives it the parent's default params.
        View inflatedView = inflater.inflate(ViewIds.detailRow, null, false);

        TextView serviceText = (TextView) inflatedView.findViewById(IdRes.rowServiceLabel);
        serviceText.setTypeface(FontLoader.getTypeface(context));
        serviceText.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceText.setAlpha(0.87f);

        TextView serviceNameText = (TextView) inflatedView.findViewById(IdRes.rowServiceName);
        serviceNameText.setTypeface(FontLoader.getTypeface(context));
        serviceNameText.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceNameText.setAlpha(0.54f);
        // Every caller passes the coverage type as fieldKey.
        serviceNameText.setText(fieldKey);

        TextView serviceTypeLabel = (TextView) inflatedView.findViewById(IdRes.rowServiceTypeLabel);
        serviceTypeLabel.setTypeface(FontLoader.getTypeface(context));
        serviceTypeLabel.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceTypeLabel.setAlpha(0.87f);

        TextView serviceTypeText = (TextView) inflatedView.findViewById(IdRes.rowServiceType);
        serviceTypeText.setTypeface(FontLoader.getTypeface(context));
        serviceTypeText.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceTypeText.setAlpha(0.54f);
        // Every caller passes the coverage description as fieldValue.
        serviceTypeText.setText(fieldValue);

        TextView serviceStartLabel = (TextView) inflatedView.findViewById(IdRes.rowStartLabel);
        serviceStartLabel.setTypeface(FontLoader.getTypeface(context));
        serviceStartLabel.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceStartLabel.setAlpha(0.87f);

        TextView serviceEndLabel = (TextView) inflatedView.findViewById(IdRes.rowEndLabel);
        serviceEndLabel.setTypeface(FontLoader.getTypeface(context));
        serviceEndLabel.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceEndLabel.setAlpha(0.87f);

        TextView serviceStartText = (TextView) inflatedView.findViewById(IdRes.rowStartDate);
        serviceStartText.setTypeface(FontLoader.getTypeface(context));
        serviceStartText.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceStartText.setAlpha(0.54f);
        // Fallback text shared by the start and end dates.
        String notAvailableValue = context.getString(StringRes.notAvailable);

        // formatIsoDate may throw ParseException; the row is still added to parent when it does.
        if (startDate != null) {
            try {
                serviceStartText.setText(AppUtils.formatIsoDate(startDate));
            } catch (ParseException ex) {
                // The exception message is appended straight after the text, with no separator.
                ServiceLocator.get(Logger.class).log("DetailsPageFragment", 'e', "Fail to parse warranty start info date" + ex.getLocalizedMessage());
            }
        } else {
            serviceStartText.setText(notAvailableValue);
        }

        TextView serviceEndText = (TextView) inflatedView.findViewById(IdRes.rowEndDate);
        serviceEndText.setTypeface(FontLoader.getTypeface(context));
        serviceEndText.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceEndText.setAlpha(0.54f);

        // The end date follows the same null and parse-failure rules as the start date.
        if (endDate != null) {
            try {
                serviceEndText.setText(AppUtils.formatIsoDate(endDate));
            } catch (ParseException ex) {
                ServiceLocator.get(Logger.class).log("DetailsPageFragment", 'e', "Fail to parse warranty start info date" + ex.getLocalizedMessage());
            }
        } else {
            serviceEndText.setText(notAvailableValue);
        }

        // Rows are appended in call order, so they appear in the order of the coverage list.
        parent.addView(inflatedView);

        return inflatedView.findViewById(IdRes.rowSeparator);
    }

    /**
     * Titles a section and makes the whole section clickable with the given toggle listener, which
     * looks up its toggle button inside this same layout.
     */
    private void setupSectionHeader(LinearLayout section, String headerName, View.OnClickListener toggleSectionOnClickListener) {
        TextView serviceHeader = (TextView) section.findViewById(IdRes.sectionHeader);
        // The plain header stays hidden even though its text is set; the styled title below is
        // what shows the name.
        serviceHeader.setVisibility(View.GONE);
        serviceHeader.setText(headerName);

        TextView serviceName = (TextView) section.findViewById(IdRes.sectionTitle);
        serviceName.setTypeface(FontLoader.getTypeface(context));
        serviceName.setTextColor(app.util.AppUtils.getColorCompat(context, ColorRes.detailText));
        serviceName.setAlpha(0.87f);
        // setTextSize(float) takes scaled pixels, so the title is 18sp.
        serviceName.setTextSize(18);
        serviceName.setText(headerName);

        section.setOnClickListener(toggleSectionOnClickListener);
    }

    /**
     * Shows a section only when its coverage list is non-null and non-empty and its first entry
     * has a non-blank coverage type; later entries are not checked and are all rendered.
     * Registered coverages go to the product section, extended to service, and standard to
     * agreement. Each outer frame is made visible here and the inner layout in the populate
     * method.
     */
    private void populateSections(View root, LayoutInflater inflater) {
        if (this.entitlement.data.coverages.registeredCoverages != null && this.entitlement.data.coverages.registeredCoverages.size() > 0 && !this.entitlement.data.coverages.registeredCoverages.get(0).getCoverageType().trim().isEmpty()) {
            LinearLayout productHeader = root.findViewById(IdRes.productSectionLayout);
            root.findViewById(IdRes.productSectionFrame).setVisibility(View.VISIBLE);
            populateProductSection(productHeader, inflater);
        }

        if (this.entitlement.data.coverages.extendedCoverages != null && this.entitlement.data.coverages.extendedCoverages.size() > 0 && !this.entitlement.data.coverages.extendedCoverages.get(0).getCoverageType().trim().isEmpty()) {
            LinearLayout serviceHeader = root.findViewById(IdRes.serviceSectionLayout);
            root.findViewById(IdRes.serviceSectionFrame).setVisibility(View.VISIBLE);
            populateServiceSection(serviceHeader, inflater);
        }

        if (this.entitlement.data.coverages.standardCoverages != null && this.entitlement.data.coverages.standardCoverages.size() > 0 && !this.entitlement.data.coverages.standardCoverages.get(0).getCoverageType().trim().isEmpty()) {
            LinearLayout agreementHeader = root.findViewById(IdRes.agreementSectionLayout);
            root.findViewById(IdRes.agreementSectionFrame).setVisibility(View.VISIBLE);
            populateAgreementSection(agreementHeader, inflater);
        }
    }

    /**
     * Builds the service section from the extended coverages, one row per entry in list order. The
     * parameter shadows the field of the same name; the field is reassigned to the rows container,
     * which is what serviceToggleListener animates.
     */
    private void populateServiceSection(LinearLayout serviceSection, LayoutInflater inflater) {
        View lastRow = null;
        serviceSection.setVisibility(View.VISIBLE);
        setupSectionHeader(serviceSection, this.context.getResources().getString(StringRes.serviceSectionTitle), serviceToggleListener);
        this.serviceSection = serviceSection.findViewById(IdRes.sectionRows);
        for (int i = 0; i < this.entitlement.data.coverages.extendedCoverages.size(); i++) {
            CoverageEntry cov = this.entitlement.data.coverages.extendedCoverages.get(i);
            lastRow = createDetailRow(inflater, this.serviceSection, cov.coverageType, cov.coverageDescription, cov.startDate, cov.endDate, false);
        }
        //To disable the last hairline separator line
        if (lastRow != null)
            lastRow.setVisibility(View.GONE);
    }

    /**
     * Builds the agreement section from the standard coverages in the same way, storing its rows
     * container in agreementSection for agreementToggleListener.
     */
    private void populateAgreementSection(LinearLayout serviceSection, LayoutInflater inflater) {
        View lastRow = null;
        serviceSection.setVisibility(View.VISIBLE);
        setupSectionHeader(serviceSection, this.context.getResources().getString(StringRes.agreementSectionTitle), agreementToggleListener);
        this.agreementSection = serviceSection.findViewById(IdRes.sectionRows);
        for (int i = 0; i < this.entitlement.data.coverages.standardCoverages.size(); i++) {
            StandardCoverage stdCov = this.entitlement.data.coverages.standardCoverages.get(i);
            lastRow = createDetailRow(inflater, this.agreementSection, stdCov.coverageType, stdCov.coverageDescription, stdCov.startDate, stdCov.endDate, false);
        }
        //To disable the last hairline separator line
        if (lastRow != null)
            lastRow.setVisibility(View.GONE);
    }

    /**
     * Builds the product section from the registered coverages in the same way, storing its rows
     * container in productSection for productToggleListener.
     */
    private void populateProductSection(LinearLayout serviceSection, LayoutInflater inflater) {
        View lastRow = null;
        serviceSection.setVisibility(View.VISIBLE);
        setupSectionHeader(serviceSection, this.context.getResources().getString(StringRes.productSectionTitle), productToggleListener);
        this.productSection = serviceSection.findViewById(IdRes.sectionRows);
        for (int i = 0; i < this.entitlement.data.coverages.registeredCoverages.size(); i++) {
            RegisteredCoverage cov = this.entitlement.data.coverages.registeredCoverages.get(i);
            lastRow = createDetailRow(inflater, this.productSection, cov.coverageType, cov.coverageDescription, cov.startDate, cov.endDate, false);
        }
        //To disable the last hairline separator line
        if (lastRow != null)
            lastRow.setVisibility(View.GONE);
    }

    /**
     * Fills the owner name, the install, register and manufacture dates, and the serial number
     * from entitlement.data. Blank dates show the not-available string; dates that fail to parse
     * are logged and keep the layout's own text.
     */
    private void bindOwnerAndDates(View root) {
        OwnerDatesViews ownerAndDatesViews = new OwnerDatesViews();
        ownerAndDatesViews.ownerLabel = (TextView) root.findViewById(IdRes.ownerLabel);
        ownerAndDatesViews.ownerLabel.setTypeface(FontLoader.getTypeface(this.context));

        ownerAndDatesViews.ownerName = (TextView) root.findViewById(IdRes.ownerName);
        ownerAndDatesViews.ownerName.setTypeface(FontLoader.getTypeface(this.context));

        String notAvailableValue = this.context.getString(StringRes.notAvailable);

        if (this.entitlement.data.owner != null) {
            // Both names blank gives not-available and a blank first name gives the last name
            // alone. Otherwise "first last" is built from the untrimmed values, so a first name
            // with a blank last name ends in a space.
            if (this.entitlement.data.owner.getFirstName().trim().isEmpty() && this.entitlement.data.owner.getLastName().trim().isEmpty()) {
                ownerAndDatesViews.ownerName.setText(notAvailableValue);
            } else {
                String fullName = this.entitlement.data.owner.getFirstName().trim().isEmpty() ? this.entitlement.data.owner.getLastName() :
                        String.format("%1$s %2$s", this.entitlement.data.owner.getFirstName(), this.entitlement.data.owner.getLastName());
                ownerAndDatesViews.ownerName.setText(fullName);
            }
        } else {
            ownerAndDatesViews.ownerName.setText(notAvailableValue);
        }

        ownerAndDatesViews.installLabel = (TextView) root.findViewById(IdRes.installDateLabel);
        ownerAndDatesViews.installLabel.setTypeface(FontLoader.getTypeface(this.context));

        ownerAndDatesViews.installDate = (TextView) root.findViewById(IdRes.installDate);
        ownerAndDatesViews.installDate.setTypeface(FontLoader.getTypeface(this.context));

        // Each date is trimmed only for the blank test; the raw value is what goes to
        // formatIsoDate.
        if (!this.entitlement.data.getInstallDate().trim().isEmpty()) {
            try {
                ownerAndDatesViews.installDate.setText(AppUtils.formatIsoDate(this.entitlement.data.getInstallDate()));
            } catch (ParseException ex) {
                ServiceLocator.get(Logger.class).log("DetailsPageFragment", 'e', "Fail to parse warranty install date" + ex.getLocalizedMessage());
            }
        } else {
            ownerAndDatesViews.installDate.setText(notAvailableValue);
        }

        ownerAndDatesViews.registerLabel = (TextView) root.findViewById(IdRes.registerDateLabel);
        ownerAndDatesViews.registerLabel.setTypeface(FontLoader.getTypeface(this.context));

        ownerAndDatesViews.registerDate = (TextView) root.findViewById(IdRes.registerDate);
        ownerAndDatesViews.registerDate.setTypeface(FontLoader.getTypeface(this.context));

        if (!this.entitlement.data.getRegisterDate().trim().isEmpty()) {
            try {
                ownerAndDatesViews.registerDate.setText(AppUtils.formatIsoDate(this.entitlement.data.getRegisterDate()));
            } catch (ParseException ex) {
                ServiceLocator.get(Logger.class).log("DetailsPageFragment", 'e', "Fail to parse warranty register date" + ex.getLocalizedMessage());
            }
        } else {
            ownerAndDatesViews.registerDate.setText(notAvailableValue);
        }

        ownerAndDatesViews.manufactureLabel = (TextView) root.findViewById(IdRes.manufactureDateLabel);
        ownerAndDatesViews.manufactureLabel.setTypeface(FontLoader.getTypeface(this.context));

        ownerAndDatesViews.manufactureDate = (TextView) root.findViewById(IdRes.manufactureDate);
        ownerAndDatesViews.manufactureDate.setTypeface(FontLoader.getTypeface(this.context));

        if (!this.entitlement.data.getManufactureDate().trim().isEmpty()) {
            try {
                ownerAndDatesViews.manufactureDate.setText(AppUtils.formatIsoDate(this.entitlement.data.getManufactureDate()));
            } catch (ParseException ex) {
                ServiceLocator.get(Logger.class).log("DetailsPageFragment", 'e', "Fail to parse warranty manufacturer date" + ex.getLocalizedMessage());
            }
        } else {
            ownerAndDatesViews.manufactureDate.setText(notAvailableValue);
        }

        // The serial container is made visible only for a non-blank serial; otherwise it keeps its
        // layout visibility and the serial holder fields stay null.
        if (!this.entitlement.data.getSerialNumber().trim().isEmpty()) {
            LinearLayout serialNumberContainer = (LinearLayout) root.findViewById(IdRes.serialNumberContainer);
            serialNumberContainer.setVisibility(View.VISIBLE);

            ownerAndDatesViews.serialLabel = (TextView) root.findViewById(IdRes.serialNumberLabel);
            ownerAndDatesViews.serialLabel.setTypeface(FontLoader.getTypeface(this.context));

            ownerAndDatesViews.serialNumber = (TextView) root.findViewById(IdRes.serialNumber);
            ownerAndDatesViews.serialNumber.setTypeface(FontLoader.getTypeface(this.context));
            ownerAndDatesViews.serialNumber.setText(this.entitlement.data.getSerialNumber());
        }
    }

    /**
     * Fills model, part number, brand and description, and shows the data banner if it is
     * non-empty. Because showBanner reuses one banner layout, this banner replaces whichever one
     * showStatusBanners displayed just before.
     */
    private void bindProductInfo(View root) {
        ProductViews productViews = new ProductViews();
        productViews.modelText = root.findViewById(IdRes.modelText);
        productViews.modelText.setTypeface(FontLoader.getTypeface(this.context));
        // In %1s and %2s the digits are minimum widths, not argument positions, so arguments go in
        // order and short strings are left-padded. Label "Model" with value "X" gives "Model  X",
        // and an empty value gives "Model" plus three spaces. A null value is printed as null.
        String modelRef = String.format("%1s %2s", this.context.getResources().getString(StringRes.modelLabel), this.entitlement.data.getModel());
        productViews.modelText.setText(modelRef);

        productViews.partNumberText = root.findViewById(IdRes.partNumberText);
        productViews.partNumberText.setTypeface(FontLoader.getTypeface(this.context));
        String partRef = String.format("%1s %2s", this.context.getResources().getString(StringRes.partNumberLabel), this.entitlement.data.getPartNumber());
        productViews.partNumberText.setText(partRef);

        productViews.brandText = root.findViewById(IdRes.brandText);
        productViews.brandText.setTypeface(FontLoader.getTypeface(this.context));
        String brandRef = String.format("%1s %2s", this.context.getResources().getString(StringRes.brandLabel), this.entitlement.data.getBrand());
        productViews.brandText.setText(brandRef);

        // The banner is checked with isEmpty only, so a whitespace-only banner is still shown.
        if (!this.entitlement.data.getBanner().isEmpty()) {
            showBanner(root, this.entitlement.data.getBanner(), ColorRes.bannerBackground, ColorRes.bannerForeground);
        }

        productViews.descriptionLabel = root.findViewById(IdRes.descriptionLabel);
        productViews.descriptionLabel.setTypeface(FontLoader.getTypeface(this.context));

        productViews.descriptionText = root.findViewById(IdRes.descriptionText);
        productViews.descriptionText.setTypeface(FontLoader.getTypeface(this.context));
        productViews.descriptionText.setText(this.entitlement.data.description);
    }

    /**
     * Shows content in the single banner layout of root, coloring the background with bgColor and
     * the text, close icon and banner icon with tragetColor. Each call overwrites the previous
     * banner's text and colors, so the last call made during onCreateView is what the user sees.
     */
    private void showBanner(View root, String content, int bgColor, int tragetColor) {
        // Declared final so the close listener below can capture it; clicking close hides the
        // layout until another showBanner call makes it visible again.
        final LinearLayout errorBanner = (LinearLayout) root.findViewById(IdRes.bannerLayout);
        errorBanner.setVisibility(View.VISIBLE);
        errorBanner.setBackgroundColor(app.util.AppUtils.getColorCompat(context, bgColor));

        TextView errorText = (TextView) root.findViewById(IdRes.bannerText);
        errorText.setTextColor(app.util.AppUtils.getColorCompat(context, tragetColor));
        errorText.setGravity(GravityCompat.START);
        errorText.setText(content);

        ImageButton closeButton = (ImageButton) root.findViewById(IdRes.bannerCloseButton);
        closeButton.setColorFilter(app.util.AppUtils.getColorCompat(context, tragetColor));
        closeButton.setImageResource(DrawableRes.iconClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errorBanner.setVisibility(View.GONE);
            }
        });

        ImageView iconErrorText = root.findViewById(IdRes.bannerIcon);
        iconErrorText.setImageResource(DrawableRes.iconBanner);
        iconErrorText.setColorFilter(app.util.AppUtils.getColorCompat(context, tragetColor));
    }

    /**
     * Always shows an owner notice first. It uses alert colors and the masked text when the owner
     * exists and is marked masked, and notice colors otherwise, including when owner is null. A
     * non-empty entitlement error message then replaces that notice in the same banner.
     */
    private void showStatusBanners(View root) {
        // Setup the owner banner, depending on whether the owner's name is masked
        if (this.entitlement.data.owner != null && this.entitlement.data.owner.getNameMasked()) {
            showBanner(root, this.context.getResources().getString(StringRes.ownerMaskedNotice), ColorRes.alertBackground, ColorRes.alertForeground);
        } else {
            showBanner(root, this.context.getResources().getString(StringRes.ownerNotice), ColorRes.noticeBackground, ColorRes.bannerForeground);
        }
        //Setup the error banner
        if (this.entitlement.included != null && this.entitlement.included.entitlementErrorMessage != null &&!this.entitlement.included.entitlementErrorMessage.isEmpty()){
            showBanner(root, this.entitlement.included.entitlementErrorMessage, ColorRes.alertBackground, ColorRes.alertForeground);
        }
    }

    // endregion

    // region Fragment Lifecycle
    @Override
    public void onAttach(Context context) {
        // Saves the context before onCreateView, whose helpers rely on it.
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Parses the JSON stored under "entitlementResultObject" in the arguments into the entitlement
     * model, so the fragment must be given arguments holding that key. Fragment arguments survive
     * recreation, so a recreated fragment rebuilds the model from the same JSON.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        entitlement = AppUtils.fromJsonToModel(this.getArguments().getString("entitlementResultObject"));
    }

    /**
     * Inflates the page without attaching it, since the fragment framework adds the returned view
     * to container. The helpers run in a fixed order: status banners first, so a non-empty data
     * banner from bindProductInfo can replace them, then owner and date fields, then the coverage
     * sections.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ViewIds.detailsPage, container, false);

        showStatusBanners(root);
        bindProductInfo(root);
        bindOwnerAndDates(root);
        populateSections(root, inflater);

        return root;
    }

    // endregion

}
