/*
 * Lists the services of one payment category and opens a service payment screen for the tapped
 * row. newInstance stores the category's enum name and its resolved title in the arguments, and
 * onCreateView sends a services request for that category on each view creation. The private
 * request parses the JSON reply into two parallel name and id lists in a Bundle. The private
 * listener binds the names to the ListView and maps a tapped position back to the id at the same
 * index.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class ChooseServiceFragment extends DataDroidFragment {

    private static final String CATEGORY = "category";
    private static final String TITLE = "title";

    private ViewState viewState;
    private ListView list;

    public static Fragment newInstance(Context context, CategoryType type) {
        Fragment fragment = new ChooseServiceFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, type.name());
        // The title text is resolved once here, so setTitle only reads a stored string.
        args.putString(TITLE, context.getString(type.getName()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_service, container, false);
        viewState = new ViewState(view, savedInstanceState, true);
        list = view.findViewById(R.id.content);
        sendRequest(new ServicesRequest(requireArguments().getString(CATEGORY))
                .addListener(new ServicesListener(this)));
        return view;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(requireArguments().getString(TITLE));
    }

    private static class ServicesListener extends InsteadOfContentRequestListener<ChooseServiceFragment> {

        ServicesListener(ChooseServiceFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            ArrayList<String> names = bundle.getStringArrayList("names");
            ArrayList<String> ids = bundle.getStringArrayList("ids");
            // An empty service list shows the no-services empty state instead of a blank list.
            if (names.isEmpty()) {
                fragment.viewState.setEmptyShow(R.string.no_services);
                return;
            }
            String category = fragment.requireArguments().getString(CATEGORY);
            fragment.list.setAdapter(new ArrayAdapter<>(fragment.requireContext(),
                    android.R.layout.simple_list_item_1, names));
            // Both lists are read at the tapped position, which relies on parse adding each name
            // and id in the same loop step; for example, row 2 opens the service whose id is
            // ids[2].
            fragment.list.setOnItemClickListener((parent, v, position, id) -> fragment.innerClick(
                    ServicePaymentFragment.newInstanceFromService(names.get(position), ids.get(position), category)));
        }
    }

    private static class ServicesRequest extends Request {

        ServicesRequest(String categoryCode) {
            // Endpoint path; the category code goes as the categoryCode parameter.
            super("json/services");
            appendParameter("categoryCode", categoryCode);
        }

        @Override
        public Bundle parse(String response) throws JSONException, CustomRequestException {
            // The object returned by ErrorHandler.processErrors must carry a services array;
            // getJSONArray throws JSONException if it is missing.
            JSONArray services = ErrorHandler.processErrors(response, this, true).getJSONArray("services");
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            // Each entry needs both serviceName and serviceId, or getString throws and the whole
            // parse fails; a zero-length array yields two empty lists.
            for (int i = 0; i < services.length(); i++) {
                names.add(services.getJSONObject(i).getString("serviceName"));
                ids.add(services.getJSONObject(i).getString("serviceId"));
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("names", names);
            bundle.putStringArrayList("ids", ids);
            return bundle;
        }
    }
}
