// Stand-in for LG U+'s product information of an owned item.
package com.feelingk.lguiab.vo;

public class ProductItemInfo {
	public final String pid;

	public ProductItemInfo(String pid) {
		this.pid = pid;
	}
}
