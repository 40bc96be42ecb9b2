/*
 * Assorted view helpers: the app icon as a bitmap, toasts that ignore a null context, dark button
 * styling, an info block inserted at the top of a scroll view's content, hiding the keyboard, and
 * finding the activity behind a context.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.FormParams;

public final class UiUtils {

    private UiUtils() {
    }

    public static Bitmap getAppIcon(Context context) {
        // Decodes the launcher icon resource. BitmapFactory returns null when the icon cannot be
        // decoded as a bitmap, such as a vector drawable.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    public static void showCenterToast(Context context, int textRes) {
        if (context != null) {
            Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showRequiredToast(Context context, int textRes, int duration) {
        if (context != null) {
            Toast.makeText(context, textRes, duration).show();
        }
    }

    public static void makeBtnDark(Button button) {
        button.setBackgroundColor(ContextCompat.getColor(button.getContext(), R.color.toolbar_bg));
        button.setTextColor(Color.WHITE);
    }

    public static void setInfoBlock(FormParams.InfoBlock infoBlock, ScrollView scrollView) {
        // The scroll view's single child must be a ViewGroup. The text goes at index 0 so it
        // appears above the existing content.
        if (infoBlock == null || scrollView == null || !(scrollView.getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        TextView text = new TextView(scrollView.getContext());
        // With a title, the title and text go on separate lines; without one, only the text is
        // shown.
        text.setText(infoBlock.getTitle() == null ? infoBlock.getText()
                : infoBlock.getTitle() + "\n" + infoBlock.getText());
        ((ViewGroup) scrollView.getChildAt(0)).addView(text, 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static Activity getActivity(Context context) {
        // Unwraps base contexts through wrappers such as ContextThemeWrapper until it finds an
        // Activity. Returns null for an application context or a null input.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
