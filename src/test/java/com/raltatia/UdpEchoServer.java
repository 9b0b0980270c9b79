package com.raltatia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Test UDP echo on 127.0.0.1: sends each datagram back echo-factor times (byte 24), with the echo
 * index in bytes 6-7, and drops every dropEvery-th datagram (0 drops none).
 */
final class UdpEchoServer implements AutoCloseable {
    final DatagramSocket socket;
    private final int dropEvery;
    private int count;

    UdpEchoServer(int dropEvery) throws SocketException {
        this.dropEvery = dropEvery;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "UdpEchoServer");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buf = new byte[65536];
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (dropEvery > 0 && ++count % dropEvery == 0) {
                    continue;
                }
                for (int i = 0; i < Math.max(1, buf[24]); i++) {
                    buf[6] = (byte) (i >> 8);
                    buf[7] = (byte) i;
                    socket.send(new DatagramPacket(buf, in.getLength(), in.getSocketAddress()));
                }
            }
        } catch (Exception closed) {
            // socket closed: the server ends
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
