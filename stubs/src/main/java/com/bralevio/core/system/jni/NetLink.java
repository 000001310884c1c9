// Stand-in for the native media module: network transport of the media framework
// (frames as JPEG and audio as PCM over TCP or UDP, loopback in practice).
package com.bralevio.core.system.jni;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Wire format, one packet: int magic, byte type, int seq, short fragment, short fragments,
 * int length, payload. Video payload: a JPEG image; audio: byte channels, int rate, 16 bit
 * little endian PCM; hello: the receiving segment's id (UTF-8); bye: nothing (the sender cut this
 * receiver off). TCP sends whole packets; UDP splits video into fragments of at most 60000 bytes.
 */
final class NetLink {

    static final int MAGIC = 0x4D454431;
    static final byte T_VIDEO = 1;
    static final byte T_AUDIO = 2;
    static final byte T_HELLO = 3;
    static final byte T_BYE = 4;
    static final int HEADER = 17;
    static final int UDP_PAYLOAD = 60000;

    static {
        ImageIO.setUseCache(false);
    }

    private NetLink() {
    }

    /** Encodes a frame as JPEG. */
    static byte[] jpeg(BufferedImage img, float quality) throws IOException {
        int t = img.getType();
        if (t != BufferedImage.TYPE_INT_RGB && t != BufferedImage.TYPE_3BYTE_BGR && t != BufferedImage.TYPE_BYTE_GRAY) {
            img = Effects.toRgb(img);
        }
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next(); //$NON-NLS-1$
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bo)) {
            w.setOutput(out);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(Math.max(0.05f, Math.min(1f, quality)));
            w.write(null, new IIOImage(img, null, null), p);
        }
        finally {
            w.dispose();
        }
        return bo.toByteArray();
    }

    static byte[] packet(byte type, int seq, int frag, int nfrag, byte[] data, int off, int len) {
        ByteBuffer b = ByteBuffer.allocate(HEADER + len);
        b.putInt(MAGIC).put(type).putInt(seq).putShort((short) frag).putShort((short) nfrag).putInt(len);
        b.put(data, off, len);
        return b.array();
    }

    static byte[] packet(byte type, int seq, byte[] data) {
        return packet(type, seq, 0, 1, data, 0, data.length);
    }

    /** One received packet. */
    static final class Packet {
        byte type;
        int seq;
        int frag;
        int nfrag;
        byte[] data;
    }

    static Packet read(DataInputStream in) throws IOException {
        if (in.readInt() != MAGIC) throw new IOException("bad stream"); //$NON-NLS-1$
        Packet p = new Packet();
        p.type = in.readByte();
        p.seq = in.readInt();
        p.frag = in.readShort();
        p.nfrag = in.readShort();
        int len = in.readInt();
        if (len < 0 || len > 64 * 1024 * 1024) throw new IOException("bad length"); //$NON-NLS-1$
        p.data = new byte[len];
        in.readFully(p.data);
        return p;
    }

    static Packet parse(byte[] buf, int len) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(buf, 0, len)));
    }

    static String addr(SocketAddress a) {
        if (!(a instanceof InetSocketAddress)) return null;
        InetSocketAddress i = (InetSocketAddress) a;
        return i.getAddress().getHostAddress() + ":" + i.getPort(); //$NON-NLS-1$
    }

    static InetAddress bindAddress(String host) throws IOException {
        return host == null || host.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
    }

    /** Byte and packet counters with a per-interval bit rate. */
    static final class Counter {
        volatile long bytes;
        volatile long packets;
        volatile long lost;
        volatile long overflow;
        private long lastBytes;
        private long lastNanos = System.nanoTime();

        synchronized void add(int n) {
            bytes += n;
            packets++;
        }

        synchronized NativeIoStatus status(String name, boolean input, String src, String dst) {
            long now = System.nanoTime();
            double rate = (bytes - lastBytes) * 8e9 / Math.max(1, now - lastNanos);
            lastBytes = bytes;
            lastNanos = now;
            return new NativeIoStatus(name, input, src, dst, bytes, packets, rate, lost, overflow);
        }

        synchronized void reset() {
            bytes = packets = lost = overflow = lastBytes = 0;
            lastNanos = System.nanoTime();
        }
    }

    // ==================================================================== sender

    /** Network sink: fans packets out to every connected or known receiver. */
    static final class Sender extends MediaSource.Sink {

        private final String name;
        private final String host;
        private final int port;
        private final boolean udp;
        private final boolean active;
        private final NativeFormat vidFmt;
        private final NativeFormat audFmt;
        private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
        private final Map<SocketAddress, UdpPeer> udpPeers = new ConcurrentHashMap<SocketAddress, UdpPeer>();
        private final Set<String> cut = ConcurrentHashMap.newKeySet();
        private final Counter counter = new Counter();
        private volatile boolean opened = false;
        private volatile int openCount = 0;
        private ServerSocket server = null;
        private DatagramSocket dsock = null;
        private int seq = 0;
        private long lastVideoNanos = 0;

        private static final class UdpPeer {
            final String id;
            volatile long seen = System.nanoTime();
            final boolean target;

            UdpPeer(String id, boolean target) {
                this.id = id;
                this.target = target;
            }
        }

        Sender(String name, String host, int port, boolean udp, boolean active, NativeFormat vidFmt, NativeFormat audFmt) {
            this.name = name;
            this.host = host;
            this.port = port;
            this.udp = udp;
            this.active = active;
            this.vidFmt = vidFmt;
            this.audFmt = Effects.pcm(audFmt);
        }

        @Override
        void open() throws IOException {
            cut.clear();
            udpPeers.clear();
            counter.reset();
            opened = true;
            openCount++;
            if (udp) {
                dsock = active ? new DatagramSocket() : new DatagramSocket(new InetSocketAddress(bindAddress(host), port));
                MediaSource.startThread("udp-send-" + name, this::udpControlLoop); //$NON-NLS-1$
            }
            else if (!active) {
                server = new ServerSocket();
                server.bind(new InetSocketAddress(bindAddress(host), port));
                MediaSource.startThread("accept-" + name, this::acceptLoop); //$NON-NLS-1$
            }
            if (active && host != null && !host.isEmpty() && port > 0) connect(host, port);
        }

        int getLocalPort() {
            ServerSocket s = server;
            DatagramSocket d = dsock;
            return s != null ? s.getLocalPort() : d != null ? d.getLocalPort() : -1;
        }

        /** Sends to one more receiver that listens at host:port. */
        void connect(String toHost, int toPort) {
            InetSocketAddress to = new InetSocketAddress(toHost, toPort);
            if (udp) {
                udpPeers.put(to, new UdpPeer(null, true));
                firePeer(null, addr(to), true);
                return;
            }
            final int myOpen = openCount;
            MediaSource.startThread("connect-" + name, () -> { //$NON-NLS-1$
                while (opened && myOpen == openCount) {
                    Conn c = null;
                    try {
                        Socket s = new Socket();
                        s.connect(to, 2000);
                        c = new Conn(s);
                        c.run();
                    }
                    catch (IOException e) {
                        // not there yet: retry
                    }
                    if (c != null && c.peerId != null && cut.contains(c.peerId)) return;
                    if (!MediaSource.sleepUntil(System.nanoTime() + 1000000000L)) return;
                }
            });
        }

        /** Cuts a receiver off (it gets a bye and is refused until reopened). */
        void disconnectPeer(String peerId) {
            cut.add(peerId);
            for (Conn c : conns) {
                if (peerId.equals(c.peerId)) c.bye();
            }
            for (Map.Entry<SocketAddress, UdpPeer> e : udpPeers.entrySet()) {
                if (peerId.equals(e.getValue().id)) {
                    udpPeers.remove(e.getKey());
                    sendUdp(packet(T_BYE, 0, new byte[0]), e.getKey());
                    firePeer(peerId, addr(e.getKey()), false);
                }
            }
        }

        private void firePeer(String peerId, String peerAddress, boolean connected) {
            seg.getListener().onNetworkPeer(seg.indexOfNetworkSink(this), peerId, peerAddress, connected);
        }

        private void acceptLoop() {
            ServerSocket s = server;
            while (opened && s != null && !s.isClosed()) {
                try {
                    Socket c = s.accept();
                    MediaSource.startThread("conn-" + name, new Conn(c)::run); //$NON-NLS-1$
                }
                catch (IOException e) {
                    // closed
                }
            }
        }

        /** UDP: hellos and byes of the receivers; peers silent for 5 s are dropped. */
        private void udpControlLoop() {
            DatagramSocket d = dsock;
            byte[] buf = new byte[2048];
            while (opened && d != null && !d.isClosed()) {
                try {
                    d.setSoTimeout(1000);
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    try {
                        d.receive(dp);
                        Packet p = parse(dp.getData(), dp.getLength());
                        SocketAddress from = dp.getSocketAddress();
                        String id = new String(p.data, StandardCharsets.UTF_8);
                        if (p.type == T_HELLO && !cut.contains(id)) {
                            UdpPeer old = udpPeers.get(from);
                            if (old == null) {
                                udpPeers.put(from, new UdpPeer(id, false));
                                firePeer(id, addr(from), true);
                            }
                            else {
                                old.seen = System.nanoTime();
                            }
                        }
                        else if (p.type == T_BYE && udpPeers.remove(from) != null) {
                            firePeer(id, addr(from), false);
                        }
                    }
                    catch (java.net.SocketTimeoutException e) {
                        // check ages below
                    }
                    for (Map.Entry<SocketAddress, UdpPeer> e : udpPeers.entrySet()) {
                        UdpPeer pr = e.getValue();
                        if (!pr.target && System.nanoTime() - pr.seen > 5000000000L) {
                            udpPeers.remove(e.getKey());
                            firePeer(pr.id, addr(e.getKey()), false);
                        }
                    }
                }
                catch (IOException e) {
                    if (d.isClosed()) return;
                }
            }
        }

        @Override
        void close() {
            opened = false;
            try {
                if (server != null) server.close();
            }
            catch (IOException e) {
                // closing anyway
            }
            if (dsock != null) dsock.close();
            for (Conn c : conns) c.close();
            server = null;
            dsock = null;
            udpPeers.clear();
        }

        private boolean hasPeers() {
            return !conns.isEmpty() || !udpPeers.isEmpty();
        }

        @Override
        void video(BufferedImage img) {
            if (!opened || !hasPeers()) return;
            long now = System.nanoTime();
            if (vidFmt != null && vidFmt.getFps() > 0 && now - lastVideoNanos < 0.9e9 / vidFmt.getFps()) return;
            lastVideoNanos = now;
            if (vidFmt != null) img = Effects.scale(img, vidFmt.getWidth(), vidFmt.getHeight());
            try {
                send(T_VIDEO, jpeg(img, (float) seg.getNumber(NativeSegment.KEY_JPEG_QUALITY, 0.75)));
            }
            catch (IOException e) {
                seg.fireEvent(JniNativeModule.EV_ERROR, "JPEG: " + e); //$NON-NLS-1$
            }
        }

        @Override
        void audio(short[] pcm, int ch, int rate) {
            if (!opened || !hasPeers()) return;
            int toCh = audFmt != null ? audFmt.getChannels() : ch;
            int toRate = audFmt != null ? audFmt.getRate() : rate;
            byte[] b = Effects.toBytes(Effects.convertPcm(pcm, ch, rate, toCh, toRate));
            ByteBuffer payload = ByteBuffer.allocate(5 + b.length);
            payload.put((byte) toCh).putInt(toRate).put(b);
            send(T_AUDIO, payload.array());
        }

        private synchronized void send(byte type, byte[] data) {
            seq++;
            if (!udp) {
                byte[] pk = packet(type, seq, data);
                for (Conn c : conns) {
                    if (c.queue.offer(pk)) counter.add(data.length);
                    else counter.overflow++;
                }
            }
            int n = Math.max(1, (data.length + UDP_PAYLOAD - 1) / UDP_PAYLOAD);
            for (SocketAddress to : udpPeers.keySet()) {
                for (int i = 0; i < n; i++) {
                    int off = i * UDP_PAYLOAD;
                    sendUdp(packet(type, seq, i, n, data, off, Math.min(UDP_PAYLOAD, data.length - off)), to);
                }
                counter.add(data.length);
            }
        }

        private void sendUdp(byte[] pk, SocketAddress to) {
            DatagramSocket d = dsock;
            try {
                if (d != null) d.send(new DatagramPacket(pk, pk.length, to));
            }
            catch (IOException e) {
                counter.overflow++;
            }
        }

        @Override
        void addIoStatus(List<NativeIoStatus> out) {
            StringBuilder dst = new StringBuilder();
            for (Conn c : conns) dst.append(dst.length() == 0 ? "" : ",").append(c.remote); //$NON-NLS-1$ //$NON-NLS-2$
            for (SocketAddress a : udpPeers.keySet()) dst.append(dst.length() == 0 ? "" : ",").append(addr(a)); //$NON-NLS-1$ //$NON-NLS-2$
            int lp = getLocalPort();
            out.add(counter.status(name, false, lp < 0 ? null : (host == null ? "" : host) + ":" + lp, //$NON-NLS-1$ //$NON-NLS-2$
                dst.length() == 0 ? null : dst.toString()));
        }

        /** One TCP receiver: a writer draining the queue; the reader takes the hello and sees the end. */
        private final class Conn {
            final Socket sock;
            final String remote;
            final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(64);
            volatile String peerId = null;

            Conn(Socket sock) {
                this.sock = sock;
                this.remote = addr(sock.getRemoteSocketAddress());
            }

            /** Runs until the connection ends. */
            void run() {
                conns.add(this);
                Thread writer = MediaSource.startThread("send-" + name, () -> { //$NON-NLS-1$
                    try {
                        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                        while (true) {
                            byte[] pk = queue.take();
                            out.write(pk);
                            if (queue.isEmpty()) out.flush();
                        }
                    }
                    catch (IOException | InterruptedException e) {
                        close();
                    }
                });
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                    while (true) {
                        Packet p = read(in);
                        if (p.type == T_HELLO) {
                            peerId = new String(p.data, StandardCharsets.UTF_8);
                            if (cut.contains(peerId)) {
                                bye();
                                break;
                            }
                            firePeer(peerId, remote, true);
                        }
                    }
                }
                catch (IOException e) {
                    // connection ended
                }
                close();
                writer.interrupt();
                if (conns.remove(this) && peerId != null) firePeer(peerId, remote, false);
            }

            void bye() {
                queue.clear();
                queue.offer(packet(T_BYE, 0, new byte[0]));
                MediaSource.startThread("bye-" + name, () -> { //$NON-NLS-1$
                    MediaSource.sleepUntil(System.nanoTime() + 300000000L);
                    close();
                });
            }

            void close() {
                try {
                    sock.close();
                }
                catch (IOException e) {
                    // closing anyway
                }
            }
        }
    }

    // ==================================================================== receiver

    /** Network source: receives one sender's packets and delivers them to its segment. */
    static final class Receiver extends MediaSource {

        private final String name;
        private final String host;
        private final int port;
        private final boolean udp;
        private final boolean active;
        private final NativeFormat vidHint;
        private final NativeFormat audHint;
        private final Counter counter = new Counter();
        private volatile boolean opened = false;
        private volatile boolean byed = false;
        private volatile NativeFormat vidFmt = null;
        private volatile NativeFormat audFmt = null;
        private volatile String remote = null;
        private ServerSocket server = null;
        private DatagramSocket dsock = null;
        private volatile Socket sock = null;
        private Thread thread = null;
        private volatile int openCount = 0;
        private int lastSeq = 0;

        Receiver(String name, String host, int port, boolean udp, boolean active, NativeFormat vidHint, NativeFormat audHint) {
            this.name = name;
            this.host = host;
            this.port = port;
            this.udp = udp;
            this.active = active;
            this.vidHint = vidHint;
            this.audHint = audHint;
        }

        @Override
        void open() throws IOException {
            opened = true;
            byed = false;
            lastSeq = 0;
            vidFmt = null;
            audFmt = null;
            counter.reset();
            if (udp) {
                dsock = active ? new DatagramSocket() : new DatagramSocket(new InetSocketAddress(bindAddress(host), port));
                thread = startThread("udp-recv-" + name, this::udpLoop); //$NON-NLS-1$
            }
            else if (active) {
                final int myOpen = ++openCount;
                thread = startThread("recv-" + name, () -> connectLoop(myOpen)); //$NON-NLS-1$
            }
            else {
                server = new ServerSocket();
                server.bind(new InetSocketAddress(bindAddress(host), port));
                thread = startThread("recv-accept-" + name, this::acceptLoop); //$NON-NLS-1$
            }
        }

        int getLocalPort() {
            ServerSocket s = server;
            DatagramSocket d = dsock;
            return s != null ? s.getLocalPort() : d != null ? d.getLocalPort() : -1;
        }

        @Override
        void close() {
            opened = false;
            try {
                if (server != null) server.close();
                if (sock != null) sock.close();
            }
            catch (IOException e) {
                // closing anyway
            }
            if (dsock != null) dsock.close();
            stopThread(thread);
            thread = null;
            server = null;
            dsock = null;
            sock = null;
        }

        @Override
        NativeFormat getVideoFormat() {
            return vidFmt != null ? vidFmt : vidHint;
        }

        @Override
        NativeFormat getAudioFormat() {
            return audFmt != null ? audFmt : audHint;
        }

        @Override
        void addIoStatus(List<NativeIoStatus> out) {
            Socket s = sock;
            DatagramSocket d = dsock;
            String local = s != null && s.isConnected() ? addr(s.getLocalSocketAddress())
                : d != null ? addr(d.getLocalSocketAddress()) : null;
            out.add(counter.status(name, true, remote, local));
        }

        private void connectLoop(int myOpen) {
            while (opened && !byed && myOpen == openCount) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(host, port), 2000);
                    tcpSession(s);
                }
                catch (IOException e) {
                    // not there or ended: retry
                }
                remote = null;
                if (!byed && !sleepUntil(System.nanoTime() + 1000000000L)) return;
            }
        }

        private void acceptLoop() {
            ServerSocket s = server;
            while (opened && s != null && !s.isClosed()) {
                try (Socket c = s.accept()) {
                    tcpSession(c);
                }
                catch (IOException e) {
                    // closed or ended: wait for the next sender
                }
                remote = null;
            }
        }

        private void tcpSession(Socket s) throws IOException {
            sock = s;
            remote = addr(s.getRemoteSocketAddress());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.write(packet(T_HELLO, 0, seg.getId().getBytes(StandardCharsets.UTF_8)));
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (opened && !byed) handle(read(in));
        }

        private void udpLoop() {
            DatagramSocket d = dsock;
            byte[] buf = new byte[65536];
            byte[][] parts = null;
            int partSeq = -1;
            int have = 0;
            long lastHello = 0;
            byte[] hello = packet(T_HELLO, 0, seg.getId().getBytes(StandardCharsets.UTF_8));
            while (opened && !byed && d != null && !d.isClosed()) {
                try {
                    if (active && System.nanoTime() - lastHello > 1000000000L) {
                        lastHello = System.nanoTime();
                        d.send(new DatagramPacket(hello, hello.length, new InetSocketAddress(host, port)));
                    }
                    d.setSoTimeout(500);
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    try {
                        d.receive(dp);
                    }
                    catch (java.net.SocketTimeoutException e) {
                        continue;
                    }
                    remote = addr(dp.getSocketAddress());
                    Packet p = parse(dp.getData(), dp.getLength());
                    if (p.nfrag <= 1) {
                        handle(p);
                        continue;
                    }
                    if (p.seq != partSeq) {
                        parts = new byte[p.nfrag][];
                        partSeq = p.seq;
                        have = 0;
                    }
                    if (p.frag < parts.length && parts[p.frag] == null) {
                        parts[p.frag] = p.data;
                        if (++have == parts.length) {
                            ByteArrayOutputStream bo = new ByteArrayOutputStream();
                            for (byte[] part : parts) bo.write(part);
                            p.data = bo.toByteArray();
                            handle(p);
                        }
                    }
                }
                catch (IOException e) {
                    if (d.isClosed()) return;
                }
            }
        }

        private void handle(Packet p) throws IOException {
            if (p.type == T_BYE) {
                byed = true;
                seg.fireEvent(JniNativeModule.EV_MESSAGE, "Disconnected by the sender: " + name); //$NON-NLS-1$
                return;
            }
            if (p.type != T_VIDEO && p.type != T_AUDIO) return;
            counter.add(p.data.length);
            if (udp && lastSeq != 0 && p.seq > lastSeq + 1) counter.lost += p.seq - lastSeq - 1;
            lastSeq = Math.max(lastSeq, p.seq);
            if (p.type == T_VIDEO) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
                if (img == null) return;
                NativeFormat f = vidFmt;
                if (f == null || f.getWidth() != img.getWidth() || f.getHeight() != img.getHeight()) {
                    vidFmt = NativeFormat.video(img.getWidth(), img.getHeight(), vidHint != null ? vidHint.getFps() : 30);
                }
                seg.deliverVideo(img);
            }
            else {
                ByteBuffer b = ByteBuffer.wrap(p.data);
                int ch = b.get();
                int rate = b.getInt();
                if (ch <= 0 || rate <= 0) return;
                NativeFormat f = audFmt;
                if (f == null || f.getChannels() != ch || f.getRate() != rate) audFmt = NativeFormat.audio(ch, 16, rate);
                seg.deliverAudio(Effects.fromBytes(p.data, 5, p.data.length - 5), ch, rate);
            }
        }
    }
}
