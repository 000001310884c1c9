// Stand-in for the native media module: the engine's video/audio effects and PCM helpers.
package com.bralevio.core.system.jni;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 * Effects by name (applied in the order given) and PCM conversion.
 */
final class Effects {

    static final String[] VIDEO_EFFECTS = {"Color Space Converter", "Grayscale", "Mirror", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "Flip Vertical", "Negative"}; //$NON-NLS-1$ //$NON-NLS-2$
    static final String[] AUDIO_EFFECTS = {"Mono Mix", "Channel Swap"}; //$NON-NLS-1$ //$NON-NLS-2$

    private Effects() {
    }

    /** The format when it is usable PCM, else null. */
    static NativeFormat pcm(NativeFormat f) {
        return f != null && f.isAudio() && f.getChannels() > 0 && f.getRate() > 0 ? f : null;
    }

    /** Splits names joined with "&amp;". */
    static String[] split(String names) {
        if (names == null || names.trim().isEmpty()) return new String[0];
        String[] parts = names.split("&"); //$NON-NLS-1$
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
        return parts;
    }

    static BufferedImage applyVideo(String[] names, BufferedImage img) {
        for (String name : names) {
            int w = img.getWidth();
            int h = img.getHeight();
            switch (name) {
            case "Color Space Converter": //$NON-NLS-1$
                img = toRgb(img);
                break;
            case "Grayscale": { //$NON-NLS-1$
                BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
                draw(out, img, 0, 0, w, h);
                img = out;
                break;
            }
            case "Mirror": //$NON-NLS-1$
                img = draw(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), img, w, 0, -w, h);
                break;
            case "Flip Vertical": //$NON-NLS-1$
                img = draw(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), img, 0, h, w, -h);
                break;
            case "Negative": //$NON-NLS-1$
                img = new RescaleOp(-1f, 255f, null).filter(toRgb(img), null);
                break;
            default:
                break;
            }
        }
        return img;
    }

    /** A TYPE_INT_RGB copy (no alpha), as JPEG and the effects want it. */
    static BufferedImage toRgb(BufferedImage img) {
        return draw(new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB), img, 0, 0,
            img.getWidth(), img.getHeight());
    }

    /** The image scaled to w x h (as is when it has that size). */
    static BufferedImage scale(BufferedImage img, int w, int h) {
        if (w <= 0 || h <= 0 || (img.getWidth() == w && img.getHeight() == h)) return img;
        return draw(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), img, 0, 0, w, h);
    }

    private static BufferedImage draw(BufferedImage dst, BufferedImage src, int x, int y, int w, int h) {
        Graphics2D g = dst.createGraphics();
        g.drawImage(src, x, y, w, h, null);
        g.dispose();
        return dst;
    }

    static short[] applyAudio(String[] names, short[] pcm, int channels) {
        for (String name : names) {
            if (channels < 2) break;
            short[] out = new short[pcm.length];
            for (int i = 0; i + channels <= pcm.length; i += channels) {
                if ("Mono Mix".equals(name)) { //$NON-NLS-1$
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += pcm[i + c];
                    for (int c = 0; c < channels; c++) out[i + c] = (short) (sum / channels);
                }
                else if ("Channel Swap".equals(name)) { //$NON-NLS-1$
                    System.arraycopy(pcm, i, out, i, channels);
                    out[i] = pcm[i + 1];
                    out[i + 1] = pcm[i];
                }
                else {
                    System.arraycopy(pcm, i, out, i, channels);
                }
            }
            pcm = out;
        }
        return pcm;
    }

    /** Converts interleaved 16 bit PCM to another channel count and rate (linear interpolation). */
    static short[] convertPcm(short[] pcm, int ch, int rate, int toCh, int toRate) {
        if (ch == toCh && rate == toRate) return pcm;
        int frames = pcm.length / ch;
        int outFrames = (int) ((long) frames * toRate / rate);
        short[] out = new short[outFrames * toCh];
        for (int f = 0; f < outFrames; f++) {
            double pos = (double) f * rate / toRate;
            int i0 = Math.min((int) pos, frames - 1);
            int i1 = Math.min(i0 + 1, frames - 1);
            double t = pos - i0;
            for (int c = 0; c < toCh; c++) {
                double v;
                if (toCh == 1 && ch > 1) {
                    double s0 = 0;
                    double s1 = 0;
                    for (int k = 0; k < ch; k++) {
                        s0 += pcm[i0 * ch + k];
                        s1 += pcm[i1 * ch + k];
                    }
                    v = (s0 * (1 - t) + s1 * t) / ch;
                }
                else {
                    int k = Math.min(c, ch - 1);
                    v = pcm[i0 * ch + k] * (1 - t) + pcm[i1 * ch + k] * t;
                }
                out[f * toCh + c] = (short) v;
            }
        }
        return out;
    }

    /** 16 bit signed little endian bytes. */
    static byte[] toBytes(short[] pcm) {
        byte[] b = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            b[2 * i] = (byte) pcm[i];
            b[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return b;
    }

    /** From 16 bit signed little endian bytes. */
    static short[] fromBytes(byte[] b, int off, int len) {
        short[] pcm = new short[len / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((b[off + 2 * i] & 0xff) | (b[off + 2 * i + 1] << 8));
        }
        return pcm;
    }
}
