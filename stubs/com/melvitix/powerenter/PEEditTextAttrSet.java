// Stand-in for the maker's secure keyboard library (not served): settings applied by PEEditText.initialize.
package com.melvitix.powerenter;

public class PEEditTextAttrSet {
	/** Name of the field instance. */
	public String name;
	public int textColor;
	/** Most characters accepted; 0 = no limit. */
	public short maxLength;
	/** Empty the field each time it gains focus (the keyboard opens). */
	public boolean clearWhenOpenKbd;
	/** 0 full keyboard, 1 digits. */
	public int softkbdType;
	/** Haptic feedback on each key. */
	public boolean kbdVibrator;
	/** Shuffled key layout; the system keyboard used here has none, so it has no effect. */
	public boolean kbdRandom;
	/** Hide the keyboard once maxLength characters are typed. */
	public boolean whenMaxCloseKbd;
}
