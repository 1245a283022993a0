// Stand-in for the G+D HCE client SDK (not served): the data of a card application.
package com.gieseckedevrient.android.hceclient;

public class CPSApplyCardInformation {
	public String productCode;
	public String captureMethod;
	/** number of the bank card the cloud card is issued for */
	public String pan;
	/** the bank card's PIN as ciphertext for the issuer */
	public String verificationPin;
	/** where the activation code is sent */
	public String phoneNo;
	public String cardHolderName;
	public String cardHolderID;
}
