/*
 * Parcelable wrapper over a categories list, which can report whether any category is active.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCategories extends JsonModel implements Parcelable {

    public static final Creator<LoyaltyCategories> CREATOR = creator(LoyaltyCategories::new, LoyaltyCategories[]::new);

    public LoyaltyCategories(JSONObject json) {
        super(json);
    }

    public List<Category> getCategories() {
        List<Category> categories = list("categories", Category::new);
        // A missing list becomes an empty, newly allocated list, so callers can iterate without a
        // null check. Changes to it are not stored.
        return categories == null ? new ArrayList<>() : categories;
    }

    /**
     * Stops at the first active category. The list is rebuilt from JSON on every call, so an empty
     * or missing list gives false.
     */
    public boolean hasActiveCategories() {
        for (Category category : getCategories()) {
            if (category.isActive()) {
                return true;
            }
        }
        return false;
    }

    public static class Category extends JsonModel {

        public Category(JSONObject json) {
            super(json);
        }

        public String getId() {
            return str("id");
        }

        public String getName() {
            return str("name");
        }

        public boolean isActive() {
            // optBoolean yields false when the flag is absent or not a boolean.
            return json.optBoolean("active");
        }
    }
}
