/*
 * Declares shared constants: one server address, a port for each of three carriers (all three
 * 20000), carrier network codes and error codes.
 */
package com.belnenex.billing;

public interface InfoInterface {

	public final static String 	SERVER_IP = "203.0.113.28";
	public final static int		SERVER_PORT_LG = 20000;
	public final static int		SERVER_PORT_KT = 20000;
	public final static int		SERVER_PORT_SK = 20000;
	
	public final static int LG_MCC_MNC	= 45006;
	public final static int KT_MCC_MNC_1 = 45002;
	public final static int KT_MCC_MNC_2 = 45004;
	public final static int KT_MCC_MNC_3 = 45008;
	public final static int SK_MCC_MNC_1 = 45003;
	public final static int SK_MCC_MNC_2 = 45005;
	
	/**
	 * A to E are 1 to 5 times 65536 (65536 = 1 << 16), so each leaves the low 16 bits zero.
	 */
	public final static int KT_ERROR_CODE_A = 65536;
	public final static int KT_ERROR_CODE_B = 131072;
	public final static int KT_ERROR_CODE_C = 196608;
	public final static int KT_ERROR_CODE_D = 262144;
	public final static int KT_ERROR_CODE_E = 327680;
	public final static int KT_ERROR_CODE   = -83886080;
}
