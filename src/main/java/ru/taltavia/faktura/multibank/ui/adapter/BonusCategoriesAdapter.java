/*
 * Lists loyalty categories, each with a button. Active categories show a disabled button with the
 * active label, and inactive ones show an enabled activate button whose click passes the category
 * id to the listener.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;

public class BonusCategoriesAdapter extends RecyclerView.Adapter<BonusCategoriesAdapter.Holder> {

    private final OnActionListener listener;
    private final List<LoyaltyCategories.Category> items;

    public BonusCategoriesAdapter(OnActionListener listener, LoyaltyCategories categories) {
        this.listener = listener;
        // Null categories give an empty list, so getItemCount returns 0.
        this.items = categories == null ? new ArrayList<>() : categories.getCategories();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LoyaltyCategories.Category category = items.get(position);
        holder.name.setText(category.getName());
        // Both the enabled state and the label are set on every bind, because holders are reused
        // for other rows.
        holder.activate.setEnabled(!category.isActive());
        holder.activate.setText(category.isActive() ? R.string.bonus_category_active : R.string.bonus_category_activate);
        holder.activate.setOnClickListener(v -> listener.onOActivate(category.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        final TextView name;
        final Button activate;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.category_name);
            activate = view.findViewById(R.id.category_activate);
        }
    }

    public interface OnActionListener {
        /**
         * Receives the id of the category whose button was tapped.
         */
        void onOActivate(String categoryId);
    }
}
