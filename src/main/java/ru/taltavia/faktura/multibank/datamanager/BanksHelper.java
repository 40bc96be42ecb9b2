/*
 * Looks up bank data in the bundled banks JSON resource, which is parsed once and cached in a
 * static array. getSelectedBankSettings picks the entry whose code equals the application code and
 * returns its settings. getBankInfo finds an entry by numeric id and returns its details.
 */
package ru.taltavia.faktura.multibank.datamanager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BankDetails;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.IOUtils;

public final class BanksHelper {

    private static JSONArray banks;

    private BanksHelper() {
    }

    public static BankSettings getSelectedBankSettings() {
        JSONArray all = banks();
        // The first entry is the fallback when no code matches. The loop keeps the last match, so
        // if codes repeat, the later entry wins.
        JSONObject selected = all.optJSONObject(0);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("code").equals(FakturaApp.getApplicationCode())) {
                selected = all.optJSONObject(i);
            }
        }
        // Null only when the array is empty.
        return selected == null ? null : new BankSettings(selected.optJSONObject("settings"));
    }

    public static BankDetails getBankInfo(long bankId) {
        JSONArray all = banks();
        for (int i = 0; i < all.length(); i++) {
            // optLong gives 0 for a missing id, so a bankId of 0 matches an entry that has no id.
            if (all.optJSONObject(i).optLong("id") == bankId) {
                return new BankDetails(all.optJSONObject(i).optJSONObject("details"));
            }
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls parse the resource only once. Any read or parse
     * failure becomes an IllegalStateException naming the resource.
     */
    private static synchronized JSONArray banks() {
        if (banks == null) {
            try (InputStream in = FakturaApp.getAppContext().getResources().openRawResource(R.raw.banks)) {
                banks = new JSONObject(new String(IOUtils.streamToByteArray(in), "UTF-8")).getJSONArray("banks");
            } catch (Exception e) {
                throw new IllegalStateException("res/raw/banks.json", e);
            }
        }
        return banks;
    }
}
