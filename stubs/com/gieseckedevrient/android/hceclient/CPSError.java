// Stand-in for the G+D HCE client SDK (not served): result and error codes of the client.
package com.gieseckedevrient.android.hceclient;

public enum CPSError {
	ERROR_NONE,
	ERROR_ALREADY_STARTED,
	ERROR_NOT_INITIALIZED,
	ERROR_INVALID_PARAMETER,
	ERROR_CARD_APPLY_DUPLICATION,
	ERROR_ACTIVATION_CODE_INVALID,
	ERROR_CARD_NOT_READY
}
