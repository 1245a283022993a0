/*
 * Exercises scan-to-pay end to end. Each test logs in, routes to the scan screen, and feeds it a
 * QR code that ZXing renders into a PNG served as an album picture through the Album content
 * provider. The picked code decides the next screen: a code with an amount opens the set-money
 * screen, one without opens the enter-amount screen. A detail sheet then prices the bill with its
 * discount, and the pay password or a fingerprint confirms it. Card balances and the transaction
 * log are read back from the test gateway, so each asserted amount follows from the seed data.
 */
package cn.zyt.mobile;

import static cn.zyt.mobile.LoginTest.dialogShows;
import static cn.zyt.mobile.LoginTest.dialogView;
import static cn.zyt.mobile.LoginTest.find;
import static cn.zyt.mobile.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.paycode.TransDetailActivity;
import com.melvitix.iap.ui.scan.ScanCodeActivity;
import com.melvitix.iap.ui.scan.ScanCodeNotSetMoneyActivity;
import com.melvitix.iap.ui.scan.ScanCodeSetMoneyActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scan to pay (route scancode): a merchant's QR code picked from the album, its bill, discount, payment and bill detail. */
public class ScanPayTest extends AppTest {

    /** The seed merchants' QR texts: a fixed 36.00 (5.00 off from 30.00), an open amount (2.00 off from 20.00). */
    static final String FIXED = "https://qr.pay.example/m/M10002?amt=36.00";
    /**
     * It has no amt parameter, so its scan opens the screen where the amount is typed.
     */
    static final String OPEN = "https://qr.pay.example/m/M10001";

    Activity home;

    @Before
    public void startHome() throws Exception {
        home = AppRunner.home();
        // Registers Album under the media store's authority, so the app's lookup of the picked
        // image's Uri is answered with the temp PNG that pick writes.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aPictureOfAFixedAmountCodeIsPaidWithItsDiscountAndItsBillShows() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity scan = scanCode();
        // FIXED carries amt=36.00, so the scan opens the fixed-amount screen with that amount, the
        // merchant's name and its note filled in from the seed merchant.
        Activity set = AppRunner.start(pick(scan, FIXED));
        assertEquals(ScanCodeSetMoneyActivity.class, set.getClass());
        assertEquals("向长风咖啡付款", PayTest.text(set, R.id.tv_hint));
        assertEquals("36.00", PayTest.text(set, R.id.tv_amount));
        assertEquals("拿铁两杯", PayTest.text(set, R.id.tv_other_msg));
        // The default card ends in 2345; choosing entry 1 in the picker switches to the card
        // ending in 7890, which the balance check later reads as card(1).
        assertTrue(PayTest.text(set, R.id.tv_defaultCardHint).contains("(2345)"));
        taps();
        set.findViewById(R.id.tv_changecard).performClick();
        PayTest.pick(1);
        assertTrue(PayTest.text(set, R.id.tv_defaultCardHint).contains("(7890)"));
        taps();
        set.findViewById(R.id.btn_submit).performClick();
        // The sheet shows 31.00元, the 36.00 bill less the 5.00 discount.
        assertTrue(AppRunner.runUntil(() -> dialogShows("31.00元")));
        View sheet = sheet(set, "QrCodePayDetailDialogFragment");
        assertNotNull(find(sheet, "36.00元"));
        assertNotNull(find(sheet, "满30元立减5元"));
        assertTrue(((TextView) sheet.findViewById(R.id.tv_cardno)).getText().toString().endsWith("(7890)"));
        // the sheet's card picker prices the bill again
        sheet.findViewById(R.id.iv_cardno).performClick();
        PayTest.pick(1);
        // lastIndexOf greater than indexOf means 1203 now appears at least twice in transLog, so
        // the bill was priced again after the card change and not only once at submit.
        assertTrue(AppRunner.runUntil(() -> sheet.isShown() && servers.transLog.lastIndexOf("1203") > servers.transLog.indexOf("1203")));
        assertNotNull(find(sheet, "31.00元"));
        taps();
        sheet.findViewById(R.id.btn_submit).performClick();
        // 135790 is the seed pay password; the wrong-password test uses 135791.
        PayTest.payPassword("请输入支付密码", "135790");
        assertTrue(AppRunner.runUntil(() -> dialogShows("完成")));
        String hint = ((TextView) dialogView().findViewById(R.id.tv_hint)).getText().toString();
        assertTrue(hint, hint.endsWith("付款31.00元,其中优惠折扣5.00元"));
        // 169.00 is what remains on card 1 after 31.00 was taken, so the discounted amount was
        // charged, not 36.00.
        assertEquals("169.00", card(1).get("balance").getAsString());

        dialogView().findViewById(R.id.tv_detail).performClick();
        // tv_detail starts the bill detail from the set-money activity, so the next Intent is read
        // from set, not from home.
        Activity detail = AppRunner.start(AppRunner.nextStarted(set));
        assertEquals(TransDetailActivity.class, detail.getClass());
        // The amount fills in asynchronously, hence runUntil. The detail shows the paid 31.00 as
        // the amount and the undiscounted 36.00 as the amount due.
        assertTrue(AppRunner.runUntil(() -> "- 31.00".equals(PayTest.text(detail, R.id.tv_amount))));
        assertEquals("长风咖啡", PayTest.text(detail, R.id.tv_shou));
        assertEquals("36.00元", PayTest.text(detail, R.id.tv_should_pay));
        // The pay number on screen must equal the VocherNum of the first bill in the gateway
        // user's Bills array.
        assertEquals(servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Bills").get(0).getAsJsonObject()
                .get("VocherNum").getAsString(), PayTest.text(detail, R.id.tv_payno));
    }

