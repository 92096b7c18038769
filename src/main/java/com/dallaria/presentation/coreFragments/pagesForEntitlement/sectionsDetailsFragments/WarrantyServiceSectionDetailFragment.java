/*
 * Shows one section of a warranty entitlement result as a list. onCreate reads two string
 * arguments: it parses the JSON one into a ResponseEnvelope through AppUtils.fromJsonToModel and
 * keeps the other as the section name. onCreateView then inflates the layout and picks the list
 * adapter from that section name. Android runs onCreate before onCreateView, so the two fields it
 * sets are ready by then. The arguments bundle must therefore be set before the fragment is
 * created.
 */
package com.dallaria.presentation.coreFragments.pagesForEntitlement.sectionsDetailsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.AppUtils;

import listing.CaseDetailsResponse;

import java.util.ArrayList;

import app.warranty3.ResponseEnvelope;

import resources.IdRes;
import app.resources.ViewIds;

import giveaway.UnitResult;

public class WarrantyServiceSectionDetailFragment extends BaseFragment {
    private ResponseEnvelope entitlementResult;
    private String sectionType;

    private ListView listView;
    private View rootView;
    private CaseDetailsResponse serviceHistoryAdapter;
    private UnitResult serviceContractsAdapter;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_warranty_service_section_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The entitlement result arrives as a JSON string under this key. The second key carries
        // the section name that onCreateView matches against "Service History" and "Service
        // Contracts".
        String entitlementResultStr = bundle.getString("entitlementResultObject");
        sectionType = bundle.getString("warrantyResultSectionServiceDetail");

        entitlementResult = AppUtils.fromJsonToModel(entitlementResultStr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        listView = rootView.findViewById(IdRes.service_list);

        // The section type decides which list of the entitlement result is shown
        if (sectionType.equals("Service History")) {
            // The list is cast to a raw ArrayList for the adapter, which is built with the
            // fragment's current context.
            serviceHistoryAdapter = new CaseDetailsResponse(getContext(),
                    (ArrayList) entitlementResult.data.serviceHistory);

            listView.setAdapter(serviceHistoryAdapter);
        } else if (sectionType.equals("Service Contracts")) {
            serviceContractsAdapter = new UnitResult(getContext(),
                    (ArrayList) entitlementResult.data.serviceContractInfo.planInfo);

            listView.setAdapter(serviceContractsAdapter);
        }

        // Any other section name leaves the ListView without an adapter, so the section shows no
        // rows.
        return rootView;
    }
}
