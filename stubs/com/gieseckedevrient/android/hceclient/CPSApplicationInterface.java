// Stand-in for the G+D HCE client SDK (not served): what the app implements to receive the client's events (all on the main thread).
package com.gieseckedevrient.android.hceclient;

public interface CPSApplicationInterface {
	enum ClientEvent { INITIALIZING, READY, REVOKED, SUSPENDED }

	enum PaymentCardEvent { CARD_ADDED, CARD_ACTIVATION_CODE_APPLIED, CARD_ACTIVATED, CARD_SUSPENDED, CARD_RESUMED, CARD_DELETED, KEY_TOKENS_RECEIVED }

	enum OperationEvent { OPERATION_PENDING_NO_NETWORK, USER_DATA_CLEANED }

	enum PaymentTransactionEvent { TRANSACTION_COMPLETED_APPLICATION_ABORTED, TRANSACTION_COMPLETED_SUCCESS }

	/** the user the client registers */
	String getUserId();

	void onClientEvent(ClientEvent clientEvent);

	void onPaymentCardError(CPSError error, CPSPaymentCard paymentCard, String errorMessage);

	void onOperationError(CPSError error, String errorMessage);

	void onPaymentCardEvent(PaymentCardEvent paymentCardEvent, CPSPaymentCard paymentCard);

	void pushNotificationIdArrived();

	void onOperationEvent(OperationEvent operationEvent);

	void onPaymentTransactionError(CPSError error, CPSPaymentTransaction paymentTransaction, String errorMessage);

	void onPaymentTransactionEvent(PaymentTransactionEvent paymentTransactionEvent, CPSPaymentTransaction paymentTransaction);
}
