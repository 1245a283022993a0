/*
 * Drives the app's cloud card flows end to end under Robolectric, starting every test from a
 * logged-in Home on a simulated phone with NFC switched on. Helpers chain together: applyFor
 * builds on applyScreen and pick, activeCard adds smsCode and submitCode, and cardList accepts the
 * prompt to pay with the app by default. Card state is then checked through the card controller
 * singleton. After each test the card client's statics, the controller and service singletons and
 * EventBus's default instance are reset, so the next test starts with no cards. Reader plays a
 * payment terminal by binding the HCE service and exchanging APDU messages with it.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.cardemulation.HostApduService;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.gieseckedevrient.android.hceclient.CPSClientImpl;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.unionpay.ActivationActivity;
import com.melvitix.iap.ui.unionpay.ApplyCompleteActivity;
import com.melvitix.iap.ui.unionpay.ApplyQuickPassActivity;
import com.melvitix.iap.ui.unionpay.DeletedUnionPayCardActivity;
import com.melvitix.iap.ui.unionpay.HelpInfoActivity;
import com.melvitix.iap.ui.unionpay.MyUnionPayCardActivity;
import com.melvitix.iap.ui.unionpay.PaymentActivity;
import com.melvitix.iap.ui.unionpay.UnionPayCardDetailActivity;
import com.melvitix.iap.unionpay.cpclient.ApduService;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.unionpay.cpclient.CpUtils;
import com.melvitix.iap.unionpay.cpclient.HceClientService;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.view.SwitchView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCardEmulation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** Cloud QuickPass cards (HCE): apply, activate, the card list, NFC payment, and the three screens joined by name. */
public class QuickPassTest extends AppTest {

    /**
     * Home activity from setup; routes and tab items are reached through it, and the payment
     * screen is expected to be started from it.
     */
    Activity home;

