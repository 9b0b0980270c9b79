package listeners;

import com.my.target.i8;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter whose mode selects between the i8.a and i8.b acceptance rules.
 */
public final class FileNameFilter implements FilenameFilter {
    /**
     * Shared instances; because every non-zero mode uses the default branch, SECOND_FILTER uses
     * i8.b.
     */
    public static final FileNameFilter FIRST_FILTER = new FileNameFilter(0);
    public static final FileNameFilter SECOND_FILTER = new FileNameFilter(1);

    public final int mode;

    public FileNameFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.mode) {
            default:
                return i8.b(dir, name);
            case 0:
                return i8.a(dir, name);
        }
    }
}
