/*
 * Exercises the app's start-up and shared plumbing under Robolectric against a stub bank server:
 * application flags and analytics set-up, the main screen's template list, mode and language
 * switches, web-view app links, push handling and how the request layer routes errors. Most tests
 * start MainActivity through startMain, which blocks until the template list has rows. Because
 * server replies arrive off the main thread, the tests then poll with TestSupport.waitFor.
 * Analytics effects are checked through log lines under the "FA" tag. Server-side effects are read
 * from the stub's data("...") JSON sections, which the tests also edit to shape the replies.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AcceptedPushMessage;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.api.fcm.MyFcmListenerService;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.fragment.CardFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.util.DeepLinkWebViewClient;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.LanguageUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.stubserver.BankServer;

/** Issue 3: the app start, request layer, analytics, app links and push. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Stub server handle; each test reads and changes its JSON sections to set up replies and to
     * check what the app sent.
     */
    private BankServer server;

    @Before
    public void setUp() {
        // Taken in @Before so every test has it before any activity starts or any request runs.
        server = TestSupport.server();
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so the first fragment is
        // attached before the wait below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView templates = activity.findViewById(R.id.content);
        // Waits until the template list has at least one child, meaning the server's templates
        // reply has been bound; callers can then click rows without racing the load.
        TestSupport.waitFor(() -> templates.getChildCount() > 0);
        return activity;
    }

    private Fragment screen(MainActivity activity) {
        // The fragment currently in the main container; tests check its class to tell which screen
        // is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void appStartsFromManifestAndShowsServerTemplates() throws Exception {
        FakturaApp app = (FakturaApp) RuntimeEnvironment.getApplication();
        assertEquals("multibank", FakturaApp.getApplicationCode());
        assertFalse(FakturaApp.hasFullscreenBg());
        assertFalse(FakturaApp.isLiteMode());

        // the mend: Analytics.init sees the application code
        Field instance = Analytics.class.getDeclaredField("instance");
        // Clearing the Analytics singleton and the application code makes the onCreate call below
        // run init from scratch, so the checked log line comes from this test rather than an
        // earlier start.
        instance.setAccessible(true);
        instance.set(null, null);
        FakturaApp.setApplicationCode(null);
        // Re-running onCreate by hand repeats start-up; the assertion then expects the code to be
        // back to "multibank" in the user-property log line.
        app.onCreate();
        assertTrue(ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(l -> l.msg.equals("Setting user property: applicationCode=multibank")));

        // Removing the second template on the server before the activity starts means that entry
        // must not be listed; here "Домашний интернет" is expected to be missing.
        server.data("templates").getJSONArray("templates").remove(1);
        MainActivity activity = startMain();
        assertEquals(activity.getString(R.string.payments_title), activity.getTitle().toString());
        List<String> texts = TestSupport.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(texts.toString(), texts.contains("Мой телефон") && texts.contains("Аренда офиса"));
        assertFalse(texts.contains("Домашний интернет"));
        // Besides the server's templates, the screen also lists fixed entries whose labels come
        // from string resources.
        assertTrue(texts.contains(activity.getString(R.string.category_billing_item1))
                && texts.contains(activity.getString(R.string.card_to_card)));
        // The started activity becomes the application's current base activity, and the app counts
        // as being in the foreground.
        assertEquals(app.getCurrentBaseActivity(), activity);
        assertTrue(FakturaApp.isApplicationInForeground());
    }

    @Test
    public void modeAndLanguageSwitchesAreKept() {
        // Session starts in the MW state. changeMode flips both FakturaApp's lite flag and
        // Session, and it stores launch_lite_mode in prefs.
        assertTrue(Session.getInstance().isMW());
        FakturaApp.changeMode();
        assertTrue(FakturaApp.isLiteMode());
        assertFalse(Session.getInstance().isMW());
        assertTrue(FakturaApp.getPrefs().getBoolean("launch_lite_mode", false));

        // setLanguage("ru") is seen both by isRu and by LanguageUtils' language key.
        FakturaApp.setLanguage("ru");
        assertTrue(FakturaApp.isRu());
        assertEquals("ru", LanguageUtils.getLanguageKey());
    }

    @Test
    public void leavingMainScreenSendsClickEvent() {
        MainActivity activity = startMain();
        RecyclerView templates = activity.findViewById(R.id.content);
        // The wait needs both a different fragment and that fragment resumed, because the click
        // event is checked only after the next screen is up.
        templates.getChildAt(0).performClick(); // "Мой телефон"
        TestSupport.waitFor(() -> !(screen(activity) instanceof PaymentsWithTemplatesFragment)
                && screen(activity).isResumed());
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.equals(
                "Logging event: click, {category=screen_home, message_id=screen_mobile}")));
    }

    @Test
    public void appLinksInWebViewOpenTheirScreen() {
        MainActivity activity = startMain();
        DeepLinkWebViewClient client = new DeepLinkWebViewClient();
        WebView webView = new WebView(activity);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/card?account=1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "faktura://card?account=40817810000000000001&pan=1234"));
        TestSupport.waitFor(() -> screen(activity) instanceof CardFragment);
        assertTrue(client.shouldOverrideUrlLoading(webView, "faktura://payments"));
        TestSupport.waitFor(() -> screen(activity) instanceof PaymentsWithTemplatesFragment);
    }

    /**
     * Builds a push as a RemoteMessage from a Bundle holding a sender, a message id and a
     * "message" payload that the service parses as JSON.
     */
    private static RemoteMessage push(String id, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "bank");
        bundle.putString("messageId", id);
        bundle.putString("message", message);
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushesPostNotificationsThatOpenMainActivity() throws Exception {
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A payload with deepLink yields a notification whose intent has action deep_link and
        // carries the link. One without it yields action n_p and carries the text.
        service.onMessageReceived(push("m1", "{\"text\":\"Карта пополнена\",\"deepLink\":\"faktura://payments\"}"));
        service.onMessageReceived(push("m2", "{\"text\":\"Новости банка\"}"));
        // Each posted notification's content PendingIntent is unwrapped to its saved Intent, so
        // its action, target and extras can be checked.
        List<Intent> posted = shadowOf(nm).getAllNotifications().stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent()).collect(Collectors.toList());
        assertEquals(2, posted.size());
        Intent link = posted.stream().filter(i -> "deep_link".equals(i.getAction())).findFirst().get();
        Intent plain = posted.stream().filter(i -> "n_p".equals(i.getAction())).findFirst().get();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("faktura://payments", link.getStringExtra("deep_link"));
        assertEquals("Новости банка", plain.getStringExtra("text"));
        // Each handled push is also acknowledged to the server, so both ids end up in its accepted
        // list.
        TestSupport.waitFor(() -> server.data("push").optJSONArray("accepted").length() == 2);

        // An unparseable payload posts nothing, logs "decrypt error" under the service tag and
        // reports a "push decrypt error" to the server.
        service.onMessageReceived(push("m3", "not json"));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertTrue(ShadowLog.getLogsForTag(MyFcmListenerService.TAG).stream().anyMatch(l -> l.msg.equals("decrypt error")));
        TestSupport.waitFor(() -> server.data("push").optJSONArray("errors").length() == 1);
        assertTrue(server.data("push").getJSONArray("errors").getString(0).contains("push decrypt error"));

        // join() ensures the token has been stored and sent before the checks below read it.
        Thread fcm = new Thread(() -> service.onNewToken("new-token")); // FCM's worker thread
        fcm.start();
        fcm.join();
        String stored = FcmRegisterHelper.getRegistrationId();
        assertNotNull(stored);
        // The locally stored registration id must be the same value the server received as pushId.
        assertEquals(stored, server.data("push").getString("pushId"));
    }

    /**
     * Runs ErrorHandler.processErrors on a raw answer and returns the CustomRequestException it
     * throws; an answer that throws nothing fails the test.
     */
    private static CustomRequestException error(String answer, Request request) throws Exception {
        try {
            ErrorHandler.processErrors(answer, request, true);
        } catch (CustomRequestException e) {
            return e;
        }
        throw new AssertionError("no error for " + answer);
    }

    /** What the request's listener got (on the main thread): the custom error or the connection error. */
    private static Object run(Request request) {
        // Set by whichever listener callback fires. The custom-error branch stores null when not
        // called on the main looper, so the result stays unset in that case.
        AtomicReference<Object> got = new AtomicReference<>();
        RequestManager.from().execute(request.addListener(new EmptyRequestListener() {
            @Override
            public void onRequestCustomError(Request r, CustomRequestException e) {
                got.set(Looper.myLooper() == Looper.getMainLooper() ? e : null);
            }

            @Override
            public void onRequestConnectionError(Request r, String error) {
                got.set(error);
            }
        }));
        TestSupport.waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void serverErrorsReachListenersOnTheMainThread() throws Exception {
        // An empty message id makes the server answer with result 2 and its message, which is
        // delivered as a custom error.
        CustomRequestException error = (CustomRequestException) run(new AcceptedPushMessage(""));
        assertEquals(2, error.getErrorCode());
        assertEquals("Нет идентификатора сообщения", error.getMessage());
        // An anonymous subclass points the request at port 1 on localhost; the listener then gets
        // the connection_error string instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error),
                run(new AcceptedPushMessage("y") {
                    @Override
                    public String getUrl() {
                        return "http://localhost:1/json/x";
                    }
                }));

        // confirmation: the one-time code's message goes with the request
        Request pay = new AcceptedPushMessage("x");
        // Result 1 with an otp block makes processErrors throw code 1. It also stores the message
        // as the request's confirm-dialog message and puts an OtpMessage in the request's bundle
        // under "otp_key".
        assertEquals(1, error("{\"result\":1,\"message\":\"Введите код\",\"otp\":{\"codeLength\":6}}", pay).getErrorCode());
        assertEquals("Введите код", pay.getConfirmDialogMessage());
        assertEquals(6, ((OtpMessage) pay.getBundle().getParcelable("otp_key")).getCodeLength());
        // form changed: the new form params under the request's url
        assertTrue(error("{\"result\":6,\"formParams\":{}}", pay).getDetails()
                .getParcelable(AcceptedPushMessage.URL) instanceof FormParams);
        // Result 0 throws nothing, and the parsed answer is returned.
        assertEquals(0, ErrorHandler.processErrors("{\"result\":0}", pay, true).getInt("result"));
    }
}
