// Stand-in for FlycoDialog (not served): obfuscated name of OnBtnClickL; its a() is the click.
package com.flyco.dialog.a;

import com.flyco.dialog.listener.OnBtnClickL;

public interface a_2 extends OnBtnClickL {
	void a();

	@Override
	default void onBtnClick() {
		a();
	}
}
