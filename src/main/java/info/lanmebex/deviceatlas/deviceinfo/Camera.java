package info.lanmebex.deviceatlas.deviceinfo;

/**
 * One camera as reported by CameraV1 or CameraV2; megaPixels is width times height in millions.
 */
class Camera {
    final int widthPixels;
    final int heightPixels;
    final double megaPixels;
    final String facing;
    final boolean hasFlash;

    Camera(int widthPixels, int heightPixels, String facing, boolean hasFlash) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.megaPixels = (double) widthPixels * heightPixels / 1000000.0;
        this.facing = facing;
        this.hasFlash = hasFlash;
    }
}
