/*
 * Defines the abstract base of stream formats, which holds only an IoFormat, plus two static tests
 * that sort IoFormat values into video and audio-only groups. The nested factory is attached
 * through @JsonAdapter and accepts any type assignable to StreamFormat. On writing, it serializes
 * a value with the adapter for its runtime class and adds that class's name under one key. On
 * reading, it removes the key, loads the named class, checks that it fits the declared type and
 * builds the object with that class's adapter. Both directions go through a JsonElement tree.
 */
package com.bralevio.api.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The format of a video or audio stream. In JSON a value of declared type StreamFormat carries
 * its class name, so it comes back as the same subclass.
 */
@JsonAdapter(StreamFormat.JsonAdapterFactory.class)
public abstract class StreamFormat {

    private IoFormat ioFormat;

    protected StreamFormat(IoFormat ioFormat) {
        this.ioFormat = ioFormat;
    }

    public IoFormat getIoFormat() {
        return ioFormat;
    }

    /** Tells whether the format carries video (DVSD and M2TS carry their audio too). */
    public static boolean isVideoFormat(IoFormat ioFmt) {
        // A null format counts as not video, just as isAudioFormat gives false for null.
        if (ioFmt == null) {
            return false;
        }
        // Any IoFormat not listed here, such as PCM or MIDI, falls to false, so a video format
        // left off this list is reported as not video.
        switch (ioFmt) {
        case RGB24:
        case RGB32:
        case YUY2:
        case MJPG:
        case WMV:
        case H264:
        case MPEG2:
        case DVSD:
        case M2TS:
            return true;
        default:
            return false;
        }
    }

    /** Tells whether the format is an audio-only format (PCM, WMA, MIDI). */
    public static boolean isAudioFormat(IoFormat ioFmt) {
        // DVSD and M2TS carry sound but are not audio-only, so for them isVideoFormat is true and
        // this test is false.
        return ioFmt == IoFormat.PCM || ioFmt == IoFormat.WMA || ioFmt == IoFormat.MIDI;
    }

    /** Writes the class name beside the fields and picks the class by it when reading. */
    static class JsonAdapterFactory implements TypeAdapterFactory {
        private static final String KEY_CLASS = "formatClass"; //$NON-NLS-1$

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            final Class<? super T> declared = type.getRawType();
            // Returning null tells Gson that this factory does not handle the type, so other types
            // keep their usual adapters.
            if (!StreamFormat.class.isAssignableFrom(declared)) {
                return null;
            }
            // The factory is passed as the skip argument of getDelegateAdapter, so the delegate is
            // the adapter Gson would choose without it and the calls do not loop back here.
            final TypeAdapterFactory skip = this;
            final TypeAdapter<JsonElement> elemAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    TypeAdapter<Object> delegate = (TypeAdapter<Object>)
                        gson.getDelegateAdapter(skip, TypeToken.get(value.getClass()));
                    JsonObject obj = delegate.toJsonTree(value).getAsJsonObject();
                    // For example, a VideoFormat writes its own fields plus formatClass set to its
                    // full class name, so reading it under the declared type StreamFormat builds a
                    // VideoFormat again.
                    obj.addProperty(KEY_CLASS, value.getClass().getName());
                    elemAdapter.write(out, obj);
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    JsonElement elem = elemAdapter.read(in);
                    if (elem == null || elem.isJsonNull()) {
                        return null;
                    }
                    JsonObject obj = elem.getAsJsonObject();
                    Class<?> cls = declared;
                    // The key is removed before delegating so it is not read as a field; when it
                    // is absent, the declared type is used.
                    JsonElement clsName = obj.remove(KEY_CLASS);
                    if (clsName != null) {
                        try {
                            cls = Class.forName(clsName.getAsString());
                        } catch (ClassNotFoundException ex) {
                            throw new JsonParseException(ex);
                        }
                        // A named class outside the declared type fails here instead of being
                        // built.
                        if (!declared.isAssignableFrom(cls)) {
                            throw new JsonParseException("not a " + declared.getName() //$NON-NLS-1$
                                + ": " + cls.getName()); //$NON-NLS-1$
                        }
                    }
                    return (T) gson.getDelegateAdapter(skip, TypeToken.get(cls)).fromJsonTree(obj);
                }
            };
        }
    }
}
