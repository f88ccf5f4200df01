/*
 * Stand-in for every outside host the app calls (its own code, JDK only), run as its own process:
 *   www.youtube.com, m.youtube.com   the video site: search result pages, online playlist pages,
 *                                    watch pages, media files, artwork
 *   suggestqueries.google.com       search suggestions
 *   plist-server.example            in-house config (plistV4, JSON)
 *   config-server.example           the stream parser script parser.js, promo images and clicks
 *   cloudstore.example              backup server (codes, upload, check, restore)
 *   radio.example                   radio station track lists, streams, artwork
 * Everything is built from catalogue.tsv (tracks and playlists); plistV4.json and parser.js are
 * served from disk. Anything else answers 404.
 *
 * Start from the project folder (needs root for ports 443 and 80); it prints "ready" on stdout
 * once both ports listen:
 *   java stubs/server/StandInServer.java [--keystore target/stand-in.p12] [--dir stubs/server]
 *        [--data DIR (keeps backups across restarts)] [--verbose (one line per request on stderr)]
 * The app's JVM reaches it with
 *   -Djdk.net.hosts.file=stubs/server/hosts
 *   -Djavax.net.ssl.trustStore=target/stand-in-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Key store and trust store (made by the build with keytool):
 *   keytool -genkeypair -keystore target/stand-in.p12 -storetype PKCS12 -storepass changeit
 *       -keypass changeit -alias stand-in -keyalg RSA -keysize 2048 -validity 3650
 *       -dname CN=stand-in -ext SAN=dns:www.youtube.com,dns:m.youtube.com,
 *       dns:suggestqueries.google.com,dns:plist-server.example,dns:config-server.example,
 *       dns:cloudstore.example,dns:radio.example
 *   keytool -exportcert -keystore target/stand-in.p12 -storetype PKCS12 -storepass changeit
 *       -alias stand-in -file target/stand-in.crt
 *   keytool -importcert -noprompt -keystore target/stand-in-trust.p12 -storetype PKCS12
 *       -storepass changeit -alias stand-in -file target/stand-in.crt
 * (the SAN list is one argument without spaces; it is wrapped here only for reading)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /**
     * Result pages hold five entries, well below a real results page; with 12 matches, page 2
     * lists entries 6 to 10 and links to page 3 because 12 > 2 × 5.
     */
    static final int PAGE_SIZE = 5;
    static final int MAX_SUGGESTIONS = 10;
    static final String PLAYLIST_SUFFIX = ", playlist";
    static final List<String> HOSTS = Arrays.asList("www.youtube.com", "m.youtube.com", "suggestqueries.google.com",
            "plist-server.example", "config-server.example", "cloudstore.example", "radio.example");

    static class Track {
        String id, title, artist;
        int seconds;
        List<String> qualities, tags;
    }

    static class Playlist {
        String id, title, owner;
        List<Track> tracks = new ArrayList<>();
    }

    final Map<String, Track> tracks = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final Map<String, byte[]> backups = new ConcurrentHashMap<>();
    final Set<String> issuedCodes = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();
    Path dir = Paths.get("stubs/server");
    Path dataDir;
    boolean verbose;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        String keystore = "target/stand-in.p12";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--keystore")) keystore = args[++i];
            else if (args[i].equals("--dir")) server.dir = Paths.get(args[++i]);
            else if (args[i].equals("--data")) server.dataDir = Paths.get(args[++i]);
            else if (args[i].equals("--verbose")) server.verbose = true;
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        server.loadCatalogue(server.dir.resolve("catalogue.tsv"));
        server.loadBackups();

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("ready");
        System.out.flush();
    }

    // ---- catalogue ----

    void loadCatalogue(Path file) throws IOException {
        List<String[]> playlistRows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("track")) {
                Track t = new Track();
                t.id = f[1];
                t.title = f[2];
                t.artist = f[3];
                t.seconds = Integer.parseInt(f[4]);
                t.qualities = Arrays.asList(f[5].split(","));
                t.tags = Arrays.asList(f[6].split(","));
                tracks.put(t.id, t);
            } else if (f[0].equals("playlist")) {
                playlistRows.add(f);
            }
        }
        // Playlists after all tracks, so tag:<tag> items see the whole catalogue.
        for (String[] f : playlistRows) {
            Playlist p = new Playlist();
            p.id = f[1];
            p.title = f[2];
            p.owner = f[3];
            for (String item : f[4].split(",")) {
                if (item.startsWith("tag:")) {
                    p.tracks.addAll(tracksTagged(item.substring(4)));
                } else if (tracks.containsKey(item)) {
                    p.tracks.add(tracks.get(item));
                } else {
                    throw new IOException("playlist " + p.id + " names unknown track " + item);
                }
            }
            playlists.put(p.id, p);
        }
    }

    List<Track> tracksTagged(String tag) {
        List<Track> found = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.tags.contains(tag)) found.add(t);
        }
        return found;
    }

    /** True when every word of the query starts a word of the text (case-insensitive). */
    static boolean matches(String query, String text) {
        List<String> words = Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String q : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            boolean found = q.isEmpty();
            for (String word : words) {
                found |= word.startsWith(q);
            }
            if (!found) return false;
        }
        return true;
    }

    // ---- dispatch ----

    void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        try {
            if (verbose) {
                System.err.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
            }
            // Artwork is answered on any of the listed hosts as a generated one-colour PNG, where
            // the real sites serve stored pictures.
            if (path.startsWith("/img/") && HOSTS.contains(host) && ex.getRequestMethod().equals("GET")) {
                image(ex, path.substring(5));
                return;
            }
            switch (host) {
                case "www.youtube.com":
                case "m.youtube.com":
                    videoSite(ex, host, path);
                    break;
                case "suggestqueries.google.com":
                    suggestions(ex, path);
                    break;
                case "plist-server.example":
                    if (path.equals("/plistV4")) sendFile(ex, dir.resolve("plistV4.json"), "application/json");
                    else notFound(ex);
                    break;
                case "config-server.example":
                    if (path.equals("/config00/public/data4android/parser.js")) {
                        sendFile(ex, dir.resolve("parser.js"), "application/javascript");
                    } else if (path.startsWith("/promo/")) {
                        // Where the in-house banners lead; the app only pings it and opens it.
                        sendHtml(ex, page("Promotion", "<p>Thanks for visiting.</p>"));
                    } else {
                        notFound(ex);
                    }
                    break;
                case "cloudstore.example":
                    backup(ex, path);
                    break;
                case "radio.example":
                    radio(ex, path);
                    break;
                default:
                    notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error");
        }
    }

    // ---- video site ----

    void videoSite(HttpExchange ex, String host, String path) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page"))) : 1;
        String base = "https://" + host;
        if (path.equals("/results") && q.containsKey("search_query")) {
            String query = q.get("search_query");
            String next = base + "/results?search_query=" + enc(query) + "&page=" + (page + 1);
            if (query.toLowerCase(Locale.ROOT).endsWith(PLAYLIST_SUFFIX)) {
                String words = query.substring(0, query.length() - PLAYLIST_SUFFIX.length());
                List<Playlist> found = new ArrayList<>();
                for (Playlist p : playlists.values()) {
                    if (matches(words, p.title + " " + p.owner)) found.add(p);
                }
                StringBuilder body = new StringBuilder("<ol id=\"results\">\n");
                for (Playlist p : slice(found, page)) {
                    body.append("<li class=\"yt-playlist\" data-id=\"").append(esc(p.id))
                            .append("\" data-title=\"").append(esc(p.title))
                            .append("\" data-user=\"").append(esc(p.owner))
                            .append("\" data-image=\"").append(esc(base + "/img/" + p.id + ".png"))
                            .append("\" data-video-count=\"").append(p.tracks.size()).append("\">")
                            .append(esc(p.title)).append(" (").append(p.tracks.size()).append(" videos)</li>\n");
                }
                body.append("</ol>\n").append(nextLink(found.size(), page, next));
                sendHtml(ex, page(query + " - YouTube", body.toString()));
            } else {
                List<Track> found = new ArrayList<>();
                // Every query word must start some word of the title, artist or tags, so "lo so"
                // finds "So in Love"; hits keep catalogue order, unlike the ranked results of the
                // real site.
                for (Track t : tracks.values()) {
                    if (matches(query, t.title + " " + t.artist + " " + String.join(" ", t.tags))) found.add(t);
                }
                sendHtml(ex, page(query + " - YouTube", trackList(base, found, page, next)));
            }
        } else if (path.equals("/feed/trending")) {
            // Trending is simply the catalogue's tracks tagged top, in catalogue order, rather
            // than a ranking.
            List<Track> found = tracksTagged("top");
            String next = base + "/feed/trending?page=" + (page + 1);
            sendHtml(ex, page("Trending - YouTube", trackList(base, found, page, next)));
        } else if (path.equals("/playlist") && playlists.containsKey(q.get("list"))) {
            Playlist p = playlists.get(q.get("list"));
            String next = base + "/playlist?list=" + enc(p.id) + "&page=" + (page + 1);
            String header = "<div id=\"playlist-header\" data-id=\"" + esc(p.id) + "\" data-title=\"" + esc(p.title)
                    + "\" data-user=\"" + esc(p.owner) + "\" data-video-count=\"" + p.tracks.size() + "\"><h1>"
                    + esc(p.title) + "</h1><p>" + esc(p.owner) + "</p></div>\n";
            sendHtml(ex, page(p.title + " - YouTube", header + trackList(base, p.tracks, page, next)));
        } else if (path.equals("/watch") && tracks.containsKey(q.get("v"))) {
            Track t = tracks.get(q.get("v"));
            StringBuilder body = new StringBuilder();
            body.append("<div id=\"watch\" data-video-id=\"").append(esc(t.id)).append("\" data-title=\"")
                    .append(esc(t.title)).append("\" data-user=\"").append(esc(t.artist))
                    .append("\" data-duration=\"").append(t.seconds).append("\">\n<h1>").append(esc(t.title))
                    .append("</h1>\n<p>").append(esc(t.artist)).append("</p>\n<video id=\"player\" poster=\"")
                    .append(esc(base + "/img/" + t.id + ".png")).append("\">\n");
            for (String quality : t.qualities) {
                // Each quality links to this host's own /media/ path, whereas the real site
                // streams media from separate hosts.
                body.append("<source class=\"stream\" data-quality=\"").append(esc(quality)).append("\" src=\"")
                        .append(esc(base + "/media/" + t.id + "-" + quality + ".mp4"))
                        .append("\" type=\"video/mp4\">\n");
            }
            body.append("</video>\n</div>\n");
            sendHtml(ex, page(t.title + " - YouTube", body.toString()));
        } else if (path.startsWith("/media/")) {
            media(ex, path.substring(7));
        } else {
            notFound(ex);
        }
    }

    String trackList(String base, List<Track> found, int page, String next) {
        StringBuilder body = new StringBuilder("<ol id=\"results\">\n");
        for (Track t : slice(found, page)) {
            body.append("<li class=\"yt-track\" data-id=\"").append(esc(t.id))
                    .append("\" data-title=\"").append(esc(t.title))
                    .append("\" data-user=\"").append(esc(t.artist))
                    .append("\" data-duration=\"").append(t.seconds)
                    .append("\" data-image=\"").append(esc(base + "/img/" + t.id + ".png")).append("\">")
                    .append(esc(t.title)).append(" - ").append(esc(t.artist))
                    .append(String.format(" (%d:%02d)", t.seconds / 60, t.seconds % 60)).append("</li>\n");
        }
        return body.append("</ol>\n").append(nextLink(found.size(), page, next)).toString();
    }

    static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static String nextLink(int total, int page, String next) {
        return total > page * PAGE_SIZE ? "<a id=\"next-page\" href=\"" + esc(next) + "\">Next</a>\n" : "";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    // ---- media files and artwork ----

    void media(HttpExchange ex, String name) throws IOException {
        int dash = name.lastIndexOf('-');
        if (name.endsWith(".mp4") && dash > 0) {
            Track t = tracks.get(name.substring(0, dash));
            String quality = name.substring(dash + 1, name.length() - 4);
            if (t != null && t.qualities.contains(quality)) {
                // Every quality gets the same few-KB MP4: an ftyp box, 4096 zero bytes and an
                // empty mdat, with no moov box, so unlike a real video it holds no playable
                // frames.
                send(ex, 200, "video/mp4", mp4());
                return;
            }
        } else if (name.endsWith(".mp3") && tracks.containsKey(name.substring(0, name.length() - 4))) {
            // The MP3 is ten silent frames, about a quarter of a second at 44.1 kHz (10 × 1152
            // samples), whatever duration the catalogue and the station list give the track.
            send(ex, 200, "audio/mpeg", mp3());
            return;
        }
        notFound(ex);
    }

    /** An MP4 file header (ftyp box) padded with a free box: a few KB that look like a video. */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 0, 2, 0},
                "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        box(out, "free", new byte[4096]);
        box(out, "mdat", new byte[0]);
        return out.toByteArray();
    }

    /** MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) of silence behind an empty ID3 tag. */
    static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, 0, 10);
        for (int i = 0; i < 10; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A 160x160 PNG of one solid colour taken from the name; banners (name with "banner") are 320x50. */
    void image(HttpExchange ex, String file) throws IOException {
        if (!file.matches("[A-Za-z0-9_-]+\\.png")) {
            notFound(ex);
            return;
        }
        int width = file.contains("banner") ? 320 : 160;
        int height = file.contains("banner") ? 50 : 160;
        // Unlike real artwork, the colour comes from the file name's hash, so the same name always
        // gets the same colour; the masks keep each channel between 0x40 and 0x7F, a darkish
        // mid-tone.
        int rgb = file.hashCode() & 0x7F7F7F | 0x404040;
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) raw.write(row, 0, row.length);
        byte[] pixels = raw.toByteArray();
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        send(ex, 200, "image/png", png.toByteArray());
    }

    static void box(ByteArrayOutputStream out, String type, byte[] data) {
        out.write(int32(8 + data.length), 0, 4);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(data, 0, data.length);
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typed = concat(type.getBytes(StandardCharsets.US_ASCII), data);
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(int32(data.length), 0, 4);
        out.write(typed, 0, typed.length);
        out.write(int32((int) crc.getValue()), 0, 4);
    }

    static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    // ---- suggestions ----

    /** ["q", [titles and artists (lower case) with a word starting with q]] */
    void suggestions(HttpExchange ex, String path) throws IOException {
        if (!path.equals("/complete/search")) {
            notFound(ex);
            return;
        }
        // Only q is read; any client or language parameter the real suggestion service takes is
        // ignored, and suggestions come from catalogue titles and artists, not from what people
        // search.
        String query = params(ex.getRequestURI().getRawQuery()).getOrDefault("q", "");
        String prefix = query.trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (Track t : tracks.values()) {
            for (String name : new String[] {t.title, t.artist}) {
                String lower = name.toLowerCase(Locale.ROOT);
                if (!prefix.isEmpty() && found.size() < MAX_SUGGESTIONS
                        && (lower.startsWith(prefix) || lower.contains(" " + prefix))) {
                    found.add(lower);
                }
            }
        }
        StringBuilder json = new StringBuilder("[").append(json(query)).append(", [");
        String sep = "";
        for (String s : found) {
            json.append(sep).append(json(s));
            sep = ", ";
        }
        sendJson(ex, json.append("]]").toString());
    }

    // ---- backup server ----

    void backup(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (method.equals("GET") && path.equals("/getBackupId")) {
            String code;
            do {
                code = Long.toString(100000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000L);
            } while (backups.containsKey(code) || !issuedCodes.add(code));
            sendJson(ex, "{\"keyName\": " + json(code) + "}");
        } else if (method.equals("POST") && path.equals("/backupData")) {
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!signed(form) || !validKey(form.get("keyName"))) {
                badRequest(ex);
                return;
            }
            sendJson(ex, "{\"fileUrl\": " + json(fileUrl(form.get("keyName"))) + "}");
        } else if (method.equals("GET") && path.equals("/checkExist")) {
            if (!signed(q)) {
                badRequest(ex);
                return;
            }
            sendJson(ex, "{\"isExist\": \"" + (backups.containsKey(q.getOrDefault("keyName", "")) ? "YES" : "NO") + "\"}");
        } else if (method.equals("GET") && path.equals("/restoreData")) {
            if (!signed(q)) {
                badRequest(ex);
                return;
            }
            String key = q.getOrDefault("keyName", "");
            sendJson(ex, "{\"fileUrl\": " + json(backups.containsKey(key) ? fileUrl(key) : "") + "}");
        } else if (path.startsWith("/files/") && validKey(path.substring(7))) {
            String key = path.substring(7);
            if (method.equals("PUT")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                backups.put(key, body);
                if (dataDir != null) Files.write(dataDir.resolve(key), body);
                // An empty answer is what the app takes for success.
                send(ex, 200, null, new byte[0]);
            } else if (method.equals("GET") && backups.containsKey(key)) {
                send(ex, 200, "application/json; charset=utf-8", backups.get(key));
            } else {
                notFound(ex);
            }
        } else {
            notFound(ex);
        }
    }

    /** Authtoken and Timestamp are required; their values are not checked. */
    static boolean signed(Map<String, String> fields) {
        return !fields.getOrDefault("Authtoken", "").isEmpty() && !fields.getOrDefault("Timestamp", "").isEmpty();
    }

    static boolean validKey(String key) {
        return key != null && key.matches("[A-Za-z0-9._-]+") && !key.startsWith(".");
    }

    static String fileUrl(String key) {
        return "https://cloudstore.example/files/" + key;
    }

    void loadBackups() throws IOException {
        if (dataDir == null) return;
        Files.createDirectories(dataDir);
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (validKey(f.getFileName().toString())) backups.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
        }
    }

    // ---- radio ----

    /** /stations/<tag>.json: the catalogue's tracks with that tag, as the station's track list. */
    void radio(HttpExchange ex, String path) throws IOException {
        String base = "https://radio.example";
        if (path.startsWith("/media/")) {
            media(ex, path.substring(7));
            return;
        }
        List<Track> found = path.startsWith("/stations/") && path.endsWith(".json")
                ? tracksTagged(path.substring(10, path.length() - 5)) : new ArrayList<Track>();
        if (found.isEmpty()) {
            notFound(ex);
            return;
        }
        StringBuilder json = new StringBuilder("[");
        String sep = "\n";
        for (Track t : found) {
            json.append(sep).append("{\"id\": ").append(json(t.id))
                    .append(", \"duration\": ").append(t.seconds * 1000L)
                    .append(", \"title\": ").append(json(t.title))
                    .append(", \"description\": ").append(json(t.artist))
                    .append(", \"user\": {\"username\": ").append(json(t.artist)).append("}")
                    .append(", \"artwork_url\": ").append(json(base + "/img/" + t.id + ".png"))
                    .append(", \"stream_url\": ").append(json(base + "/media/" + t.id + ".mp3")).append("}");
            sep = ",\n";
        }
        sendJson(ex, json.append("\n]").toString());
    }

    // ---- helpers ----

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '<') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        send(ex, 200, type + "; charset=utf-8", Files.readAllBytes(file));
    }

    void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8", page("Error 404 (Not Found)", "<p>Error 404: not found.</p>\n"));
    }

    void badRequest(HttpExchange ex) throws IOException {
        send(ex, 400, "application/json; charset=utf-8", "{\"error\": \"missing field\"}");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || body.length == 0;
        ex.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
