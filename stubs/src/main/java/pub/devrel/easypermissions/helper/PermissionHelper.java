package pub.devrel.easypermissions.helper;

/**
 * Stand-in for the forked easypermissions library's PermissionHelper (the fork is not served; the
 * served library lacks this member): keeps the switch that turns the fork's optimized permission
 * tips on or off.
 */
public abstract class PermissionHelper {

    private static boolean sOptimizePermissionTips;

    public static void isOptimizePermissionTipsEnable(boolean enable) {
        sOptimizePermissionTips = enable;
    }
}
