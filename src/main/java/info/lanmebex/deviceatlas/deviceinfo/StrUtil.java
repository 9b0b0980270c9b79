package info.lanmebex.deviceatlas.deviceinfo;

class StrUtil {
    /**
     * Null becomes "", so the JSON always has the key.
     */
    static String asString(String value) {
        return value == null ? "" : value;
    }
}
