package com.velrimex.dorrato;

/** A level that drives the VU meter when the recorder is not its source (sourceMode 0); state 1 is live. */
final class LevelSource {
    int state;
    final Generator generator = new Generator();

    static final class Generator {
        /** 0..32768 */
        int level;

        int getLevel() {
            return level;
        }
    }
}
