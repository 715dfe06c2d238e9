// Stand-in for the host framework's class Point3D: holds only the members this code base calls.
package nxm.sys.libg;

/** A point in three dimensions. */
public class Point3D {
}
