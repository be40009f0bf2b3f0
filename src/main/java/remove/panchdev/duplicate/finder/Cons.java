/*
 * Two public static, non-final strings holding ad placement identifiers.
 */
package remove.panchdev.duplicate.finder;

public class Cons {
    public static String fb_Native = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String fb_init = "YOUR_FB_INIT_PLACEMENT_ID";

}
