package net.eldazo.sahara.heart.util;

public class PaserUtil {

	// The two bytes as one unsigned 16-bit value, high byte first.
	public static int getRawWaveValue(byte high, byte low) {
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}
}