    /** A phone with NFC, switched on; the seed's user logged in on Home. */
    @Before
    public void nfcPhoneLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter's hardware flag is what the last test clears to simulate a phone without
        // NFC; the two features advertise NFC and host card emulation, and enabling the default
        // adapter makes it report NFC on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        home = AppRunner.home();
        // The login must finish first; the assertion below then polls until Home has stored the
        // mobile under the card client's registered-user preference.
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        // Home registers the phone's user with the card client once the login is broadcast
        assertTrue(AppRunner.runUntil(() -> LoginTest.MOBILE.equals(
                GestureSettingHelper.getPreferenceOrDefault(home, "CPS_RegisteredUserName", ""))));
    }

    /** The card client, its cards and the controller live as long as the process: a new one has none. */
    @After
    public void newProcess() throws Exception {
        // Resetting the singletons and EventBus's default instance means the next getInstance or
        // getDefault builds a fresh object, so subscribers and cards from this test do not carry
        // over.
        AppRunner.reset(CPSClientImpl.class, "app");
        AppRunner.reset(CPSClientImpl.class, "defaultCardId");
        // These are static fields reached by reflection; the card list is cleared in place, and
        // the flags are set back by hand.
        Field f = CPSClientImpl.class.getDeclaredField("cards");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        f = CPSClientImpl.class.getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(null, false);
        f = CPSClientImpl.class.getDeclaredField("registerUserId");
        f.setAccessible(true);
        f.set(null, "");
        AppRunner.reset(CpApplicationController.class, "instance");
        AppRunner.reset(HceClientService.class, "instance");
        AppRunner.reset(EventBus.class, "defaultInstance");
    }

    /**
     * Controllers of activities opened through open, kept so that finished ones can be taken
     * through pause, stop and destroy at the next open.
     */
    final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    /** Starts the activity as the host would, and ends those that finished (the host destroys them, which unregisters their receivers). */
    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        // Iterates over a copy because finished controllers are removed from running inside the
        // loop, which would otherwise throw ConcurrentModificationException.
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                // Only finishing activities are destroyed; ones still showing keep their
                // receivers, which the list test relies on when a destroyed list must stop adding
                // rows.
                c.pause().stop().destroy();
                running.remove(c);
            }
        }
        // The class comes from the intent's explicit component, so an implicit intent with no
        // component fails here; setup takes the activity through create, start, postCreate, resume
        // and visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        running.add(c);
        return c.get();
    }

    static String started(Intent intent) {
        // Null when nothing was started, so assertEquals against an expected class reports a
        // missing start as null instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The apply screen, reached by its route. */
    Activity applyScreen() throws Exception {
        Intent next = AppRunner.route(home, "applyQuickPass");
        assertEquals(ApplyQuickPassActivity.class.getName(), started(next));
        return open(next);
    }

    /** Picks the user's bank card at index (trans 1012) and types the pay password. */
    Activity pick(Activity apply, int index) throws Exception {
        taps();
        // The dialog is awaited by its confirm button's text, the first NumberPicker under the
        // dialog root is set to the index, and the password is appended to whatever the field
        // holds, so two picks on one screen would double it.
        apply.findViewById(R.id.iv_cardno).performClick();
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("确定")));
        NumberPicker picker = find(LoginTest.dialogView(), NumberPicker.class);
        picker.setValue(index);
        LoginTest.find(LoginTest.dialogView(), "确定").performClick();
        ((TextView) apply.findViewById(R.id.et_pwd)).append("135790");
        return apply;
    }

    /** Applies for a cloud card for the bank card at index; the activation screen that follows, started. */
    Activity applyFor(int index) throws Exception {
        // The apply screen's submit is expected to start activation directly, carrying the new
        // card's id as the cardId extra that activeCard reads back.
        Activity apply = pick(applyScreen(), index);
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        Intent next = AppRunner.nextStarted(apply);
        assertEquals(ActivationActivity.class.getName(), started(next));
        return open(next);
    }

    /** The activation code of the latest message the card client sent to the phone. */
    String smsCode() throws Exception {
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification with the latest when, so a second activation in one test reads
        // its own code rather than the first card's; the code is the last six characters of the
        // text.
        assertTrue(AppRunner.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        Notification newest = Collections.max(shadowOf(nm).getAllNotifications(), Comparator.comparingLong(n -> n.when));
        String text = newest.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("发往" + LoginTest.MOBILE));
        return text.substring(text.length() - 6);
    }

    /** Enters the code on the activation screen and submits it. */
    void submitCode(Activity activation, String code) throws Exception {
        ((TextView) activation.findViewById(R.id.et_verify_code)).setText(code);
        taps();
        activation.findViewById(R.id.btn_submit).performClick();
    }

    /** The card list, reached by its item on the 卡券 tab, once it shows the given number of rows. */
    Activity cardList(int rows) throws Exception {
        // Tab index 2 with the item's label; rows can appear after setup, so it polls until the
        // container holds exactly the given count.
        Intent next = AppRunner.tapItem(home, 2, "我的云闪付卡");
        assertEquals(MyUnionPayCardActivity.class.getName(), started(next));
        Activity list = open(next);
        ViewGroup cards = list.findViewById(R.id.ll_card);
        assertTrue(AppRunner.runUntil(() -> cards.getChildCount() == rows));
        // If ApduService is not yet the default payment service, the list is expected to have
        // started the change-default request for it; granting it through the shadow means later
        // lists in the same test skip this branch.
        ComponentName apdu = new ComponentName(list, ApduService.class);
        if (!CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(list)).isDefaultServiceForCategory(apdu, CardEmulation.CATEGORY_PAYMENT)) {
            // the app asks the user to pay with it by default; the user says yes
            Intent ask = AppRunner.nextStarted(list);
            assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, ask.getAction());
            assertEquals(apdu, ask.getParcelableExtra(CardEmulation.EXTRA_SERVICE_COMPONENT));
            ShadowCardEmulation.setDefaultServiceForCategory(apdu, CardEmulation.CATEGORY_PAYMENT);
        }
        return list;
    }

    /** Applies for and activates a cloud card for the bank card at index; its card id. */
    String activeCard(int index) throws Exception {
        Activity activation = applyFor(index);
        submitCode(activation, smsCode());
        assertEquals(ApplyCompleteActivity.class.getName(), started(AppRunner.nextStarted(activation)));
        // The same id the apply screen passed to activation.
        return activation.getIntent().getStringExtra("cardId");
    }

    /**
     * Wraps the controller's checked lookup so it can run inside runUntil lambdas; a revoked card
     * gives null, as the list test asserts.
     */
    static CPSPaymentCard card(String cardId) {
        try {
            return CpApplicationController.getInstance().getPaymentCardWithId(cardId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search: the root itself if it matches, else the first match in child order, else
     * null.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void applyChecksTheFormThenTheCardClientIssuesACloudCard() throws Exception {
        Activity apply = applyScreen();
        // Cleared after the screen opens, so only the requests this test triggers are compared.
        servers.transLog.clear();
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        // Both fields are empty on this first submit and the card message shows, so the card is
        // checked before the password.
        assertEquals(apply.getString(R.string.check_card_empty), LoginTest.toast());
        pick(apply, 1);
        // The masked number keeps the first six and last four digits in groups of four:
        // 2336100000067890 shows as 2336 10** **** 7890.
        assertEquals("2336 10** **** 7890", ((TextView) apply.findViewById(R.id.et_cardno)).getText().toString());
        ((TextView) apply.findViewById(R.id.et_pwd)).setText("");
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals(apply.getString(R.string.check_pwd6_empty), LoginTest.toast());
        // Neither failed validation reached the server; only the picker's 1012 request was made.
        assertEquals(Arrays.asList("1012"), servers.transLog);

        ((TextView) apply.findViewById(R.id.et_pwd)).append("135790");
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        Intent activation = AppRunner.nextStarted(apply);
        assertEquals(ActivationActivity.class.getName(), started(activation));
        // 1033 is sent only once both fields are valid; the card is issued as INACTIVATED and the
        // apply screen finishes.
        assertEquals(Arrays.asList("1012", "1033"), servers.transLog);
        assertEquals("申请成功", LoginTest.toast());
        CPSPaymentCard card = card(activation.getStringExtra("cardId"));
        assertEquals("2336100000067890", card.getPan());
        assertEquals(CPSPaymentCard.CardState.INACTIVATED, card.getState());
        assertTrue(apply.isFinishing());
    }

    @Test
    public void aTypedCardNumberIsAppliedForWithoutThePicker() throws Exception {
        // A full number typed into the card field is applied for without the picker ever opening.
        Activity apply = applyScreen();
        ((TextView) apply.findViewById(R.id.et_cardno)).setText("2336100000067890");
        ((TextView) apply.findViewById(R.id.et_pwd)).append("135790");
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        Intent activation = AppRunner.nextStarted(apply);
        assertEquals(ActivationActivity.class.getName(), started(activation));
        assertEquals("2336100000067890", card(activation.getStringExtra("cardId")).getPan());
    }

    @Test
    public void theCodeSentToThePhoneActivatesTheCardWhichBecomesTheDefault() throws Exception {
        Activity activation = applyFor(0);
        String cardId = activation.getIntent().getStringExtra("cardId");
        // The toast quotes the logged-in mobile the code went to.
        assertEquals("激活码已发送到" + LoginTest.MOBILE, LoginTest.toast());
        // the countdown's first second (its Timer thread posts each tick)
        assertTrue(AppRunner.runUntil(() -> AppRunner.screenText(activation).contains("s\"")));
        submitCode(activation, smsCode());
        Intent next = AppRunner.nextStarted(activation);
        assertEquals(ApplyCompleteActivity.class.getName(), started(next));
        // Activation turns the card READY and makes it the default.
        assertEquals(CPSPaymentCard.CardState.READY, card(cardId).getState());
        assertTrue(card(cardId).isDefaultCard());
        assertTrue(activation.isFinishing());
        Activity guide = open(next);
        // the guide asks the user to pay with the app by default
        Intent ask = AppRunner.nextStarted(guide);
        assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(new ComponentName(guide, ApduService.class), ask.getParcelableExtra(CardEmulation.EXTRA_SERVICE_COMPONENT));
        guide.findViewById(R.id.btn_submit).performClick();
        assertEquals(MyUnionPayCardActivity.class.getName(), started(AppRunner.nextStarted(guide)));
    }

    @Test
    public void cardListSetsTheDefaultRevokesAndOpensActivationOrDetail() throws Exception {
        String first = activeCard(0);
        String second = activeCard(1);
        Activity list = cardList(2);
        ViewGroup rows = list.findViewById(R.id.ll_card);
        // the second card, activated last, is the default
        assertTrue(rows.getChildAt(1).findViewById(R.id.tv_default).isShown());
        assertFalse(rows.getChildAt(0).findViewById(R.id.tv_default).isShown());
        list.findViewById(R.id.help_tv).performClick();
        assertEquals(HelpInfoActivity.class.getName(), started(AppRunner.nextStarted(list)));
        // Help finishes the list, so a fresh list is opened and its rows1 are watched by the steps
        // below.
        assertTrue(list.isFinishing());

        list = cardList(2);
        ViewGroup rows1 = list.findViewById(R.id.ll_card);
        // Within a row, tv1 followed by confirm makes that card the default; tv3 followed by
        // confirm revokes it.
        rows1.getChildAt(0).findViewById(R.id.tv1).performClick();
        LoginTest.find(LoginTest.dialogView(), "确定").performClick();
        assertEquals("设置成功", LoginTest.toast());
        assertTrue(card(first).isDefaultCard());
        assertTrue(AppRunner.runUntil(() -> rows1.getChildCount() == 2 && rows1.getChildAt(0).findViewById(R.id.tv_default).isShown()));
        // the default card revoked, the list makes the other ready card the default
        rows1.getChildAt(0).findViewById(R.id.tv3).performClick();
        LoginTest.find(LoginTest.dialogView(), "确定").performClick();
        assertTrue(AppRunner.runUntil(() -> rows1.getChildCount() == 1 && card(second).isDefaultCard()));
        // Flushes pending main-thread posts, so a late refresh from another list would show in the
        // count below.
        shadowOf(Looper.getMainLooper()).idle();
        // one row each: the list left before (destroyed) no longer refreshes and adds rows of its own
        assertEquals(1, rows1.getChildCount());
        assertEquals("设置成功", LoginTest.toast());
        assertNull(card(first));
        taps();
        // A ready card's row opens its detail screen with its own id.
        rows1.getChildAt(0).findViewById(R.id.card_item_ll).performClick();
        Intent next = AppRunner.nextStarted(list);
        assertEquals(UnionPayCardDetailActivity.class.getName(), started(next));
        assertEquals(second, next.getStringExtra("cardId"));

        // a card applied for and not activated opens activation, which revokes it
        applyFor(0);
        list = cardList(2);
        ViewGroup rows2 = list.findViewById(R.id.ll_card);
        assertTrue(AppRunner.screenText(list), AppRunner.screenText(list).contains("未激活"));
        taps();
        rows2.getChildAt(1).findViewById(R.id.card_item_ll).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), started(next));
        Activity activation = open(next);
        // Deleting from activation revokes the inactive card and returns to the list, leaving only
        // the second card.
        activation.findViewById(R.id.btn_delete).performClick();
        LoginTest.find(LoginTest.dialogView(), "确定").performClick();
        assertEquals(MyUnionPayCardActivity.class.getName(), started(AppRunner.nextStarted(activation)));
        assertEquals(1, CpApplicationController.getInstance().getPaymentCards().size());
    }

    /** A terminal's reader: ApduService bound and fed as Android's NFC stack does (HostApduService's messages), its answers collected. */
    static class Reader {
        /**
         * Client Messenger over the service's binder; commands are sent to it with stack as
         * replyTo.
         */
        final Messenger card;
        final List<byte[]> answers = new ArrayList<>();
        /** The stack's end, in another process: messages arrive parcelled (IMessenger.send). */
        final Messenger stack = new Messenger(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The raw IMessenger.send parcel holds the interface token, then a non-zero int
                // when a Message follows; each Message's bundle carries the answer bytes under
                // data, kept in arrival order.
                data.enforceInterface("android.os.IMessenger");
                if (data.readInt() != 0) {
                    answers.add(Message.CREATOR.createFromParcel(data).getData().getByteArray("data"));
                }
                return true;
            }
        });

        Reader() throws Exception {
            // The service is created and bound with the HCE interface action, as the system binds
            // it, and onBind gives the Messenger binder HostApduService reads its commands from.
            HostApduService service = Robolectric.buildService(paymentService()).create().get();
            card = new Messenger(service.onBind(new Intent(HostApduService.SERVICE_INTERFACE)));
        }

        /** The app's HCE service whose payment AIDs (its manifest meta-data) hold the card application the terminal selects. */
        @SuppressWarnings("unchecked")
        static Class<? extends HostApduService> paymentService() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(app.getPackageName());
            // Parses each matching service's meta-data XML for aid-filter names and returns the
            // first service that lists both AIDs the two SELECT commands carry; a service with
            // only one of them is skipped.
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
                XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt(HostApduService.SERVICE_META_DATA));
                List<String> aids = new ArrayList<>();
                for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
                    if (e == XmlResourceParser.START_TAG && "aid-filter".equals(xml.getName())) {
                        aids.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
                    }
                }
                if (aids.contains("A000000333010101") && aids.contains("325041592E5359532E4444463031")) {
                    return (Class<? extends HostApduService>) Class.forName(info.serviceInfo.name);
                }
            }
            throw new AssertionError("no HCE service for the card application");
        }

        /** Sends the command APDU (hex); the card's answer (hex), or null when none came. */
        String send(String apdu) throws Exception {
            // The answer to this command is the first one after the count taken before sending; if
            // none comes within runUntil's wait, null is returned, as the locked-screen test
            // expects.
            int before = answers.size();
            Message m = Message.obtain(null, 0); // MSG_COMMAND_APDU
            Bundle data = new Bundle();
            data.putByteArray("data", hex(apdu));
            m.setData(data);
            m.replyTo = stack;
            card.send(m);
            return AppRunner.runUntil(() -> answers.size() > before) ? CpUtils.bytesToHex(answers.get(before), false) : null;
        }

        static byte[] hex(String s) {
            // Two hex digits per byte, upper or lower case; an odd-length string loses its last
            // digit. For example 9000 becomes the bytes 0x90 and 0x00.
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            }
            return b;
        }
    }

    /**
     * Both use the ISO 7816 SELECT-by-name header 00A40400, a length byte (0E, 14 bytes; 08, 8
     * bytes), the AID paymentService requires and a trailing Le of 00.
     */
    static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    static final String SELECT_APP = "00A4040008A00000033301010100";
    /** GET PROCESSING OPTIONS with the PDOL data: terminal qualifiers, amount 12.50, other amount, country, TVR, currency, date, type, unpredictable number. */
    static final String GPO = "80A80000238321" + "26C00000" + "000000001250" + "000000000000" + "0156" + "0000000000" + "0156"
            + "261215" + "00" + "12345678" + "00";

    @Test
    public void aTerminalsApdusPayWithTheDefaultCardAndTheHistoryListsIt() throws Exception {
        String cardId = activeCard(0);
        // the controller started the client, and its service with it
        Intent client = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other services started along the way until the card client's service shows up; if
        // none was started the next intent is null and the loop throws.
        while (!HceClientService.class.getName().equals(client.getComponent().getClassName())) {
            client = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Creating the service and running its command sets getInstance before the reader reaches
        // ApduService.
        Robolectric.buildService(HceClientService.class, client).create().startCommand(0, 1);
        assertNotNull(HceClientService.getInstance());

        Reader reader = new Reader();
        // The order matters: directory select, application select (whose answer carries the 9F38
        // PDOL request), then GPO, whose template-77 answer carries the 9F26 cryptogram and ends
        // with status 9000.
        String ppse = reader.send(SELECT_PPSE);
        assertTrue(ppse, ppse.contains("4F08A000000333010101") && ppse.endsWith("9000"));
        String app = reader.send(SELECT_APP);
        assertTrue(app, app.contains("9F38") && app.endsWith("9000"));
        String gpo = reader.send(GPO);
        assertTrue(gpo, gpo.startsWith("77") && gpo.contains("9F26") && gpo.endsWith("9000"));
        // The payment is reported by starting the payment screen with the default card's id and
        // the GPO amount formatted as 12.50.
        Intent payment = AppRunner.nextStarted(home);
        assertEquals(PaymentActivity.class.getName(), started(payment));
        assertEquals(cardId, payment.getStringExtra("cardId"));
        assertEquals("12.50", payment.getStringExtra("amount"));
        assertTrue(AppRunner.screenText(open(payment)).contains("\"12.50\""));

        Activity list = cardList(1);
        taps();
        ((ViewGroup) list.findViewById(R.id.ll_card)).getChildAt(0).findViewById(R.id.card_item_ll).performClick();
        Activity detail = open(AppRunner.nextStarted(list));
        detail.findViewById(R.id.rl_transaction).performClick();
        Activity history = open(AppRunner.nextStarted(detail));
        ListView rows = history.findViewById(R.id.list);
        // The single purchase gives exactly one history row.
        assertEquals(1, rows.getAdapter().getCount());
        String row = AppRunner.screenText(history);
        assertTrue(row, row.contains("\"消费\"") && row.contains("\"12.50\""));
    }

    @Test
    public void theCardRefusesWhileTheScreenIsLockedUnlessAllowedAndAnswersAnUnknownCommandWithAnError() throws Exception {
        activeCard(0);
        Activity list = cardList(1);
        KeyguardManager keyguard = (KeyguardManager) list.getSystemService(Context.KEYGUARD_SERVICE);
        // With the shadow keyguard in restricted input mode, the service gives no answer and
        // toasts instead.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        Reader reader = new Reader();
        assertNull(reader.send(SELECT_PPSE));
        assertEquals("当前支付模式为亮屏支付，请先解锁后再操作！", ShadowToast.getTextOfLatestToast());

        // the list's setting: payment with the screen locked
        ((IAPRootActivity) list).getTitleBar().getRightImageView().performClick();
        Activity setting = open(AppRunner.nextStarted(list));
        SwitchView allow = setting.findViewById(R.id.sw_check);
        // The switch is turned on by a down and then an up touch event at the same point.
        allow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        allow.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(LoginTest.dialogShows("锁屏支付开启，您可以在锁定屏幕并且屏幕点亮的情况下进行支付"));
        assertTrue(reader.send(SELECT_PPSE).endsWith("9000"));
        assertTrue(reader.send(SELECT_APP).endsWith("9000"));
        // With locked payment allowed, both selects succeed, and the unrecognised command gets
        // 6D00, the ISO 7816 status for an unsupported instruction.
        assertEquals("6D00", reader.send("80CA9F1700"));
    }

    @Test
    public void aWrongCodeIsRefusedAndABankCardHasOneCloudCardOnly() throws Exception {
        Activity activation = applyFor(0);
        String cardId = activation.getIntent().getStringExtra("cardId");
        String code = smsCode();
        // Five digits fail the local format check; the six-digit guess below avoids the real code,
        // so it is always wrong and is refused by the client.
        submitCode(activation, "12345");
        assertEquals(activation.getString(R.string.check_verifycode_rules), LoginTest.toast());
        submitCode(activation, code.equals("000000") ? "111111" : "000000");
        assertTrue(AppRunner.runUntil(() -> "激活码错误".equals(LoginTest.toast())));
        assertEquals(CPSPaymentCard.CardState.INACTIVATED, card(cardId).getState());
        // The card stays inactive and activation stays open for another try.
        assertFalse(activation.isFinishing());

        // A second apply for the same bank card while its cloud card exists is refused, and no
        // second card is created.
        Activity apply = pick(applyScreen(), 0);
        taps();
        apply.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> "您只能申领一张中银通云闪付卡".equals(LoginTest.toast())));
        assertFalse(apply.isFinishing());
        assertEquals(1, CpApplicationController.getInstance().getPaymentCards().size());
    }

    @Test
    public void onlineTransactionSettingsAndDeletedCardsOpenFromTheCardTabOnAnNfcPhone() throws Exception {
        String cardId = activeCard(0);
        Activity online = open(AppRunner.tapItem(home, 2, "线上交易"));
        TextView amount = online.findViewById(R.id.et_amount);
        TextView capital = online.findViewById(R.id.tv_big_amount);
        // A leading zero is dropped, leaving 0, and submit stays disabled; 12.345 is cut to two
        // decimals, 12.34, and written out in capital numerals.
        amount.setText("05");
        assertEquals("0", amount.getText().toString());
        assertFalse(online.findViewById(R.id.btn_submit).isEnabled());
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        assertEquals("壹拾贰元叁角肆分", capital.getText().toString());
        assertTrue(online.findViewById(R.id.btn_submit).isEnabled());
        online.findViewById(R.id.btn_submit).performClick();
        // the default card spent one of its key tokens on the transaction's cryptogram, and the screen is free again
        assertEquals(9, card(cardId).getKeyTokensCount());
        assertFalse(((IAPRootActivity) online).getMaskDialog().isShowing());

        Activity setting = open(AppRunner.tapItem(home, 2, "支付方式设置"));
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_lighten)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.cb_deblocking)).isChecked());
        assertEquals(DeletedUnionPayCardActivity.class.getName(), started(AppRunner.tapItem(home, 2, "已删除的卡")));

        // a phone without NFC is told so, and nothing opens
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertNull(AppRunner.tapItem(home, 2, "线上交易"));
        assertEquals("该设备不支持NFC功能", LoginTest.toast());
    }
}
