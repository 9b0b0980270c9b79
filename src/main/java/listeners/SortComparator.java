package listeners;

import android.net.wifi.ScanResult;

import com.my.target.a3;
import com.my.target.c3;
import com.my.target.h5;
import com.my.target.i8;
import com.my.target.z2;

import java.io.File;
import java.util.Comparator;

/**
 * One comparator class covering four element types; the mode picks both the cast and the
 * comparison, so sorting a list of the wrong type throws ClassCastException.
 */
public final class SortComparator implements Comparator {
    /**
     * Shared instances for modes 0 to 3; mode 3 reaches the default branch, which compares File
     * objects.
     */
    public static final SortComparator SORT_FIRST = new SortComparator(0);
    public static final SortComparator SORT_SECOND = new SortComparator(1);
    public static final SortComparator SORT_THIRD = new SortComparator(2);
    public static final SortComparator SORT_FOURTH = new SortComparator(3);

    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result;

        switch (mode) {
            case 1:
                result = c3.a((z2) first, (z2) second);
                break;
            case 2:
                result = h5.e_2.a((ScanResult) first, (ScanResult) second);
                break;
            // The default branch sits before case 0 in the source, but switch matching does not
            // depend on order, so mode 0 still reaches its own case.
            default:
                result = i8.a((File) first, (File) second);
                break;
            case 0:
                result = c3.a((a3) first, (a3) second);
                break;
        }

        return result;
    }
}
