package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.taltavia.faktura.multibank.ui.activity.MainActivity;

/**
 * The start: the stub bank server runs, Robolectric (the Android host) creates FakturaApp from the
 * manifest and launches MainActivity; prints what the first screen shows.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView templates = activity.findViewById(R.id.content);
        TestSupport.waitFor(() -> templates.getAdapter() != null && templates.getChildCount() > 0);

        List<String> texts = TestSupport.texts(activity.findViewById(R.id.fragment_container));
        System.out.println("== " + activity.getApplication().getClass().getSimpleName() + " / "
                + activity.getClass().getSimpleName() + ": " + activity.getTitle() + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.size() > 2);
    }
}
