package com.bralevio.api.system;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The id of an object (stream performer, session member, session owner...) on a node.
 * Its string form is "nodeId/nodeName/objectName": the node id is a UUID of fixed length, the
 * node name holds no '/', and the object name is the rest.
 */
public class ObjectId {

    private static final char SEP = '/';
    private static final int UUID_LENGTH = 36;
    private static final AtomicLong serial = new AtomicLong();

    private final String idString;
    private final UUID nodeId;
    private final String nodeName;
    private final String objectName;

    /**
     * Creates an id from its string form.
     * @param objectIdAsString the string form given by {@link #getObjectIdAsString()}.
     * @throws IllegalArgumentException if the string is not an id.
     */
    public ObjectId(String objectIdAsString) {
        // The shortest accepted string is the 36-character UUID followed by "//". It gives an
        // empty node name and an empty object name.
        if (objectIdAsString == null || objectIdAsString.length() < UUID_LENGTH + 2
            || objectIdAsString.charAt(UUID_LENGTH) != SEP) {
            throw new IllegalArgumentException("bad object id: " + objectIdAsString); //$NON-NLS-1$
        }
        // Only the first two '/' split the string; any later '/' stays in the object name.
        int sep2 = objectIdAsString.indexOf(SEP, UUID_LENGTH + 1);
        if (sep2 < 0) {
            throw new IllegalArgumentException("bad object id: " + objectIdAsString); //$NON-NLS-1$
        }
        this.idString = objectIdAsString;
        // A first part that is not a UUID makes fromString throw IllegalArgumentException, the
        // same exception the checks above throw.
        this.nodeId = UUID.fromString(objectIdAsString.substring(0, UUID_LENGTH));
        this.nodeName = objectIdAsString.substring(UUID_LENGTH + 1, sep2);
        this.objectName = objectIdAsString.substring(sep2 + 1);
    }

    /**
     * Creates the id of a new object on this node. A serial number keeps ids of objects with the
     * same name apart.
     * @param objectName the kind or name of the object, e.g. "StreamPerformer".
     * @return the new id.
     */
    public static ObjectId newObjectId(String objectName) {
        SystemProperty prop = SystemProperty.getCurrentProperty();
        String nodeName = getLocalNodeName(prop);
        // One counter serves all names and starts at 1 when the class is loaded, e.g.
        // "StreamPerformer#3". Two objects of the same name on this node therefore never share an
        // id.
        String name = objectName + '#' + serial.incrementAndGet();
        return new ObjectId(prop.getNodeId().toString() + SEP + nodeName + SEP + name);
    }

    /** The name of this node: its local IP address, loopback when none is set. */
    private static String getLocalNodeName(SystemProperty prop) {
        String addr = prop.getSysLocalIpAddress();
        if (addr == null || addr.isEmpty()) {
            addr = "127.0.0.1"; //$NON-NLS-1$
        }
        // A '/' would be read as the end of the node name, so it becomes '_'.
        return addr.replace(SEP, '_');
    }

    public String getObjectIdAsString() {
        return idString;
    }

    /** Returns a short form for people: "objectName@nodeName". */
    public String getReadableForm() {
        return objectName + '@' + nodeName;
    }

    public UUID getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getObjectName() {
        return objectName;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the whole string form, so ids that differ in any character, case included, are
        // different.
        return obj instanceof ObjectId && idString.equals(((ObjectId) obj).idString);
    }

    @Override
    public int hashCode() {
        return idString.hashCode();
    }

    @Override
    public String toString() {
        return idString;
    }
}
