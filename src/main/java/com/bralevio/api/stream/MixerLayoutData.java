/*
 * Carries a mixer layout between nodes as a JSON bean. The constructor flattens a
 * MixerController.Layout into lists, id-keyed maps and four-int arrays. On the receiving node,
 * copyTo and the getters rebuild TileRects, Placements and Rectangles from them. Absent map
 * entries, null arrays and short arrays fall back to defaults instead of failing.
 */
package com.bralevio.api.stream;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mixer layout as a plain JSON bean (rectangles as {x, y, width, height} arrays), sent from the
 * sink of a remote mixer to the mixer's node.
 */
final class MixerLayoutData {

    /**
     * Parallel lists: tileSelected.get(i) marks tiles.get(i), and copyTo treats a missing or null
     * flag as unselected.
     */
    private List<int[]> tiles = new ArrayList<>();
    private List<Boolean> tileSelected = new ArrayList<>();
    /**
     * The keys of this map decide which placements copyTo rebuilds; the three maps below hold the
     * other Placement fields under the same ids.
     */
    private Map<String, int[]> placeRects = new LinkedHashMap<>();
    private Map<String, Boolean> placeInBox = new HashMap<>();
    private Map<String, Double> placeRatios = new HashMap<>();
    private Map<String, Integer> placeLines = new HashMap<>();
    private Map<String, String> telops = new HashMap<>();
    private Map<String, Double> volumes = new HashMap<>();
    private String baseBoxType = null;
    /**
     * Stored as {x, y, width, height}; getBaseBox turns a null or short array into an empty
     * Rectangle.
     */
    private int[] baseBox = new int[4];
    private double alpha = 1.0;
    private int ipMethod = MixerController.IP_BILINEAR;
    private int numVideoInputs = 0;

    /** For JSON. */
    MixerLayoutData() {
    }

    MixerLayoutData(MixerController.Layout lay) {
        for (TileRect tr : lay.tiles) {
            tiles.add(toArray(tr.getRect()));
            tileSelected.add(tr.isSelected());
        }
        for (Map.Entry<String, MixerController.Placement> ent : lay.places.entrySet()) {
            MixerController.Placement pl = ent.getValue();
            placeRects.put(ent.getKey(), toArray(pl.rect));
            placeInBox.put(ent.getKey(), pl.inBox);
            placeRatios.put(ent.getKey(), pl.ioRatio);
            placeLines.put(ent.getKey(), pl.numReflectionLines);
        }
        telops.putAll(lay.telops);
        volumes.putAll(lay.volumes);
        baseBoxType = lay.baseBoxType;
        baseBox = toArray(lay.baseBox);
        alpha = lay.alpha;
        ipMethod = lay.ipMethod;
        numVideoInputs = lay.numVideoInputs;
    }

    /** Replaces the contents of the given tables with this layout's. */
    void copyTo(List<TileRect> lsTile, Map<String, MixerController.Placement> mapPlace,
                Map<String, String> mapTelop, Map<String, Double> mapVolume) {
        // Each table is cleared before refilling, so the caller's tables end up equal to this
        // layout rather than merged with it; MixerController.applyLayout passes its own fields
        // here under its lock.
        lsTile.clear();
        for (int i = 0; i < tiles.size(); i++) {
            TileRect tr = new TileRect();
            tr.setRect(toRect(tiles.get(i)));
            // Guards the index: with 3 tiles and 2 flags, tile 2 gets false instead of an
            // IndexOutOfBoundsException, and Boolean.TRUE.equals turns a null flag into false.
            tr.setSelected(i < tileSelected.size() && Boolean.TRUE.equals(tileSelected.get(i)));
            lsTile.add(tr);
        }
        mapPlace.clear();
        for (Map.Entry<String, int[]> ent : placeRects.entrySet()) {
            String id = ent.getKey();
            // A missing ratio or line count becomes 1.0 or 0, the same values setVideoTileInput
            // uses for a tile placement.
            Double ratio = placeRatios.get(id);
            Integer lines = placeLines.get(id);
            mapPlace.put(id, new MixerController.Placement(toRect(ent.getValue()),
                Boolean.TRUE.equals(placeInBox.get(id)), (ratio == null) ? 1.0 : ratio,
                (lines == null) ? 0 : lines));
        }
        mapTelop.clear();
        mapTelop.putAll(telops);
        mapVolume.clear();
        mapVolume.putAll(volumes);
    }

    String getBaseBoxType() {
        return baseBoxType;
    }

    Rectangle getBaseBox() {
        return toRect(baseBox);
    }

    double getAlpha() {
        return alpha;
    }

    int getIpMethod() {
        return ipMethod;
    }

    int getNumVideoInputs() {
        return numVideoInputs;
    }

    private static int[] toArray(Rectangle r) {
        return new int[] {r.x, r.y, r.width, r.height};
    }

    private static Rectangle toRect(int[] a) {
        if (a == null || a.length < 4) {
            return new Rectangle();
        }
        return new Rectangle(a[0], a[1], a[2], a[3]);
    }
}
