// Stand-in for Facebook's profile picture service (https://graph.facebook.com/<id>/picture), which
// can't be reached here: it answers with a plain solid-colour picture and leaves every other URL to
// Java's own handlers. Installed once per JVM by what runs the app here.
package com.facebook;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ProfilePictureService {

    private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");
    private static final List<String> requestedIds = new CopyOnWriteArrayList<>();
    private static boolean installed;

    public static synchronized void install() throws IOException {
        if (installed) return;
        // A URL made before the factory is set keeps Java's own https handler; URLs read against it
        // inherit that handler.
        final URL javaHttps = new URL("https://graph.facebook.com/");
        final byte[] picture = picture();
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                Matcher matcher = PICTURE.matcher(url.getPath());
                if (!url.getHost().equals("graph.facebook.com") || !matcher.matches()) {
                    return new URL(javaHttps, url.toExternalForm()).openConnection();
                }
                requestedIds.add(matcher.group(1));
                // Every id gets the same 50 by 50 solid PNG, and query parameters such as a size
                // are ignored, unlike Facebook's service, which serves each profile's own picture.
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public String getContentType() {
                        return "image/png";
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(picture);
                    }
                };
            }
        });
        installed = true;
    }

    /** The ids whose picture was asked for, oldest first. */
    public static List<String> requestedIds() {
        return requestedIds;
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(59, 89, 152));
        graphics.fillRect(0, 0, 50, 50);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
