/*
 * The constructor binds the socket and starts a daemon thread that loops in serve() until stop()
 * closes the socket. Each connection is read up to its blank line, counted, then closed after its
 * answer. The answer is the bytes content() finds for the path, with the query and leading slashes
 * dropped, or an empty 404. A path containing .. gets a 404. data.json is rebuilt from the
 * folder's copy on every request. A file present in the folder is served ahead of a drawn picture
 * or lookup table.
 */
package com.prisario.photoeditor.model.download;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the remote download server: a small HTTP file server on 127.0.0.1 (GET only).
 * It serves the files of a folder (by default stubs/download-server: config.json, data.json);
 * pictures the catalogue names but the folder lacks (stickers, backgrounds, covers, previews and
 * filter lookup tables under filter/) are drawn on request, the same bytes each time, and the
 * catalogue's group sizes ("totalSize") are filled in from them.
 */
public class DownloadServer {
    private final File root;
    private final ServerSocket socket;
    private volatile int requests;

    public DownloadServer(File root, int port) throws IOException {
        this.root = root;
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "download-server");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts a server at the port of DownloadUrls.baseUrl, serving stubs/download-server.
     */
    public static DownloadServer start() throws IOException {
        int port = java.net.URI.create(DownloadUrls.baseUrl).getPort();
        return new DownloadServer(new File("stubs/download-server"), port);
    }

    public int getRequestCount() {
        return requests;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = reader.readLine();
                while (true) {
                    String header = reader.readLine();
                    if (header == null || header.isEmpty()) {
                        break;
                    }
                }
                requests++;
                String path = line == null ? "" : line.split(" ")[1];
                path = path.replaceFirst("^/+", "").split("\\?")[0];
                byte[] body = content(path);
                OutputStream out = client.getOutputStream();
                String status = body == null ? "404 Not Found" : "200 OK";
                if (body == null) {
                    body = new byte[0];
                }
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private byte[] content(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        if (path.equals("data.json")) {
            return catalogue();
        }
        File file = new File(root, path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        if (path.startsWith("filter/") && path.endsWith(".png")) {
            return lookupTable(path);
        }
        if (path.endsWith(".png") || path.endsWith(".webp") || path.endsWith(".jpg")) {
            return picture(path);
        }
        return null;
    }

    private byte[] catalogue() throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()), StandardCharsets.UTF_8));
            for (String kind : new String[]{"stickers", "backgrounds"}) {
                JSONArray groups = data.optJSONArray(kind);
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    JSONArray items = group.getJSONArray("dataList");
                    long size = 0;
                    for (int j = 0; j < items.length(); j++) {
                        size += picture(items.getJSONObject(j).getString("url")).length;
                    }
                    group.put("totalSize", String.valueOf(size));
                }
            }
            return data.toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A 64 x 64 picture in a colour taken from its path: a disc on a clear ground.
     */
    private static byte[] picture(String path) throws IOException {
        int hash = path.hashCode();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xFFFFFF));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        return png(image);
    }

    /**
     * A 512 x 512 colour lookup table (8 x 8 tiles of 64 x 64), the identity look tinted by a
     * colour taken from the path.
     */
    private static byte[] lookupTable(String path) throws IOException {
        int hash = path.hashCode();
        float tintR = 0.85f + ((hash >> 16) & 0xFF) / 255f * 0.15f;
        float tintG = 0.85f + ((hash >> 8) & 0xFF) / 255f * 0.15f;
        float tintB = 0.85f + (hash & 0xFF) / 255f * 0.15f;
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int b = 0; b < 64; b++) {
            int tileX = (b % 8) * 64;
            int tileY = (b / 8) * 64;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    int r = (int) (x * 4 * tintR);
                    int gr = (int) (y * 4 * tintG);
                    int bl = (int) (b * 4 * tintB);
                    image.setRGB(tileX + x, tileY + y, r << 16 | gr << 8 | bl);
                }
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
