/*
 * Stand-in for the wiiauth identity server (WiiAuthApi's host). /api/idauthappl opens an auth task
 * for the certToken it receives and issues the task's nonces (seed, flag and the SM2 signature of
 * both under TestKeys' key, which KeyConfig is set to). /api/idauthdata checks what it receives
 * against that task and answers retCode (0 when every check passed, 4101 otherwise; 4022 for an
 * unknown token, 4023 for a used one) and resStr, one character per check as AuthResultPage reads
 * it ('0' passed):
 * 66 = identity, portrait; 22 = identity, auth code, portrait; 79/31 = card data, auth code, portrait.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInWiiAuth {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /** The last /api/idauthdata body received. */
    public volatile JsonObject lastData;

    private static class Task {
        byte[] cpdlSeed = random(16);
        byte[] authSeed = random(16);
        byte[] flag = {0, 1};
        boolean done;
    }

    public static StandInWiiAuth install(StandInServer server) {
        StandInWiiAuth auth = new StandInWiiAuth();
        server.route("/api/idauthappl", auth::application);
        server.route("/api/idauthdata", auth::data);
        return auth;
    }

    private StandInServer.Reply application(StandInServer.Request request) {
        JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
        String token = body.getAsJsonObject("authorizInfo").get("certToken").getAsString();
        int mode = body.getAsJsonObject("authData").get("mode").getAsInt();
        JsonObject reply = new JsonObject();
        Task old = tasks.get(token);
        if (token.isEmpty() || old != null && old.done) {
            reply.addProperty("retCode", token.isEmpty() ? 4022 : 4023);
            return StandInServer.Reply.json(reply.toString());
        }
        Task task = new Task();
        tasks.put(token, task);
        JsonObject authData = new JsonObject();
        authData.addProperty("mode", mode);
        authData.addProperty("cpdlNonce", b64(TestKeys.nonce(task.cpdlSeed, task.flag)));
        authData.addProperty("authNonce", b64(TestKeys.nonce(task.authSeed, task.flag)));
        authData.addProperty("sigNonce", b64(random(16)));
        JsonObject authorizInfo = new JsonObject();
        authorizInfo.addProperty("certToken", token);
        authorizInfo.addProperty("businId", 1);
        reply.addProperty("retCode", 0);
        reply.addProperty("apiVersion", body.get("apiVersion").getAsString());
        reply.add("authData", authData);
        reply.add("authorizInfo", authorizInfo);
        return StandInServer.Reply.json(reply.toString());
    }

    private StandInServer.Reply data(StandInServer.Request request) {
        JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
        lastData = body;
        Task task = tasks.get(body.getAsJsonObject("authorizInfo").get("certToken").getAsString());
        JsonObject reply = new JsonObject();
        if (task == null || task.done) {
            reply.addProperty("retCode", task == null ? 4022 : 4023);
            reply.addProperty("resStr", "444");
            return StandInServer.Reply.json(reply.toString());
        }
        task.done = true;
        JsonObject data = body.getAsJsonObject("authData");
        boolean face = isImage(text(data, "portrait"));
        String resStr;
        switch (data.get("mode").getAsInt()) {
            case 66:
                resStr = flag(identity(data)) + flag(face);
                break;
            case 22:
                resStr = flag(identity(data)) + flag(codeSealed(text(data, "authCode"), task.authSeed)) + flag(face);
                break;
            default:
                resStr = flag(cardRead(text(data, "idAuthData"), task)) + flag(codeSealed(text(data, "authCode"), task.cpdlSeed)) + flag(face);
        }
        reply.addProperty("retCode", resStr.matches("0+") ? 0 : 4101);
        reply.addProperty("apiVersion", body.get("apiVersion").getAsString());
        reply.addProperty("resStr", resStr);
        return StandInServer.Reply.json(reply.toString());
    }

    /** A name and an 18-character ID number whose check character is right. */
    private static boolean identity(JsonObject data) {
        JsonObject info = data.getAsJsonObject("idInfo");
        String name = info == null ? null : text(info, "fullName");
        String id = info == null ? null : text(info, "idNum");
        if (name == null || name.isEmpty() || id == null || !id.matches("\\d{17}[0-9X]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** A JPEG or PNG image. */
    private static boolean isImage(String base64) {
        byte[] b = decode(base64);
        return b != null && b.length > 4 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 || b[0] == (byte) 0x89 && b[1] == 'P');
    }

    /** The auth-code packet (length, Base64 of SM4(Base64(SM3(code)) || hex(seed)), 00 00) bound to this seed. */
    private static boolean codeSealed(String base64, byte[] seed) {
        byte[] packet = decode(base64);
        if (packet == null || packet.length < 4) return false;
        int n = (packet[0] & 0xFF) << 8 | packet[1] & 0xFF;
        if (n + 4 != packet.length) return false;
        String plain = sm4Open(new String(packet, 2, n, StandardCharsets.US_ASCII));
        return plain != null && plain.endsWith(hex(seed));
    }

    /** The card data (285-byte copy, then Base64 of SM4(hex(header 44) || hex(seed) || hex(flag) || ...)) read against this task's nonce. */
    private static boolean cardRead(String base64, Task task) {
        byte[] b = decode(base64);
        if (b == null || b.length <= 285) return false;
        String plain = sm4Open(new String(b, 285, b.length - 285, StandardCharsets.US_ASCII));
        return plain != null && plain.length() >= 124 && plain.substring(88, 124).equals(hex(task.cpdlSeed) + hex(task.flag));
    }

    private static String sm4Open(String base64) {
        byte[] sealed = decode(base64);
        if (sealed == null) return null;
        try {
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SM4Engine());
            c.init(false, new KeyParameter(TestKeys.sm4Key()));
            byte[] out = new byte[c.getOutputSize(sealed.length)];
            int n = c.processBytes(sealed, 0, sealed.length, out, 0);
            n += c.doFinal(out, n);
            return new String(Arrays.copyOf(out, n), StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String flag(boolean passed) {
        return passed ? "0" : "1";
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
