/*
 * Stand-in gateway's pay code, scan-to-pay, bill and pay setting trans codes (see Gateway): answers them from the gateway's state and the
 * request's values.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static standin.Gateway.fail;
import static standin.Gateway.ok;
import static standin.Gateway.text;

/**
 * Pay settings (1029 small password-free pay, 1030 switching it), pay codes (1204 issue, 1205 poll, 1206 pay), scanned merchant
 * bills (1200 bill, 1203 discount, 1201 pay) and paid bills (1202). The seed's merchants (gateway.json "merchants") have a QR
 * text, a fixed Amount or none (the payer enters it) and a discount rule (Over → Off, Desc); a merchant's till scans a pay code
 * through {@link #tillScan}. Each payment debits the card's balance and is kept as a bill of its user.
 */
public class Payments implements Gateway.Area {

    final Gateway gateway;
    /** Pay orders by OrderNo: UserId, CardNo, the live QrNo; once a till scanned it, the merchant's bill; Paid once paid. */
    private final Map<String, JsonObject> orders = new HashMap<>();
    /** Live pay codes → their OrderNo; a new code of the order replaces the last. */
    private final Map<String, String> codes = new HashMap<>();
    /** Scanned merchant bills by TransSerialNo: UserId, MerchantId, Amount (fixed or "") until paid. */
    private final Map<String, JsonObject> scanned = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Payments(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public Gateway.Answer handle(String code, JsonObject params, String cookie) {
        switch (code) {
            case "1029":
            case "1030":
            case "1200":
            case "1201":
            case "1202":
            case "1203":
            case "1204":
            case "1205":
            case "1206":
                break;
            default:
                return null;
        }
        JsonObject user = gateway.sessionUser(cookie);
        if (user == null) {
            return gateway.sessionEnded(cookie);
        }
        JsonObject out;
        switch (code) {
            case "1029":
                out = ok();
                out.addProperty("FreePayFlag", text(user, "FreePayFlag"));
                out.addProperty("FreePayAmt", text(user, "FreePayAmt"));
                break;
            case "1030":
                out = smallPay(user, params);
                break;
            case "1204":
                out = payCode(user, params);
                break;
            case "1205":
                out = payCodeNotice(user, params);
                break;
            case "1206":
                out = payCodePay(user, params);
                break;
            case "1200":
                out = scanBill(user, params);
                break;
            case "1203":
                out = discount(user, params);
                break;
            case "1201":
                out = scanPay(user, params);
                break;
            default:
                out = bill(user, params);
                break;
        }
        return new Gateway.Answer(out, null);
    }

    /** Flag "1" (password-free pay on) needs the pay password; "0" switches it off. */
    JsonObject smallPay(JsonObject user, JsonObject params) {
        String flag = text(params, "FreePayFlag");
        if ("1".equals(flag)) {
            String pin = gateway.password(text(params, "PayPin"));
            if (pin == null || !Gateway.payPinMatches(user, pin)) {
                return fail("100021", "支付密码错误");
            }
        } else if (!"0".equals(flag)) {
            return fail("100040", "参数错误");
        }
        user.addProperty("FreePayFlag", flag);
        return ok();
    }

    // ---- pay code ----

    /** A new pay code for the order (a new order when OrderNo is empty) and the chosen card, or the default one. */
    JsonObject payCode(JsonObject user, JsonObject params) {
        JsonArray cards = user.getAsJsonArray("Cards");
        if (cards.size() == 0) {
            return fail("100034", "您还未绑定卡片，是否立即添加？");
        }
        if (!"1".equals(text(user, "PayPinFlag"))) {
            return fail("200001", "您还未设置支付密码，请先设置支付密码");
        }
        JsonObject card = null;
        if (!text(params, "CardNo").isEmpty()) {
            card = Gateway.card(user, text(params, "CardNo"));
            if (card == null) {
                return fail("100031", "卡号不存在");
            }
        } else {
            for (JsonElement c : cards) {
                if ("1".equals(text(c.getAsJsonObject(), "paySequence"))) {
                    card = c.getAsJsonObject();
                }
            }
            if (card == null) {
                card = cards.get(0).getAsJsonObject();
            }
        }
        if ("1".equals(text(card, "cardState"))) {
            return fail("200068", "该卡已挂失，请更换付款卡");
        }
        if (new BigDecimal(text(card, "balance")).signum() <= 0) {
            return fail("100057", "该卡余额不足，请更换付款卡");
        }
        String orderNo = text(params, "OrderNo");
        JsonObject order = orders.get(orderNo);
        if (order == null || !text(order, "UserId").equals(text(user, "UserId"))) {
            orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(6);
            order = new JsonObject();
            order.addProperty("UserId", text(user, "UserId"));
            orders.put(orderNo, order);
        }
        codes.remove(text(order, "QrNo"));
        String qrNo = "28" + digits(16);
        codes.put(qrNo, orderNo);
        order.addProperty("QrNo", qrNo);
        order.addProperty("CardNo", text(card, "cardNo"));
        order.remove("Bill");
        order.remove("Paid");
        JsonArray list = new JsonArray();
        for (JsonElement c : cards) {
            JsonObject entry = new JsonObject();
            entry.addProperty("CardNo", text(c.getAsJsonObject(), "cardNo"));
            entry.addProperty("CardType", text(c.getAsJsonObject(), "cardType"));
            entry.addProperty("CardState", text(c.getAsJsonObject(), "cardState"));
            entry.addProperty("CardMode", text(c.getAsJsonObject(), "cardMode"));
            entry.addProperty("PaySequence", text(c.getAsJsonObject(), "paySequence"));
            list.add(entry);
        }
        JsonObject out = ok();
        out.addProperty("CardNo", Gateway.sensitive(text(card, "cardNo")));
        out.addProperty("QrNo", qrNo);
        out.addProperty("OrderNo", orderNo);
        out.add("CardList", list);
        return out;
    }

    /**
     * A merchant's till scans a pay code for an amount, as a real till sends it to the gateway: the order gets the merchant's bill
     * (discount applied). With password-free pay on and the amount within its limit, the payment is made at once. The till's
     * answer: RespCode, RespMsg.
     */
    public JsonObject tillScan(String merchantId, String qrNo, String amount) {
        synchronized (gateway) {
            return scan(merchantId, qrNo, amount);
        }
    }

    private JsonObject scan(String merchantId, String qrNo, String amount) {
        JsonObject merchant = merchant("MerchantId", merchantId);
        String orderNo = codes.get(qrNo);
        if (merchant == null || orderNo == null || orders.get(orderNo).has("Bill")) {
            return fail("200070", "付款码无效或已过期");
        }
        JsonObject order = orders.get(orderNo);
        BigDecimal old = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal off = offset(merchant, old);
        JsonObject bill = new JsonObject();
        bill.addProperty("MerchantId", merchantId);
        bill.addProperty("MerchantName", text(merchant, "Name"));
        bill.addProperty("OldAmount", old.toPlainString());
        bill.addProperty("PayAmount", old.subtract(off).toPlainString());
        bill.addProperty("DiscountAmount", off.signum() > 0 ? off.toPlainString() : "");
        bill.addProperty("DiscountMessage", off.signum() > 0 ? text(merchant, "Desc") : "");
        order.add("Bill", bill);
        JsonObject user = user(text(order, "UserId"));
        if ("1".equals(text(user, "FreePayFlag"))
                && new BigDecimal(text(bill, "PayAmount")).compareTo(new BigDecimal(text(user, "FreePayAmt"))) <= 0) {
            JsonObject paid = settle(user, order, text(order, "CardNo"));
            return paid != null ? paid : ok();
        }
        return ok();
    }

    /**
     * FrontOrBack "0": "0" waiting for a till, "2" a till's bill waiting for the payer, "1" paid (password-free); "1" (after 1206):
     * "1" paid, "0" not yet.
     */
    JsonObject payCodeNotice(JsonObject user, JsonObject params) {
        JsonObject order = orders.get(text(params, "OrderNo"));
        if (order == null || !text(order, "UserId").equals(text(user, "UserId"))) {
            JsonObject out = fail("200070", "付款码无效或已过期");
            out.addProperty("TransNoticeSign", "3");
            return out;
        }
        JsonObject out = ok();
        out.addProperty("QrNo", text(order, "QrNo"));
        if (order.has("Paid")) {
            out.addProperty("TransNoticeSign", "1");
        } else if (order.has("Bill") && "0".equals(text(params, "FrontOrBack"))) {
            out.addProperty("TransNoticeSign", "2");
        } else {
            out.addProperty("TransNoticeSign", "0");
        }
        if (order.has("Bill")) {
            for (Map.Entry<String, JsonElement> e : order.getAsJsonObject("Bill").entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** Pays the till's bill of the code from the card. */
    JsonObject payCodePay(JsonObject user, JsonObject params) {
        String orderNo = codes.get(text(params, "QrNo"));
        JsonObject order = orderNo == null ? null : orders.get(orderNo);
        if (order == null || !order.has("Bill") || order.has("Paid") || !text(order, "UserId").equals(text(user, "UserId"))) {
            return fail("200070", "付款码无效或已过期");
        }
        JsonObject refused = settle(user, order, text(params, "CardNo"));
        return refused != null ? refused : ok();
    }

    /** Debits the card and records the order's bill as paid; the refusal, or null when paid. */
    private JsonObject settle(JsonObject user, JsonObject order, String cardNo) {
        JsonObject bill = order.getAsJsonObject("Bill");
        JsonObject refused = debit(user, cardNo, text(bill, "PayAmount"));
        if (refused != null) {
            return refused;
        }
        order.addProperty("Paid", true);
        record(user, cardNo, text(bill, "MerchantName"), text(bill, "OldAmount"), text(bill, "DiscountAmount"),
                text(bill, "PayAmount"), text(order, "QrNo"), digits(20));
        return null;
    }

    // ---- scan to pay ----

    /** The bill of the merchant whose QR text was scanned: its fixed amount or none, and the user's cards. */
    JsonObject scanBill(JsonObject user, JsonObject params) {
        JsonObject merchant = merchant("QRCode", text(params, "QRCode"));
        if (merchant == null) {
            return fail("200080", "无效的二维码");
        }
        JsonArray cards = user.getAsJsonArray("Cards");
        if (cards.size() == 0) {
            return fail("100034", "您还未绑定卡片");
        }
        JsonObject card = cards.get(0).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement c : cards) {
            if ("1".equals(text(c.getAsJsonObject(), "paySequence"))) {
                card = c.getAsJsonObject();
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("CardNo", text(c.getAsJsonObject(), "cardNo"));
            entry.addProperty("CardType", text(c.getAsJsonObject(), "cardType"));
            entry.addProperty("CardMode", text(c.getAsJsonObject(), "cardMode"));
            entry.addProperty("PaySequence", text(c.getAsJsonObject(), "paySequence"));
            list.add(entry);
        }
        String serial = digits(20);
        JsonObject bill = new JsonObject();
        bill.addProperty("UserId", text(user, "UserId"));
        bill.addProperty("MerchantId", text(merchant, "MerchantId"));
        bill.addProperty("Amount", text(merchant, "Amount"));
        scanned.put(serial, bill);
        JsonObject out = ok();
        out.addProperty("MerchantId", text(merchant, "MerchantId"));
        out.addProperty("ReceiptMerName", text(merchant, "Name"));
        out.addProperty("Amount", text(merchant, "Amount"));
        out.addProperty("Postscript", text(merchant, "Postscript"));
        out.addProperty("CurrencyCode", "156");
        out.addProperty("TransSerialNo", serial);
        out.addProperty("CardNo", Gateway.sensitive(text(card, "cardNo")));
        out.add("CardList", list);
        return out;
    }

    /** The merchant's discount on the amount: OffstAmt ("0.00" when none applies), Desc. */
    JsonObject discount(JsonObject user, JsonObject params) {
        JsonObject bill = scanned.get(text(params, "TransSerialNo"));
        String refused = refusal(user, bill, params);
        if (refused != null) {
            return fail("200081", refused);
        }
        BigDecimal off = offset(merchant("MerchantId", text(bill, "MerchantId")), new BigDecimal(text(params, "Amount")));
        JsonObject out = ok();
        out.addProperty("OffstAmt", off.toPlainString());
        out.addProperty("Desc", off.signum() > 0 ? text(merchant("MerchantId", text(bill, "MerchantId")), "Desc") : "");
        return out;
    }

    /** Pays the scanned bill: PayAmount must be the Amount less the merchant's discount; debits the card. */
    JsonObject scanPay(JsonObject user, JsonObject params) {
        JsonObject bill = scanned.get(text(params, "TransSerialNo"));
        String refused = refusal(user, bill, params);
        if (refused != null) {
            return fail("200081", refused);
        }
        JsonObject merchant = merchant("MerchantId", text(bill, "MerchantId"));
        BigDecimal amount = new BigDecimal(text(params, "Amount")).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal off = offset(merchant, amount);
        BigDecimal pay = amount.subtract(off);
        if (text(params, "PayAmount").isEmpty() || new BigDecimal(text(params, "PayAmount")).compareTo(pay) != 0) {
            return fail("200082", "付款金额有误");
        }
        JsonObject debitRefused = debit(user, text(params, "CardNo"), pay.toPlainString());
        if (debitRefused != null) {
            return debitRefused;
        }
        scanned.remove(text(params, "TransSerialNo"));
        String voucher = digits(12);
        record(user, text(params, "CardNo"), text(merchant, "Name"), amount.toPlainString(), off.toPlainString(),
                pay.toPlainString(), null, text(params, "TransSerialNo")).addProperty("VocherNum", voucher);
        JsonObject out = ok();
        out.addProperty("VocherNum", voucher);
        out.addProperty("SettleDate", new SimpleDateFormat("MMdd").format(new Date()));
        return out;
    }

    /** Why a scanned bill can't be priced or paid with these values, or null. */
    private String refusal(JsonObject user, JsonObject bill, JsonObject params) {
        if (bill == null || !text(bill, "UserId").equals(text(user, "UserId"))) {
            return "订单不存在或已支付";
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(text(params, "Amount"));
        } catch (NumberFormatException e) {
            return "金额有误";
        }
        if (amount.signum() <= 0 || (!text(bill, "Amount").isEmpty() && amount.compareTo(new BigDecimal(text(bill, "Amount"))) != 0)) {
            return "金额有误";
        }
        return null;
    }

    // ---- bills ----

    /** A paid bill of the user, by QrNo (pay code) or TransSerialNo (scan to pay). */
    JsonObject bill(JsonObject user, JsonObject params) {
        if (user.has("Bills")) {
            for (JsonElement b : user.getAsJsonArray("Bills")) {
                JsonObject bill = b.getAsJsonObject();
                if (params.has("QrNo") ? text(bill, "QrNo").equals(text(params, "QrNo"))
                        : text(bill, "TransSerialNo").equals(text(params, "TransSerialNo"))) {
                    JsonObject out = ok();
                    for (Map.Entry<String, JsonElement> e : bill.entrySet()) {
                        out.add(e.getKey(), e.getValue());
                    }
                    return out;
                }
            }
        }
        return fail("200090", "交易记录不存在");
    }

    private JsonObject record(JsonObject user, String cardNo, String merchant, String amount, String off, String pay, String qrNo,
            String serial) {
        if (!user.has("Bills")) {
            user.add("Bills", new JsonArray());
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("CardNo", cardNo);
        bill.addProperty("ReceiptMerName", merchant);
        bill.addProperty("Amount", amount);
        bill.addProperty("OffstAmt", off);
        bill.addProperty("PayAmount", pay);
        bill.addProperty("CurrencyCode", "156");
        bill.addProperty("TransStatus", "0");
        bill.addProperty("ExplainStatus", "交易成功");
        bill.addProperty("QrTransTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bill.addProperty("TransSerialNo", serial);
        bill.addProperty("VocherNum", serial.substring(serial.length() - 12));
        if (qrNo != null) {
            bill.addProperty("QrNo", qrNo);
        }
        user.getAsJsonArray("Bills").add(bill);
        return bill;
    }

    // ---- state ----

    /** Takes the amount from the user's card; the refusal, or null when debited. */
    private JsonObject debit(JsonObject user, String cardNo, String amount) {
        JsonObject card = Gateway.card(user, cardNo);
        if (card == null) {
            return fail("100031", "卡号不存在");
        }
        if ("1".equals(text(card, "cardState"))) {
            return fail("200068", "该卡已挂失，请更换付款卡");
        }
        BigDecimal balance = new BigDecimal(text(card, "balance"));
        if (balance.compareTo(new BigDecimal(amount)) < 0) {
            return fail("100058", "卡内余额不足");
        }
        card.addProperty("balance", balance.subtract(new BigDecimal(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return null;
    }

    /** The merchant's discount rule: Off off an amount of at least Over; zero otherwise. */
    private static BigDecimal offset(JsonObject merchant, BigDecimal amount) {
        if (merchant.has("Over") && amount.compareTo(new BigDecimal(text(merchant, "Over"))) >= 0) {
            return new BigDecimal(text(merchant, "Off")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return BigDecimal.ZERO.setScale(2);
    }

    private JsonObject merchant(String key, String value) {
        for (JsonElement m : gateway.state.getAsJsonArray("merchants")) {
            if (text(m.getAsJsonObject(), key).equals(value)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String userId) {
        for (JsonElement u : gateway.state.getAsJsonArray("users")) {
            if (text(u.getAsJsonObject(), "UserId").equals(userId)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
