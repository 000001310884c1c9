/*
 * Saves an object holding a Rectangle, a list of formats declared as StreamFormat, and a null
 * string to JSON, then loads it back. The round trip must keep the rectangle and each format
 * equal, restore the WmvFormat subclass, and keep the null.
 */
package com.bralevio.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.WmvFormat;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JSON of what the program saves: java.awt.Rectangle, formats by declared base type, nulls. */
class ObjectIoTest {

    /**
     * The fields are private and have no accessors, so the JSON mapping must read and write fields
     * directly.
     */
    static class Saved {
        private Rectangle pos = new Rectangle(10, 20, 300, 200);
        private List<StreamFormat> formats = new ArrayList<StreamFormat>();
        private String name = "initial"; //$NON-NLS-1$
    }

    @Test
    void savedObjectComesBackWithItsSubclassesAndNulls(@TempDir Path dir) throws Exception {
        Saved obj = new Saved();
        obj.formats.add(new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0));
        obj.formats.add(new WmvFormat());
        // Overwrites the field's default "initial" with null.
        obj.name = null;
        // Callers build names with '\'.
        String file = dir.toString() + "\\saved.json"; //$NON-NLS-1$
        ObjectIo.saveAsJson(file, obj);

        Saved read = (Saved) ObjectIo.loadAsJson(dir.resolve("saved.json").toString(), //$NON-NLS-1$
            Saved.class);
        assertEquals(obj.pos, read.pos);
        assertEquals(obj.formats, read.formats);
        // The list's element type is only StreamFormat, so the saved JSON must carry enough to
        // restore WmvFormat.
        assertEquals(WmvFormat.class, read.formats.get(1).getClass());
        // A new Saved starts with "initial", so a null here shows the loader writes the saved null
        // over the default.
        assertNull(read.name);
    }
}
