package jp.co.callalin.sss;

public class Const {
	public static String GCM_CODE = "granbuster";
	public static int APP_VER = 102;
}
