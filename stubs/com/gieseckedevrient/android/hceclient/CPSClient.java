// Stand-in for the G+D HCE client SDK (not served): the client: registration, cloud cards, transactions.
package com.gieseckedevrient.android.hceclient;

import java.util.List;

public interface CPSClient {
	enum ClientState { STOPPED, READY }

	interface OnInitializeListener {
		void onInitializeCompleted(CPSError error, String errorMessage);
	}

	boolean isInitialized();

	/** Registers the app's user; the result comes later to the listener. */
	void initialize(String serverUrl, OnInitializeListener listener);

	ClientState getState();

	CPSError start();

	void close();

	/** EMV data of an online transaction (a JSON object of tag → hex value) in, the card's answer (same form) out; "" on failure. */
	String startOnlineTransaction(String cardId, String emvJson);

	CPSPaymentCard getDefaultPaymentCard();

	void applyCard(CPSApplyCardInformation information);

	boolean setDefaultPaymentCard(CPSPaymentCard paymentCard);

	void applyActivationCode(String cardId);

	void activateCard(String cardId, String activationCode);

	void revokeCard(String cardId);

	boolean cleanStorageCacheJNI();

	List<? extends CPSPaymentCard> getPaymentCards();

	String getRegisterUserId();
}
