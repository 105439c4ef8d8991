package net.eldazo.sahara.ui.mind;

/**
 * Reads camera preview frames (YUV420SP, NV21: a Y plane, then interleaved V and U rows).
 */
public class ImageProcessing {

    /**
     * Average red value (0-255) of the frame, in the argument order MindActivity passes.
     */
    public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int height, int width) {
        if (yuv420sp == null) {
            return 0;
        }
        int frameSize = width * height;
        long sum = 0;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((0xff & yuv420sp[j * width + i]) - 16, 0);
                int v = (0xff & yuv420sp[uvp + (i & ~1)]) - 128;
                // R = 1.164 (Y - 16) + 1.596 (V - 128), in 1/1024 steps
                int r = (1192 * y + 1634 * v) >> 10;
                sum += Math.min(Math.max(r, 0), 255);
            }
        }
        return (int) (sum / frameSize);
    }
}
