/*
 * Holds the package's cloud-to-device messaging permission name as a string constant.
 */
package kr.co.galdera.ddm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "kr.co.galdera.ddm.permission.C2D_MESSAGE";
    }
}
