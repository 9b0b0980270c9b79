package app.util;

import com.raltatia.nc;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator {
    public static final SortOrderComparator BY_FIRST = new SortOrderComparator(0);
    public static final SortOrderComparator BY_SECOND = new SortOrderComparator(1);
    public final int kind;

    public SortOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            // Kind 0 orders elements with nc.a and every other kind uses nc.b. Both casts need
            // nc.a_2 elements, so mixed lists throw during sorting.
            case 0: {
                return nc.a((nc.a_2) o1, (nc.a_2) o2);
            }
            default: {
                return nc.b((nc.a_2) o1, (nc.a_2) o2);
            }
        }
    }
}
