/*
 * Lists template names as clickable text rows and highlights the one whose id equals the current
 * template's id. A click passes the template and the tapped view to the listener, and setCurrent
 * moves the highlight by rebinding every row.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Template;

public class TemplatesRecyclerAdapter extends RecyclerView.Adapter<TemplatesRecyclerAdapter.Holder> {

    public interface OnTemplateClickListener {
        void onTemplateClick(Template template, View view);
    }

    private final OnTemplateClickListener listener;
    private final List<Template> templates;
    private Template current;

    public TemplatesRecyclerAdapter(OnTemplateClickListener listener, List<Template> templates) {
        this.listener = listener;
        this.templates = templates;
    }

    public void setCurrent(Template template) {
        current = template;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, because it is cast directly.
        return new Holder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Template template = templates.get(position);
        // Matches by id, so a different object with the same id is still highlighted, and a null
        // current highlights none.
        boolean isCurrent = current != null && Objects.equals(current.getTemplateId(), template.getTemplateId());
        holder.name.setText(template.getTemplateName());
        // 0 is a transparent colour, which clears a highlight left by an earlier bind of this
        // reused view.
        holder.name.setBackgroundColor(isCurrent
                ? ContextCompat.getColor(holder.name.getContext(), R.color.template_current) : 0);
        holder.name.setOnClickListener(v -> listener.onTemplateClick(template, v));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
