/*
 * Stand-in for a web site's sign-in QR link: GET /qrsite/&lt;auth_comp&gt;/&lt;auth_id&gt; answers the JSON
 * the SDK's scanner reads, for a web login opened on the CAU stand-in ({"status":"0"} once used).
 */
package standin;

public class StandInQRSite {
    public static void install(StandInServer server, StandInCau cau) {
        server.route("/qrsite/", request -> {
            String[] part = request.path.split("/");
            boolean open = part.length == 4 && "open".equals(cau.webLogin(part[3]));
            return StandInServer.Reply.json(open
                    ? "{\"status\":\"1\",\"auth_comp\":\"" + part[2] + "\",\"auth_id\":\"" + part[3] + "\"}"
                    : "{\"status\":\"0\",\"errMsg\":\"二维码已失效\"}");
        });
    }
}
