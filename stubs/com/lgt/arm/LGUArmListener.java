// Stand-in for LG U+'s ARM licence listener.
package com.lgt.arm;

public interface LGUArmListener {
	void onArmResult();
}
