/*
 * Payments hub screen with two parts: a fixed list of entry rows that open payment forms, and
 * saved templates loaded in the background into a RecyclerView. The entry rows are one per
 * category type, then transfer to organization, then card to card. The view state starts in
 * progress mode until the static listener gets the templates bundle. The listener then shows an
 * empty message or installs the adapter, whose clicks come back to onTemplateClick. A template
 * click builds the matching form, passes the template as its order argument and navigates to it.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.List;
import java.util.function.Supplier;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.datamanager.TemplatesHelper;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.ui.adapter.TemplatesRecyclerAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment.FpsTransferOrganizationFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class PaymentsWithTemplatesFragment extends DataDroidFragment
        implements TemplatesRecyclerAdapter.OnTemplateClickListener {

    private ViewState viewState;
    private RecyclerView templates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments_with_templates, container, false);
        // progressFirst is true, so only the progress view is visible until the templates request
        // answers.
        viewState = new ViewState(view.findViewById(R.id.templates_state), savedInstanceState, true);
        templates = view.findViewById(R.id.content);
        LinearLayout entries = view.findViewById(R.id.payment_entries);
        // One row per CategoryType constant, in declaration order. The lambda captures the
        // constant, so each row opens its own category.
        for (CategoryType type : CategoryType.values()) {
            addEntry(inflater, entries, getString(type.getName()),
                    () -> ServicePaymentFragment.newInstance(requireContext(), type));
        }
        addEntry(inflater, entries, getString(R.string.transfer_to_organization),
                FpsTransferOrganizationFragment::new);
        addEntry(inflater, entries, getString(R.string.card_to_card), C2cFragment::new);
        requestData(savedInstanceState);
        return view;
    }

    /**
     * The row is inflated without attaching (false) and then added by addView. The Supplier delays
     * building the fragment until the click, so each click gets a new fragment instance.
     */
    private void addEntry(LayoutInflater inflater, LinearLayout entries, String name, Supplier<Fragment> screen) {
        TextView entry = (TextView) inflater.inflate(R.layout.item_template, entries, false);
        entry.setText(name);
        entry.setOnClickListener(v -> innerClick(screen.get()));
        entries.addView(entry);
    }

    @Override
    protected void requestData(Bundle savedState) {
        // The saved state is not consulted, so the templates request is sent again each time the
        // view is created.
        sendRequest(new TemplatesHelper.TemplatesRequest().addListener(new TemplatesListener(this)));
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.payments_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView(Analytics.SCREEN_MAIN, Analytics.Category.MAIN_SCREEN);
    }

    @Override
    public void onTemplateClick(Template template, View view) {
        Fragment form;
        // Organization-transfer templates open the FPS organization form. It gets an empty Bundle
        // here because the putParcelable call below needs non-null arguments.
        if (template.getOrderFormType() == Order.Type.FPS_TRANSFER_ORG) {
            form = new FpsTransferOrganizationFragment();
            form.setArguments(new Bundle());
        } else {
            // Other templates take serviceId and categoryCode from the template's JSON. A missing
            // serviceId becomes null, and a missing categoryCode falls back to BILLING_ITEM1.
            JSONObject json = template.toJson();
            form = ServicePaymentFragment.newInstanceFromService(template.getTemplateName(),
                    json.optString("serviceId", null),
                    json.optString("categoryCode", CategoryType.BILLING_ITEM1.name()));
        }
        // The template goes under PaymentFragment.ORDER so the opened form receives it as its
        // order.
        form.getArguments().putParcelable(PaymentFragment.ORDER, template);
        innerClick(form);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment only
     * through the base listener's fragment field.
     */
    private static class TemplatesListener extends InsteadOfContentRequestListener<PaymentsWithTemplatesFragment> {

        TemplatesListener(PaymentsWithTemplatesFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Templates arrive under "saved_bundle_data". Null and empty both show the
            // no-templates message; otherwise the adapter gets this fragment as its click
            // listener.
            List<Template> list = bundle.getParcelableArrayList("saved_bundle_data");
            if (list == null || list.isEmpty()) {
                fragment.viewState.setEmptyShow(R.string.no_templates);
            } else {
                fragment.templates.setAdapter(new TemplatesRecyclerAdapter(fragment, list));
            }
        }
    }
}
