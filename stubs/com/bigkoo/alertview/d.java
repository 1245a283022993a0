// Stand-in for Bigkoo AlertView (not served): obfuscated name of OnItemClickListener.
package com.bigkoo.alertview;

public interface d extends OnItemClickListener {
}
