/*
 * Stand-in for the host app's own web server (menu, tab pages and icons, scan and shake portal
 * pages, update check and update file). Registers its paths on the StandInServer and answers from
 * the menu and version it keeps.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.io.ByteArrayOutputStream;

public class HostStandIns {

    /** One tab of the menu: name and page name; its icons are drawn in its colour. */
    public static class Tab {
        public final String name;
        public final String page;
        public final int color;

        public Tab(String name, String page, int color) {
            this.name = name;
            this.page = page;
            this.color = color;
        }
    }

    public final List<Tab> tabs = new ArrayList<>();
    /** The newest version the update check offers. */
    public int latestVersionCode = 1;
    public String latestVersionName = "1.0";
    private final String base;

    private HostStandIns(String base) {
        this.base = base;
        tabs.add(new Tab("首页", "home", 0x0778C8));
        tabs.add(new Tab("办事", "service", 0x009688));
        tabs.add(new Tab("我的", "me", 0xFF9800));
    }

    public static HostStandIns install(StandInServer server) {
        HostStandIns host = new HostStandIns(server.baseUrl());
        server.route("/webapp/getAppMenu.action", r -> StandInServer.Reply.json(host.menuJson()));
        server.route("/webapp/page/", r -> host.page(r.path.substring("/webapp/page/".length())));
        server.route("/webapp/icon/", r -> host.icon(r.path.substring("/webapp/icon/".length())));
        server.route("/webapp/scanProcess.action", r -> StandInServer.Reply.html(
                html("扫码结果", "<p>" + escape(r.param("link")) + "</p>")));
        server.route("/webapp/shakeProcess.action", r -> StandInServer.Reply.html(
                html("附近的服务", "<p>" + escape(r.param("coordinate")) + " " + escape(r.param("param")) + "</p>")));
        server.route("/webapp/getAppVersion.action", r -> StandInServer.Reply.json(host.version()));
        // The package body served here is only the text "apk" followed by the request path, not an
        // installable package.
        server.route("/webapp/download/", r -> new StandInServer.Reply(200,
                "application/vnd.android.package-archive", ("apk " + r.path).getBytes(StandardCharsets.UTF_8)));
        return host;
    }

    /** The menu URL the app posts to. */
    public String menuUrl() {
        return base + "/webapp/getAppMenu.action";
    }

    public String updateUrl() {
        return base + "/webapp/getAppVersion.action";
    }

    public String pageUrl(String page) {
        return base + "/webapp/page/" + page + ".html";
    }

    public String menuJson() {
        StringBuilder json = new StringBuilder("{\"menuItem\":[");
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(tab.name)
                    .append("\",\"link\":\"").append(pageUrl(tab.page))
                    .append("?from=menu\",\"image\":\"").append(base).append("/webapp/icon/").append(tab.page)
                    .append(".png\",\"image_s\":\"").append(base).append("/webapp/icon/").append(tab.page)
                    .append("_s.png\"}");
        }
        return json.append("]}").toString();
    }

    String version() {
        return "{\"versionCode\":" + latestVersionCode + ",\"versionName\":\"" + latestVersionName
                + "\",\"apkUrl\":\"" + base + "/webapp/download/guangzhougov-" + latestVersionName + ".apk\"}";
    }

    StandInServer.Reply page(String file) {
        for (Tab tab : tabs) {
            if (file.equals(tab.page + ".html")) {
                return StandInServer.Reply.html(html(tab.name,
                        "<a href=\"?function=scanCode\">扫一扫</a> <a href=\"?function=shakeLocation\">摇一摇</a> "
                                + "<a href=\"?function=update\">检查更新</a>"));
            }
        }
        return null;
    }

    StandInServer.Reply icon(String file) {
        for (Tab tab : tabs) {
            boolean selected = file.equals(tab.page + "_s.png");
            if (selected || file.equals(tab.page + ".png")) {
                return new StandInServer.Reply(200, "image/png", png(selected ? tab.color : 0x9E9E9E));
            }
        }
        return null;
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 48x48 PNG of one colour. */
    static byte[] png(int rgb) {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
