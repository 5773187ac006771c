/*
 * Small helpers shared by the application: resource loading, logging, colour intensity, C string
 * conversion and range arithmetic.
 */
package com.melsavia.util;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public final class Util {

    private Util() {
    }

    /**
     * Loads an icon from a classpath resource such as /com/melsavia/mehregan/img/add16.png.
     */
    public static ImageIcon loadImageIcon(String resource) {
        return new ImageIcon(Util.class.getResource(resource));
    }

    public static void log(Class<?> source, Throwable ex) {
        Logger.getLogger(source.getName()).log(Level.SEVERE, ex.getMessage(), ex);
    }

    /**
     * A flavor for passing objects of the given type inside this JVM.
     */
    public static DataFlavor createDataFlavor(Class<?> type) {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName(), null, type.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static <K, V> Map<K, V> createMap(int size) {
        return new HashMap<>(size);
    }

    /**
     * The brightness of a colour from 0 to 255: its strongest component, so the grey 128,128,128
     * and the red 128,0,0 both give 128.
     */
    public static int getIntensity(Color c) {
        return Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
    }

    /**
     * The grey whose intensity is the given value from 0 to 255.
     */
    public static Color getColor(int intensity) {
        return new Color(intensity, intensity, intensity);
    }

    /**
     * Scales a value from 0.0 to 1.0 up to 0 to max, rounded.
     */
    public static int denormalize(float value, int max) {
        return Math.round(value * max);
    }

    /**
     * The colour perc of the way from c1 to c2: 0 gives c1 and 1 gives c2.
     */
    public static Color interpolate(Color c1, Color c2, float perc) {
        return new Color(
                c1.getRed() + Math.round((c2.getRed() - c1.getRed()) * perc),
                c1.getGreen() + Math.round((c2.getGreen() - c1.getGreen()) * perc),
                c1.getBlue() + Math.round((c2.getBlue() - c1.getBlue()) * perc));
    }

    public static int uint8ToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * True when the channel ranges [start0, stop0) and [start1, stop1) share a channel.
     */
    public static boolean overlap(int start0, int stop0, int start1, int stop1) {
        return start0 < stop1 && start1 < stop0;
    }

    /**
     * The ASCII bytes of s in a zero-filled field of the given size; longer text is cut off.
     */
    public static byte[] javaToCString(String s, int size) {
        final byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(bytes, size);
    }

    /**
     * The ASCII text of a field up to its first zero byte, or the whole field if it has none.
     */
    public static String cToJavaString(byte[] buffer) throws UnsupportedEncodingException {
        int length = 0;
        while (length < buffer.length && buffer[length] != 0) {
            length++;
        }
        return new String(buffer, 0, length, "US-ASCII");
    }
}
