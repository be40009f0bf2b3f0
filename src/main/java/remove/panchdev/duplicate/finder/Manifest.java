/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package remove.panchdev.duplicate.finder;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "remove.panchdev.duplicate.finder.permission.C2D_MESSAGE";
  }
}
