/*
 * Converts byte counts to whole binary megabytes, where 1 MB is 1,048,576 bytes.
 */
package info.lanmebex.deviceatlas.deviceinfo;

class ConversionUtil {
    private static final long BYTES_PER_MEGABYTE = 1024L * 1024L;

    /**
     * Whole megabytes, rounded down.
     */
    static long bytesToMegabytes(long bytes) {
        return bytes / BYTES_PER_MEGABYTE;
    }
}