    @Test
    public void anEnteredAmountKeepsItsRulesAndAWrongPasswordOrARefusedPaymentSaysWhy() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity scan = scanCode();
        // A null text gives a blank picture, so no QR code is found, no screen opens and a toast
        // reports the picture as unreadable.
        assertNull(pick(scan, null));
        assertEquals("图片无法识别", toast());
        // A readable QR text that is not a merchant code gets the invalid-code dialog, which is
        // closed with 重试 before the next pick.
        assertNull(pick(scan, "https://shop.example/not-a-merchant"));
        assertTrue(dialogShows("无效的二维码"));
        find(dialogView(), "重试").performClick();

        Activity open = AppRunner.start(pick(scan, OPEN));
        assertEquals(ScanCodeNotSetMoneyActivity.class, open.getClass());
        assertEquals("向悦来便利店付款", PayTest.text(open, R.id.mer_name_tv));
        EditText amount = open.findViewById(R.id.et_amount);
        // submit resets toasts first, so each message belongs to that one click. An empty amount,
        // one above 5000 and zero are each rejected with their own message.
        assertEquals("金额不能为空", submit(open));
        amount.setText("5000.01");
        assertEquals("单笔金额不能超过5000元", submit(open));
        amount.setText("0");
        assertEquals("金额必须大于0", submit(open));
        // None of the rejected amounts reached the server, since no 1203 transaction was logged.
        assertFalse(servers.transLog.contains("1203"));
        // The field filters what is typed: a third decimal is dropped (12.345 becomes 12.34), a
        // bare point becomes 0., and 05 keeps only the 0.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        amount.setText("05");
        assertEquals("0", amount.getText().toString());

