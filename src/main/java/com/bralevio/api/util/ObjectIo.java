package com.bralevio.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Saves objects to and loads them from JSON files (Gson: fields, private ones included; null
 * fields are written, so a field that was null comes back null and not as its initial value).
 */
public final class ObjectIo {

    private static final Gson GSON = new GsonBuilder()
        .registerTypeAdapter(Rectangle.class, new RectangleAdapter())
        .serializeNulls()
        .serializeSpecialFloatingPointValues()
        .disableHtmlEscaping()
        .setPrettyPrinting()
        .create();

    private ObjectIo() {
    }

    /**
     * Saves an object as JSON.
     * @param fileName the file; a '\' in it is taken as the path separator.
     * @param obj the object.
     * @throws IOException if the file cannot be written.
     */
    public static void saveAsJson(String fileName, Object obj) throws IOException {
        Path path = toPath(fileName);
        // The absolute form gives a bare file name a parent, the working directory, so
        // createDirectories always has a directory to check.
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(obj, w);
        } catch (RuntimeException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Loads an object saved by {@link #saveAsJson}.
     * @param fileName the file; a '\' in it is taken as the path separator.
     * @param cls the class of the object (arrays too, e.g. SegmentIo[].class).
     * @return the object, null if the file is empty.
     * @throws IOException if the file cannot be read or holds no such object.
     */
    public static Object loadAsJson(String fileName, Class<?> cls) throws IOException {
        try (Reader r = Files.newBufferedReader(toPath(fileName), StandardCharsets.UTF_8)) {
            // Gson returns null for empty input, hence the null result for an empty file.
            return GSON.fromJson(r, cls);
        } catch (RuntimeException ex) {
            throw new IOException(ex);
        }
    }

    /** Callers build paths with '\'; on other systems it becomes the separator. */
    public static Path toPath(String fileName) {
        // On Windows '\' is already the separator. Elsewhere "data\seg.json" becomes
        // "data/seg.json", so a name cannot hold a literal backslash.
        if (File.separatorChar != '\\') {
            fileName = fileName.replace('\\', File.separatorChar);
        }
        return Path.of(fileName);
    }

    /** java.awt.Rectangle as {"x":..,"y":..,"width":..,"height":..}. */
    private static class RectangleAdapter extends TypeAdapter<Rectangle> {
        @Override
        public void write(JsonWriter out, Rectangle r) throws IOException {
            if (r == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("x").value(r.x); //$NON-NLS-1$
            out.name("y").value(r.y); //$NON-NLS-1$
            out.name("width").value(r.width); //$NON-NLS-1$
            out.name("height").value(r.height); //$NON-NLS-1$
            out.endObject();
        }

        @Override
        public Rectangle read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Rectangle r = new Rectangle();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                case "x": r.x = in.nextInt(); break; //$NON-NLS-1$
                case "y": r.y = in.nextInt(); break; //$NON-NLS-1$
                case "width": r.width = in.nextInt(); break; //$NON-NLS-1$
                case "height": r.height = in.nextInt(); break; //$NON-NLS-1$
                // Unknown fields are skipped. Missing ones stay 0 as in new Rectangle().
                default: in.skipValue(); break;
                }
            }
            in.endObject();
            return r;
        }
    }
}
