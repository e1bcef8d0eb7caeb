package jp.co.callalin.sss;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The permission name is this package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.callalin.sss.permission.C2D_MESSAGE";
    }
}