        // more than the card holds: 1200.00 less 2.00 off
        amount.setText("1200");
        submit(open);
        // The sheet still prices 1198.00元 even though card 0 holds only 1000.00; the refusal comes
        // at payment.
        assertTrue(AppRunner.runUntil(() -> dialogShows("1198.00元")));
        taps();
        sheet(open, "QrCodePayDetailDialogFragment").findViewById(R.id.btn_submit).performClick();
        // The wrong password 135791 first gets the 支付密码错误 dialog. After 确定, the right one gets
        // through to the payment, which then fails.
        PayTest.payPassword("请输入支付密码", "135791");
        assertTrue(AppRunner.runUntil(() -> dialogShows("支付密码错误")));
        find(dialogView(), "确定").performClick();
        PayTest.payPassword("请输入支付密码", "135790");
        assertTrue(AppRunner.runUntil(() -> dialogShows("付款失败")));
        assertEquals("卡内余额不足", toast());
        // The refused payment leaves card 0 at its seed 1000.00.
        assertEquals("1000.00", card(0).get("balance").getAsString());
    }

    @Test
    public void withFingerPayOnAFingerprintPaysAndAFailedOneFallsBackToThePayPassword() throws Exception {
        // Fingerprint pay needs the device feature, detected hardware and at least one enrolled
        // print. The gateway flag is set before login so that the logged-in user carries it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        LoginTest.fingerprint().setIsHardwareDetected(true);
        LoginTest.fingerprint().setDefaultFingerprints(1);
        servers.gateway().userByMobile(LoginTest.MOBILE).addProperty("FingerPayFlag", "1");
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity scan = scanCode();
        confirm(AppRunner.start(pick(scan, FIXED)));
        assertTrue(AppRunner.runUntil(() -> dialogShows("请验证指纹")));
        LoginTest.fingerprint().authenticationSucceeds();
        assertTrue(AppRunner.runUntil(() -> dialogShows("完成")));
        // A payment confirmed by fingerprint logs no 1035 transaction.
        assertFalse(servers.transLog.contains("1035"));
        // The 31.00 discounted payment takes card 0 from 1000.00 to 969.00; the second payment
        // below takes it to 938.00.
        assertEquals("969.00", card(0).get("balance").getAsString());

        confirm(AppRunner.start(pick(scan, FIXED)));
        assertTrue(AppRunner.runUntil(() -> dialogShows("请验证指纹")));
        LoginTest.fingerprint().authenticationFails();
        // A failed fingerprint falls back to the pay password with this toast, and the payment
        // still completes.
        assertEquals("指纹验证失败,请输入支付密码", toast());
        PayTest.payPassword("请输入支付密码", "135790");
        assertTrue(AppRunner.runUntil(() -> dialogShows("完成")));
        assertEquals("938.00", card(0).get("balance").getAsString());
    }

    /** On the fixed-amount screen: pay, and confirm the detail sheet. */
    static void confirm(Activity set) throws Exception {
        taps();
        set.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("31.00元")));
        taps();
        sheet(set, "QrCodePayDetailDialogFragment").findViewById(R.id.btn_submit).performClick();
    }

    /** Taps the pay button; the toast it shows, if any. */
    static String submit(Activity a) throws Exception {
        // Clears earlier toasts, so a null return means this click showed none.
        ShadowToast.reset();
        taps();
        a.findViewById(R.id.btn_submit).performClick();
        return toast();
    }

    /** Home → route scancode → the scan screen (the camera permission granted). */
    Activity scanCode() throws Exception {
        taps();
        RouterControl.getInstance(home).routeJson(home, "{\"Url\":\"scancode\"}", null);
        Intent next = AppRunner.nextStarted(home);
        // Fails at once if the scancode route opens anything other than the scan screen.
        assertEquals(ScanCodeActivity.class.getName(), next.getComponent().getClassName());
        return AppRunner.start(next);
    }

    /** Taps 相册 and picks a PNG picture of the QR text (none: a blank picture); the screen the scan opens. */
    static Intent pick(Activity scan, String text) throws Exception {
        // The picture goes to a temp file that is deleted when the JVM exits; Album serves its
        // path.
        File png = File.createTempFile("album", ".png");
        png.deleteOnExit();
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // BitMatrix(300) is an all-clear 300×300 matrix, so a null text yields a plain white
        // picture; otherwise ZXing encodes the text into a 300×300 QR matrix.
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set bits become black pixels and clear bits become white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", png);
        // Album.path is static and must be set before the tap that leads the app to query the
        // provider.
        Album.path = png.getAbsolutePath();
        taps();
        LoginTest.tap(HomeTest.find(scan.getWindow().getDecorView(), "相册"));
        // Tapping 相册 must start a GET_CONTENT picker for a result.
        Intent get = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Also pops the picker Intent from the plain started-activity queue, so the nextStarted at
        // the end returns the screen the scan opens rather than the picker.
        shadowOf(scan).getNextStartedActivity();
        // Answers the picker with a content Uri ending in 42, the only id Album returns a row for.
        shadowOf(scan).receiveResult(get, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
        return AppRunner.nextStarted(scan);
    }

    /** The view of the activity's dialog fragment of this tag. */
    static View sheet(Activity a, String tag) {
        // Expects a FragmentActivity with a showing dialog fragment under that tag; the cast or
        // the lookup fails otherwise.
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow()
                .getDecorView();
    }

    /** Card i of the logged-in seed user, in the gateway. */
    JsonObject card(int i) {
        // Reads the gateway's live record, so it reflects balances after the payments made in the
        // test.
        return servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Cards").get(i).getAsJsonObject();
    }

    /** The phone's media store: one picture, id 42, at {@link #path}. */
    public static class Album extends ContentProvider {
        /**
         * Static and shared by every Album instance; pick sets it before each album tap.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Answers both lookup styles, either by the Uri's last segment or by an id passed as
            // the first selection argument. Any other id gives an empty cursor with the same two
            // columns.
            if (uri.getLastPathSegment().equals("42") || (args != null && args[0].trim().equals("42"))) {
                cursor.addRow(new Object[] {"42", path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG, matching the files pick writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here; insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
