// Stand-in for the G+D HCE client SDK (not served): in-memory client: registration, card issue/activation/revocation, default card.
package com.gieseckedevrient.android.hceclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gieseckedevrient.android.hceclient.CPSApplicationInterface.ClientEvent;
import com.gieseckedevrient.android.hceclient.CPSApplicationInterface.OperationEvent;
import com.gieseckedevrient.android.hceclient.CPSApplicationInterface.PaymentCardEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The cards live in process memory (the SDK's storage, emptied by cleanStorageCacheJNI) and are
 * shared by every client instance. No server is contacted. Every event reaches the
 * CPSApplicationInterface on the main thread.
 * Flow: initialize → ERROR_NONE; applyCard → CARD_ADDED (INACTIVATED); applyActivationCode →
 * a 6-digit code is sent to the card's phone number as a notification, CARD_ACTIVATION_CODE_APPLIED;
 * activateCard with that code → READY with key tokens, KEY_TOKENS_RECEIVED, CARD_ACTIVATED;
 * revokeCard → removed, CARD_DELETED.
 */
public class CPSClientImpl implements CPSClient {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	static final SecureRandom RANDOM = new SecureRandom();
	static final Object LOCK = new Object();

	private static boolean initialized;
	private static String registerUserId = "";
	private static final List<CPSPaymentCard> cards = new ArrayList<CPSPaymentCard>();
	private static String defaultCardId;
	private static CPSApplicationInterface app;

	private final Context context;
	private ClientState state = ClientState.STOPPED;

	private CPSClientImpl(Context context) {
		this.context = context;
	}

	public static CPSClient factory(Context context, CPSApplicationInterface application) {
		synchronized (LOCK) {
			app = application;
		}
		return new CPSClientImpl(context);
	}

	/** Runs r on the main thread; r gets the current application interface. */
	static void post(final Event r) {
		final CPSApplicationInterface target;
		synchronized (LOCK) {
			target = app;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				r.deliver(target);
			}
		});
	}

	interface Event {
		void deliver(CPSApplicationInterface app);
	}

	static boolean isDefault(CPSPaymentCard card) {
		synchronized (LOCK) {
			return card.getCardId().equals(defaultCardId);
		}
	}

	static boolean isStored(CPSPaymentCard card) {
		synchronized (LOCK) {
			return cards.contains(card);
		}
	}

	private static CPSPaymentCard find(String cardId) {
		synchronized (LOCK) {
			for (CPSPaymentCard card : cards) {
				if (card.getCardId().equals(cardId)) {
					return card;
				}
			}
			return null;
		}
	}

	private static void cardError(final CPSError error, final CPSPaymentCard card, final String message) {
		post(a -> a.onPaymentCardError(error, card, message));
	}

	private static void cardEvent(final PaymentCardEvent event, final CPSPaymentCard card) {
		post(a -> a.onPaymentCardEvent(event, card));
	}

	@Override
	public boolean isInitialized() {
		synchronized (LOCK) {
			return initialized;
		}
	}

	/** Registers the application's current user; the server URL is not contacted. */
	@Override
	public void initialize(String serverUrl, final OnInitializeListener listener) {
		final CPSApplicationInterface application;
		synchronized (LOCK) {
			application = app;
		}
		final String userId = application.getUserId();
		post(a -> {
			a.onClientEvent(ClientEvent.INITIALIZING);
			synchronized (LOCK) {
				initialized = true;
				registerUserId = userId;
			}
			listener.onInitializeCompleted(CPSError.ERROR_NONE, "");
		});
	}

	@Override
	public synchronized ClientState getState() {
		return state;
	}

	@Override
	public synchronized CPSError start() {
		if (!isInitialized()) {
			return CPSError.ERROR_NOT_INITIALIZED;
		}
		if (state == ClientState.READY) {
			return CPSError.ERROR_ALREADY_STARTED;
		}
		state = ClientState.READY;
		post(a -> a.onClientEvent(ClientEvent.READY));
		return CPSError.ERROR_NONE;
	}

	@Override
	public synchronized void close() {
		state = ClientState.STOPPED;
	}

	@Override
	public String startOnlineTransaction(String cardId, String emvJson) {
		CPSPaymentCard card = find(cardId);
		if (card == null) {
			return "";
		}
		try {
			JSONObject answer = card.onlineTransaction(new JSONObject(emvJson));
			return answer == null ? "" : answer.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	@Override
	public CPSPaymentCard getDefaultPaymentCard() {
		synchronized (LOCK) {
			return defaultCardId == null ? null : find(defaultCardId);
		}
	}

	/** Issues a cloud card (INACTIVATED) for the bank card info.pan; one per bank card. */
	@Override
	public void applyCard(CPSApplyCardInformation info) {
		if (info.pan == null || info.pan.isEmpty()) {
			cardError(CPSError.ERROR_INVALID_PARAMETER, null, "[发卡行]卡号不能为空");
			return;
		}
		CPSPaymentCard card;
		synchronized (LOCK) {
			for (CPSPaymentCard c : cards) {
				if (c.getPan().equals(info.pan)) {
					cardError(CPSError.ERROR_CARD_APPLY_DUPLICATION, c, "[云平台]该卡已申领云闪付卡");
					return;
				}
			}
			card = new CPSPaymentCard(info.pan, info.phoneNo);
			cards.add(card);
		}
		cardEvent(PaymentCardEvent.CARD_ADDED, card);
	}

	@Override
	public boolean setDefaultPaymentCard(CPSPaymentCard paymentCard) {
		synchronized (LOCK) {
			if (paymentCard == null || !cards.contains(paymentCard)) {
				return false;
			}
			defaultCardId = paymentCard.getCardId();
			return true;
		}
	}

	/** A new 6-digit code goes to the card's phone number (shown as a notification, like the issuer's SMS). */
	@Override
	public void applyActivationCode(String cardId) {
		CPSPaymentCard card = find(cardId);
		if (card == null) {
			cardError(CPSError.ERROR_INVALID_PARAMETER, null, "[云平台]卡片不存在");
			return;
		}
		String code = card.newActivationCode();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("hce_activation", "云闪付卡激活码", NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, "hce_activation");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("云闪付卡激活码")
				.setContentText("发往" + card.getPhoneNo() + "：您的激活码为" + code)
				.setAutoCancel(true);
		nm.notify(card.getCardId().hashCode(), builder.build());
		cardEvent(PaymentCardEvent.CARD_ACTIVATION_CODE_APPLIED, card);
	}

	@Override
	public void activateCard(String cardId, String activationCode) {
		CPSPaymentCard card = find(cardId);
		if (card == null) {
			cardError(CPSError.ERROR_INVALID_PARAMETER, null, "[云平台]卡片不存在");
			return;
		}
		if (!card.activate(activationCode)) {
			cardError(CPSError.ERROR_ACTIVATION_CODE_INVALID, card, "[发卡行]激活码错误");
			return;
		}
		cardEvent(PaymentCardEvent.KEY_TOKENS_RECEIVED, card);
		cardEvent(PaymentCardEvent.CARD_ACTIVATED, card);
	}

	@Override
	public void revokeCard(String cardId) {
		CPSPaymentCard card;
		synchronized (LOCK) {
			card = find(cardId);
			if (card != null) {
				cards.remove(card);
				if (cardId.equals(defaultCardId)) {
					defaultCardId = null;
				}
			}
		}
		if (card == null) {
			cardError(CPSError.ERROR_INVALID_PARAMETER, null, "[云平台]卡片不存在");
			return;
		}
		cardEvent(PaymentCardEvent.CARD_DELETED, card);
	}

	/** Forgets the registration and every card, stops the client, then USER_DATA_CLEANED. */
	@Override
	public boolean cleanStorageCacheJNI() {
		synchronized (LOCK) {
			cards.clear();
			defaultCardId = null;
			initialized = false;
			registerUserId = "";
		}
		close();
		post(a -> a.onOperationEvent(OperationEvent.USER_DATA_CLEANED));
		return true;
	}

	@Override
	public List<? extends CPSPaymentCard> getPaymentCards() {
		synchronized (LOCK) {
			return new ArrayList<CPSPaymentCard>(cards);
		}
	}

	@Override
	public String getRegisterUserId() {
		synchronized (LOCK) {
			return registerUserId;
		}
	}
}
