// Stand-in for LG U+'s item-use information.
package com.feelingk.lguiab.vo;

public class UseItemInfo {
}
