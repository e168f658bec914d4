// Stand-in for the ad server (ads.kidgames.example) that TutoAds loads its ads from; a plain stand-in,
// joined to LocalServer, which records every hit. A GET of /v1/load/interstitial or /v1/load/video is
// answered with a VAST document for the ad files kept under stubs/standin/files/ads.kidgames.example/:
// images/<size>/ for the interstitial, videos/<size>/ and images/<size>/ for the rewarded video, where
// <size> is the tier ("small", "large") the app picks by its measured speed. Each file is listed as a
// MediaFile with its type, tier, width and height (and a video's duration in seconds) read from the
// file, linked back to this host; so are the speed-test file (/v1/speedtest) and the tracking links
// (/v1/track/<event>), which answer 200. With no file for a kind of media the ad needs, the answer is
// the VAST error element (no fill).
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class AdServer {
    private static final String HOST = "ads.kidgames.example";
    private static final int SPEED_TEST_SIZE = 65536;
    private static final String ADVERTISED_APP = "com.kidgames.example.game";
    private static final String[] EVENTS = {"ad_loaded", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "mute", "fullscreen"};
    /** The media folders each ad needs, by the last part of its load path. */
    private static final Map<String, String[]> MEDIA = Map.of("interstitial", new String[] {"images"}, "video", new String[] {"videos", "images"});

    private final LocalServer server;

    private AdServer(LocalServer server) {
        this.server = server;
    }

    static void join(LocalServer server) {
        AdServer ads = new AdServer(server);
        server.answer(HOST, "/v1/load/", ads::load);
        server.answer(HOST, "/v1/speedtest", uri -> new byte[SPEED_TEST_SIZE]);
        server.answer(HOST, "/v1/track/", uri -> new byte[0]);
    }

    private byte[] load(URI uri) throws IOException {
        String ad = uri.getPath().substring("/v1/load/".length());
        String media = "";
        for (String folder : MEDIA.getOrDefault(ad, new String[0])) {
            String found = mediaFiles(folder);
            if (found.isEmpty()) {
                media = "";
                break;
            }
            media += found;
        }
        if (media.isEmpty()) {
            return ("<VAST version=\"2.0\"><error>No ad to fill " + ad + "</error></VAST>").getBytes(StandardCharsets.UTF_8);
        }
        String track = "http://" + HOST + "/v1/track/";
        String tracking = "";
        for (String event : EVENTS) {
            tracking += "<Tracking event=\"" + event + "\">" + track + event + "?ad=" + ad + "</Tracking>";
        }
        return ("<VAST version=\"2.0\"><Ad id=\"" + ad + "\"><InLine size=\"" + SPEED_TEST_SIZE + "\">"
                + "<AdSystem>LocalServer</AdSystem><AdTitle>Placeholder " + ad + "</AdTitle>"
                + "<SpeedTest>http://" + HOST + "/v1/speedtest</SpeedTest>"
                + "<Error>" + track + "error?ad=" + ad + "</Error>"
                + "<Impression>" + track + "impression?ad=" + ad + "</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>market://details?id=" + ADVERTISED_APP + "</ClickThrough>"
                + "<ClickThroughAlternative>http://" + HOST + "/v1/store?id=" + ADVERTISED_APP + "</ClickThroughAlternative>"
                + "<ClickTracking>" + track + "click?ad=" + ad + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + media + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8);
    }

    /** A MediaFile element for each file kept in folder/<size>/. */
    private String mediaFiles(String folder) throws IOException {
        Path dir = server.file(HOST, folder).toPath();
        if (!Files.isDirectory(dir)) {
            return "";
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir, 2)) {
            files = walk.filter(file -> Files.isRegularFile(file) && dir.relativize(file).getNameCount() == 2).sorted().collect(Collectors.toList());
        }
        String found = "";
        for (Path file : files) {
            String name = file.getFileName().toString();
            String type = (folder.equals("videos") ? "video/" : "image/") + name.substring(name.lastIndexOf('.') + 1);
            int[] size = folder.equals("videos") ? videoSize(Files.readAllBytes(file)) : imageSize(file.toFile());
            found += "<MediaFile delivery=\"progressive\" type=\"" + type + "\" size=\"" + file.getParent().getFileName()
                    + "\" width=\"" + size[0] + "\" height=\"" + size[1] + "\"" + (size[2] > 0 ? " duration=\"" + size[2] + "\"" : "") + ">"
                    + "http://" + HOST + "/" + folder + "/" + dir.relativize(file).toString().replace(File.separatorChar, '/') + "</MediaFile>";
        }
        return found;
    }

    private static int[] imageSize(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        return image == null ? new int[3] : new int[] {image.getWidth(), image.getHeight(), 0};
    }

    /** Width and height from the widest track header, duration in seconds from the movie header. */
    private static int[] videoSize(byte[] mp4) {
        int[] size = new int[3];
        readBoxes(ByteBuffer.wrap(mp4), 0, mp4.length, size);
        return size;
    }

    private static void readBoxes(ByteBuffer data, int start, int end, int[] size) {
        for (int at = start; at + 8 <= end; ) {
            int length = data.getInt(at);
            String type = new String(data.array(), at + 4, 4, StandardCharsets.ISO_8859_1);
            int body = at + 8;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(data, body, at + length, size);
            } else if (type.equals("mvhd")) {
                boolean version1 = data.get(body) == 1;
                int timescale = data.getInt(body + (version1 ? 20 : 12));
                long duration = version1 ? data.getLong(body + 24) : data.getInt(body + 16) & 0xFFFFFFFFL;
                size[2] = (int) Math.round((double) duration / timescale);
            } else if (type.equals("tkhd")) {
                boolean version1 = data.get(body) == 1;
                int widthAt = body + (version1 ? 88 : 76);
                if ((data.getInt(widthAt) >> 16) > size[0]) {
                    size[0] = data.getInt(widthAt) >> 16;
                    size[1] = data.getInt(widthAt + 4) >> 16;
                }
            }
            if (length < 8) {
                break;
            }
            at += length;
        }
    }
}
