/*
 * Lets the user pick an expense category from a list fetched from the server. show sends the
 * request and, if the target is still added when it finishes, builds the dialog from the result
 * with the current code added. onCreateDialog parses the stored JSON strings, preselects the
 * matching code and hands the picked category to a target PfmCategoriesListener.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class PfmCategoriesDialog extends DialogFragment {

    public static final String TAG = "pfm_categories_dialog";
    private static final String CATEGORIES = "categories";
    private static final String CODE = "code";

    public interface PfmCategoriesListener {
        void onPfmCategoryChanged(PfmCategory pfmCategory);
    }

    public static void show(Fragment target, String currentCode) {
        RequestManager.from().execute(new CategoriesRequest().addListener(new EmptyRequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // The request finishes asynchronously, and a target that is no longer added has no
                // manager to show in.
                if (target.isAdded()) {
                    PfmCategoriesDialog dialog = new PfmCategoriesDialog();
                    // The result bundle becomes the arguments, so the category list and the
                    // current code survive recreation.
                    resultData.putString(CODE, currentCode);
                    dialog.setArguments(resultData);
                    dialog.setTargetFragment(target, 0);
                    dialog.show(target.getParentFragmentManager(), TAG);
                }
            }
        }));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<PfmCategory> categories = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Stays -1, meaning no item is checked, when no code matches.
        int checked = -1;
        for (String json : requireArguments().getStringArrayList(CATEGORIES)) {
            try {
                PfmCategory category = new PfmCategory(new JSONObject(json));
                if (category.getCode().equals(requireArguments().getString(CODE))) {
                    // This is the index the category is about to take, since it is added right
                    // after.
                    checked = categories.size();
                }
                categories.add(category);
                names.add(category.getName());
            } catch (JSONException e) {
                // A malformed stored entry aborts dialog creation.
                throw new IllegalStateException(e);
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.category_of_expense)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, (dialog, which) -> {
                    // The picked index matches the categories list, because names were added in
                    // the same order.
                    if (getTargetFragment() instanceof PfmCategoriesListener) {
                        ((PfmCategoriesListener) getTargetFragment()).onPfmCategoryChanged(categories.get(which));
                    }
                    dismiss();
                })
                .create();
    }

    private static class CategoriesRequest extends Request {

        CategoriesRequest() {
            super("json/pfmCategories");
        }

        private CategoriesRequest(Parcel in) {
            super(in);
        }

        @Override
        public Bundle parse(String response) throws JSONException, CustomRequestException {
            // Each category object is stored as its JSON string, so the list fits in a Bundle as
            // strings.
            JSONArray array = ErrorHandler.processErrors(response, this, true).getJSONArray("pfmCategories");
            ArrayList<String> categories = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                categories.add(array.getJSONObject(i).toString());
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(CATEGORIES, categories);
            return bundle;
        }

        /**
         * Recreates the request from a Parcel through the private constructor.
         */
        public static final Parcelable.Creator<CategoriesRequest> CREATOR = new Parcelable.Creator<CategoriesRequest>() {
            @Override
            public CategoriesRequest createFromParcel(Parcel source) {
                return new CategoriesRequest(source);
            }

            @Override
            public CategoriesRequest[] newArray(int size) {
                return new CategoriesRequest[size];
            }
        };
    }
}
