/*
 * Stand-in for the identity SDK's servers (com.g4b.g4bidssdk): the CAU gateway (/cau/rest/...,
 * /caunion/combinedauth/...), its OpenAM-style sign-in (/caunion/oauth2/...), the chunked upload
 * (/cau/upload/...), the sign app (/g4bSignApp/...), the ID-card OCR (/OCR/...), the face-ID cloud
 * (/faceid/...) and the update download. It keeps users, SMS codes, tokens, web-login ids,
 * certificates and uploads from what it receives, checks each request against them, and signs
 * with a key of its own. The people register (ID number to name) stands for the police check;
 * terminals holds the terminal credentials it accepts.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Handles every path registered in install through answer, which sends each request to a handler
 * that checks it against in-memory maps filled by earlier calls. SMS codes from sendSms, or from a
 * solved slide puzzle, feed registration, password and mobile changes, and dynamic-password
 * sign-in. The tokens minted at sign-in authorize the bearer calls, upload, recall and tokeninfo.
 * Certificates from preApplyCert back signFile, and the prepare and chunk posts build files. Tests
 * read and set the public maps and fields directly.
 */
public class StandInCau {

    public static final String CLIENT_ID = "123456";
    public static final String CLIENT_SECRET = "123123";

    public static class User {
        public String mobile, password, name, idNum, uuid = UUID.randomUUID().toString();
        public String realNameVerified = "0", realManVerified = "0";
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> people = new ConcurrentHashMap<>();
    public final Map<String, String> terminals = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile (what the phone would show). */
    public final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    public final Map<String, String> keyValues = new ConcurrentHashMap<>();
    /** Uploaded files by MD5, once every chunk has come and the MD5 matched. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The chunk count each upload announced at prepare, by MD5. */
    public final Map<String, Integer> chunkAmounts = new ConcurrentHashMap<>();
    /** What the update check offers: no version means no release. */
    public volatile String latestVersion;
    public volatile byte[] apk = new byte[0];
    /** The channel the real-man group answers with: 1 = the SDK's own liveness check, 2 = the identity SDK. */
    public volatile int realManSource = 2;
    /** While set, each upload prepare is answered only once it is counted down (or after 20 s). */
    public volatile CountDownLatch prepareHold;

    private final String baseUrl;
    private final KeyPair key;
    private final Map<String, User> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> webLogins = new ConcurrentHashMap<>();
    private final Set<String> ticketsUsed = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> certs = new ConcurrentHashMap<>();
    private final Map<String, Integer> puzzles = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> chunks = new ConcurrentHashMap<>();

    private StandInCau(String baseUrl) throws Exception {
        this.baseUrl = baseUrl;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
    }

    public static StandInCau install(StandInServer server) throws Exception {
        StandInCau cau = new StandInCau(server.baseUrl());
        String[] paths = {"/cau/rest/sms/sendsms", "/cau/rest/mobile/register", "/cau/rest/mobile/changePassword",
                "/cau/rest/mobile/changeMobile", "/cau/rest/mobile/savekv", "/cau/rest/auth/", "/cau/rest/mobileapp/cert/preapplysigncert",
                "/cau/rest/mscl/getAppLatestVerInfo", "/cau/rest/authcode/", "/cau/upload/", "/caunion/", "/g4bSignApp/",
                "/OCR/idcardpicocr", "/faceid/", "/download/"};
        for (String path : paths) {
            server.route(path, cau::answer);
        }
        return cau;
    }

    /** Opens a web login (as the site's QR code would) and gives its auth_id. */
    public String openWebLogin() {
        String authId = UUID.randomUUID().toString().replace("-", "");
        webLogins.put(authId, "open");
        return authId;
    }

    /** The state of a web login: open, or the way it was confirmed. */
    public String webLogin(String authId) {
        return webLogins.get(authId);
    }

    public boolean verify(byte[] data, String signatureB64) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key.getPublic());
        signature.update(data);
        return signature.verify(Base64.getDecoder().decode(signatureB64));
    }

    private StandInServer.Reply answer(StandInServer.Request request) throws Exception {
        String path = request.path;
        if (path.startsWith("/caunion/oauth2/")) return openam(request, path.substring("/caunion/oauth2/".length()));
        if (path.startsWith("/caunion/combinedauth/")) return recall(request, path);
        if (path.startsWith("/cau/upload/")) return upload(request, path);
        if (path.startsWith("/OCR/") || path.equals("/faceid/v1/ocridcard")) return ocr(request);
        if (path.equals("/faceid/v2/verify")) return faceVerify(request);
        if (path.startsWith("/download/")) return new StandInServer.Reply(200, "application/vnd.android.package-archive", apk);
        if (path.equals("/cau/rest/authcode/startgetauthcode")) return startAuthCode();
        if (path.equals("/cau/rest/authcode/verifyauthccode")) return verifyAuthCode(request);
        JsonObject in = request.body.length == 0 ? new JsonObject() : JsonParser.parseString(request.text()).getAsJsonObject();
        switch (path) {
            case "/cau/rest/sms/sendsms": return sendSms(s(in, "mobileNo"));
            case "/cau/rest/mobile/register": return register(in);
            case "/cau/rest/mobile/changePassword": return changePassword(in);
            case "/cau/rest/mobile/changeMobile": return changeMobile(bearer(request), in);
            case "/cau/rest/mobile/savekv": return saveKv(in);
            case "/cau/rest/auth/realnameverifybyterminalid": return realName(terminal(in), in, 1);
            case "/cau/rest/auth/realnameverifybytoken": return realName(tokenUser(request, in), in, 1);
            case "/cau/rest/auth/realmanverifybyterminalid": return realName(terminal(in), in, 2);
            case "/cau/rest/auth/realmanverifybytoken": return realName(tokenUser(request, in), in, 2);
            case "/cau/rest/auth/getrealidentityverificationsvcbyterminalid": return channel(terminal(in), in);
            case "/cau/rest/auth/getrealidentityverificationsvcbytoken": return channel(tokenUser(request, in), in);
            case "/cau/rest/auth/gettoken": return certToken(terminal(in) ? s(in, "terminalId") : null);
            case "/cau/rest/auth/getcerttoken": return certToken(tokenUser(request, in) && person(s(in, "idNum"), s(in, "fullName")) ? s(in, "idNum") : null);
            case "/cau/rest/mobileapp/cert/preapplysigncert": return preApplyCert(in);
            case "/cau/rest/mscl/getAppLatestVerInfo": return latestVersion();
            case "/g4bSignApp/getSignfileSignature": return signFile(in);
            default: return null;
        }
    }

    // ---- CAU ----

    private StandInServer.Reply sendSms(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return cau("0", "手机号码格式有误");
        smsOutbox.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return cau("1", "验证码已发送");
    }

    private boolean smsCode(String mobile, String code) {
        return code != null && code.equals(smsOutbox.get(mobile)) && smsOutbox.remove(mobile) != null;
    }

    private StandInServer.Reply register(JsonObject in) {
        String mobile = s(in, "mobile");
        if (users.containsKey(mobile)) return cau("0", "该手机号已注册");
        if (!smsCode(mobile, s(in, "mobileCode"))) return cau("0", "短信验证码错误");
        User user = new User();
        user.mobile = mobile;
        user.password = s(in, "password");
        user.name = s(in, "userRealName");
        user.idNum = s(in, "identNum");
        users.put(mobile, user);
        return cau("1", "注册成功");
    }

    private StandInServer.Reply changePassword(JsonObject in) {
        User user = users.get(String.valueOf(s(in, "mobile")));
        if (user == null) return cau("0", "用户不存在");
        if (!smsCode(user.mobile, s(in, "mobileVerCode"))) return cau("0", "短信验证码错误");
        user.password = s(in, "newPassword");
        return cau("1", "密码修改成功");
    }

    private StandInServer.Reply changeMobile(User user, JsonObject in) {
        if (user == null || !user.mobile.equals(s(in, "mobile"))) return cau("0", "登录已失效");
        if (!md5(md5(user.password) + s(in, "timestamp")).equals(s(in, "password"))) return cau("0", "密码错误");
        String newMobile = s(in, "newMobile");
        if (newMobile == null || users.containsKey(newMobile)) return cau("0", "新手机号已被使用");
        if (!smsCode(user.mobile, s(in, "mobileVerCode")) || !smsCode(newMobile, s(in, "newMobileVerCode"))) {
            return cau("0", "短信验证码错误");
        }
        users.remove(user.mobile);
        user.mobile = newMobile;
        users.put(newMobile, user);
        return cau("1", "手机号修改成功");
    }

    private StandInServer.Reply saveKv(JsonObject in) {
        String value = s(in, "value");
        if (value == null || s(in, "signature") == null) return reply("resultCode", "0", "msg", "缺少签名数据", "key", "");
        String k = UUID.randomUUID().toString();
        keyValues.put(k, value);
        return reply("resultCode", "1", "msg", "保存成功", "key", k);
    }

    private boolean terminal(JsonObject in) {
        String id = s(in, "terminalId");
        return id != null && String.valueOf(terminals.get(id)).equals(s(in, "terminalKey"));
    }

    private boolean tokenUser(StandInServer.Request request, JsonObject in) {
        User user = bearer(request);
        return user != null && user.uuid.equals(s(in, "uniUserUuid"));
    }

    private boolean person(String idNum, String name) {
        return idNum != null && name != null && name.equals(people.get(idNum));
    }

    /** kind 1 = real name (name and ID number agree); 2 = real man (also a portrait). */
    private StandInServer.Reply realName(boolean allowed, JsonObject in, int kind) {
        if (!allowed) return cau("0", "终端或令牌认证失败");
        String idNum = s(in, "identityNum");
        boolean ok = person(idNum, s(in, "fullName"));
        if (ok && kind == 2) {
            String portrait = s(in, "portraitBase64");
            // The real-man check accepts any portrait that decodes to at least one byte once the
            // name and ID number match the people register. The image is never compared with a
            // face, unlike a real portrait check.
            ok = portrait != null && Base64.getMimeDecoder().decode(portrait).length > 0;
        }
        if (ok) {
            for (User user : users.values()) {
                if (idNum.equals(user.idNum)) {
                    if (kind == 1) user.realNameVerified = "1";
                    else user.realManVerified = "1";
                }
            }
        }
        JsonObject ga = new JsonObject();
        ga.addProperty("ret_code", ok ? "0" : (kind == 1 ? "1" : "2"));
        ga.addProperty("error_msg", ok ? "认证通过" : (kind == 1 ? "姓名与身份证号不一致" : "人像比对不通过"));
        JsonObject out = json("resultCode", "1", "msg", "请求成功");
        out.add("gaAuthResult", ga);
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply channel(boolean allowed, JsonObject in) {
        JsonObject out = new JsonObject();
        String group = s(in, "sourceGroup");
        boolean known = "EXTER_REAL_NAME".equals(group) || "EXTER_REAL_MAN".equals(group);
        out.addProperty("resultCode", allowed && known ? 1 : 0);
        out.addProperty("msg", !allowed ? "终端或令牌认证失败" : known ? "请求成功" : "未开通该渠道");
        out.addProperty("source", "EXTER_REAL_NAME".equals(group) ? 1 : realManSource);
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply certToken(String subject) {
        if (subject == null) return reply("resultCode", "0", "error_msg", "认证失败");
        JsonObject ga = new JsonObject();
        ga.addProperty("cert_token", UUID.randomUUID().toString());
        JsonObject out = json("resultCode", "1", "msg", "请求成功");
        out.add("gaAuthResult", ga);
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply preApplyCert(JsonObject in) throws Exception {
        String name = s(in, "userRealName"), idNum = s(in, "idcardNu");
        if (!person(idNum, name)) return reply("resultCode", "0", "msg", "身份信息不符", "certB64", "", "certSN", "", "certDN", "");
        String sn = String.format("%016X", RANDOM.nextLong());
        String dn = "CN=" + name + ",SERIALNUMBER=" + idNum + ",O=StandIn CA";
        certs.put(sn, new String[]{idNum, dn});
        String certB64 = Base64.getEncoder().encodeToString(sign((dn + "|" + sn).getBytes(StandardCharsets.UTF_8)));
        return reply("resultCode", "1", "msg", "申请成功", "certB64", certB64, "certSN", sn, "certDN", dn);
    }

    private StandInServer.Reply latestVersion() {
        if (latestVersion == null) return cau("0", "暂无版本信息");
        JsonObject info = json("latestVerNo", latestVersion, "isAppForcedUpdate", "1",
                "latestAppUrl", baseUrl + "/download/shiminrenzheng.apk");
        JsonObject out = json("resultCode", "1", "msg", "请求成功");
        out.add("latestVerInfo", info);
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply signFile(JsonObject in) throws Exception {
        String[] cert = certs.get(String.valueOf(s(in, "certSN")));
        String pinHash = s(in, "signCertPinHash");
        if (cert == null || !cert[0].equals(s(in, "IDNum"))) return cau("0", "证书不存在");
        if (pinHash == null || !pinHash.matches("[0-9a-f]{32}")) return cau("0", "证书口令有误");
        byte[] data = Base64.getMimeDecoder().decode(String.valueOf(s(in, "srcData")));
        return reply("resultCode", "1", "msg", "签名成功", "signedB64", Base64.getEncoder().encodeToString(sign(data)));
    }

    private StandInServer.Reply startAuthCode() throws Exception {
        String ticket = UUID.randomUUID().toString();
        int x = 40 + RANDOM.nextInt(160), y = 20 + RANDOM.nextInt(60);
        puzzles.put(ticket, x);
        BufferedImage puzzle = new BufferedImage(280, 140, BufferedImage.TYPE_INT_RGB);
        BufferedImage part = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 280; i++) for (int j = 0; j < 140; j++) puzzle.setRGB(i, j, i >= x && i < x + 40 && j >= y && j < y + 40 ? 0x333333 : 0x88AACC);
        for (int i = 0; i < 40; i++) for (int j = 0; j < 40; j++) part.setRGB(i, j, 0x88AACC);
        JsonObject out = json("resultCode", "1", "msg", "请求成功", "ticket", ticket,
                "puzzle", png(puzzle), "partOfThePuzzle", png(part));
        out.addProperty("y", y);
        return StandInServer.Reply.json(out.toString());
    }

    private StandInServer.Reply verifyAuthCode(StandInServer.Request request) {
        Integer x = puzzles.remove(String.valueOf(request.param("tikect")));
        String given = request.param("puzzlePositionX");
        boolean ok = x != null && given != null && Math.abs(Double.parseDouble(given) - x) <= 5;
        // The SDK's screens send no separate SMS request: a solved puzzle sends the code to the mobile.
        if (ok) sendSms(request.param("mobile"));
        return ok ? reply("resultCode", "1") : cau("0", "验证失败，请重试");
    }

    // ---- OpenAM ----

    private StandInServer.Reply openam(StandInServer.Request request, String what) {
        if (what.equals("tokeninfo")) {
            User user = accessTokens.get(String.valueOf(request.param("access_token")));
            return user == null ? oauthError("invalid_token", "令牌无效") : StandInServer.Reply.json(profile(user).toString());
        }
        if (!what.equals("access_token")) return null;
        if (!CLIENT_ID.equals(request.param("client_id")) || !CLIENT_SECRET.equals(request.param("client_secret"))) {
            return oauthError("invalid_client", "客户端认证失败");
        }
        if ("refresh_token".equals(request.param("grant_type"))) {
            User user = refreshTokens.remove(String.valueOf(request.param("refresh_token")));
            return user == null ? oauthError("invalid_grant", "刷新令牌无效") : tokens(user);
        }
        String username = String.valueOf(request.param("username"));
        String password = request.param("password");
        if (request.param("realName") != null) {
            for (User user : users.values()) {
                if (user.idNum != null && user.idNum.equals(username) && user.name.equals(request.param("realName"))) return tokens(user);
            }
            return refusal("E1001");
        }
        User user = users.get(username);
        if (user == null) return refusal("E1001");
        String expr = String.valueOf(request.param("auth_comp_expr"));
        boolean ok;
        if (expr.equals("ac_dynamicpassword")) ok = smsCode(username, password);
        // A scanned web login's auth_id, swapped once for the account's tokens; the login stays open for its face confirm.
        else if (expr.equals("ac_qrcodewithticket")) ok = "open".equals(webLogins.get(String.valueOf(password))) && ticketsUsed.add(password);
        else if (expr.equals("ac_gzEmail")) ok = user.password.equals(password);
        else ok = md5(md5(user.password) + request.param("timestamp")).equals(password);
        return ok ? tokens(user) : refusal(expr.equals("ac_dynamicpassword") ? "E1004" : "E1002");
    }

    private StandInServer.Reply tokens(User user) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject out = json("access_token", access, "refresh_token", refresh, "scope", "sn", "token_type", "Bearer");
        out.addProperty("expires_in", 3600);
        return StandInServer.Reply.json(out.toString());
    }

    private JsonObject profile(User user) {
        JsonObject realName = json("ident_cert_no", user.idNum, "user_real_name", user.name, "mobile", user.mobile, "ident_cert_type", "1");
        JsonObject info = json("real_man_verified", user.realManVerified, "real_name_verified", user.realNameVerified,
                "unify_uuid", user.uuid, "unify_user_acc", user.mobile, "user_type", "1", "user_status", "1");
        JsonObject result = new JsonObject();
        result.add("real_name_info", realName);
        result.add("unify_user_info", info);
        JsonObject out = new JsonObject();
        out.add("unify_auth_result", result);
        return out;
    }

    /** Confirms a web login opened by openWebLogin, for the signed-in user. */
    private StandInServer.Reply recall(StandInServer.Request request, String path) {
        if (bearer(request) == null) return oauthError("invalid_token", "令牌无效");
        String authId = String.valueOf(request.param("auth_id"));
        boolean face = !path.endsWith("/accesstoken/recall.do");
        if (!"open".equals(webLogins.get(authId))) return reply("status", "0", "errMsg", "二维码已失效");
        if (face && !"true".equals(request.param("is_verified"))) return reply("status", "0", "errMsg", "未通过人脸核验");
        webLogins.put(authId, path.replaceAll(".*/combinedauth/|/recall.do", ""));
        return reply("status", "1", "errMsg", "");
    }

    // ---- upload, OCR, face ID ----

    private StandInServer.Reply upload(StandInServer.Request request, String path) throws Exception {
        if (bearer(request) == null) return reply("status", "2", "msg", "登录已失效");
        if (path.equals("/cau/upload/prepare")) {
            String md5 = String.valueOf(request.query.get("fileMd5"));
            int amount = Integer.parseInt(request.query.get("chunkAmt"));
            chunkAmounts.put(md5, amount);
            CountDownLatch hold = prepareHold;
            if (hold != null) hold.await(20, TimeUnit.SECONDS);
            if (files.containsKey(md5)) return reply("status", "1", "msg", "文件已存在");
            Map<Integer, byte[]> got = chunks.get(md5);
            if (got == null || got.isEmpty()) return reply("status", "0", "msg", "开始上传");
            Set<Integer> missing = new TreeSet<>();
            for (int i = 0; i < amount; i++) if (!got.containsKey(i)) missing.add(i);
            JsonObject out = json("status", "3", "msg", "续传");
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (int i : missing) list.add(String.valueOf(i));
            out.add("chunks", list);
            return StandInServer.Reply.json(out.toString());
        }
        Map<String, byte[]> parts = multipart(request);
        String md5 = text(parts.get("fileMd5"));
        int amount = Integer.parseInt(text(parts.get("fileChunkAmt")));
        Map<Integer, byte[]> got = chunks.computeIfAbsent(md5, k -> new ConcurrentHashMap<>());
        got.put(Integer.parseInt(text(parts.get("chunkCode"))), parts.get("data"));
        if (got.size() == amount) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < amount; i++) all.write(got.get(i));
            if (md5(all.toByteArray()).equals(md5)) files.put(md5, all.toByteArray());
        }
        return reply("status", "0", "msg", "分块已保存");
    }

    /** Reads the card's text lines ("姓名 ..." and "公民身份号码 ...") from the image it is sent. */
    private StandInServer.Reply ocr(StandInServer.Request request) throws Exception {
        String text = text(multipart(request).get("image"));
        Matcher name = Pattern.compile("姓名\\s*(\\S+)").matcher(text);
        Matcher id = Pattern.compile("公民身份号码\\s*(\\d{17}[0-9X])").matcher(text);
        if (!name.find() || !id.find()) return new StandInServer.Reply(400, "application/json; charset=utf-8",
                json("error_message", "NO_CARD_FOUND").toString().getBytes(StandardCharsets.UTF_8));
        return reply("name", name.group(1), "id_card_number", id.group(1));
    }

    /**
     * The only checks are that image_best is non-empty and that the ID number and name agree with
     * the people register. The face is never compared, and the confidence is always 90.0, where a
     * face-comparison service computes a score from the image.
     */
    private StandInServer.Reply faceVerify(StandInServer.Request request) throws Exception {
        Map<String, byte[]> parts = multipart(request);
        byte[] image = parts.get("image_best");
        if (image == null || image.length == 0 || !person(text(parts.get("idcard_number")), text(parts.get("idcard_name")))) {
            return new StandInServer.Reply(400, "application/json; charset=utf-8",
                    json("error_message", "INVALID_IDCARD_OR_IMAGE").toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject out = new JsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("confidence", 90.0);
        out.add("result_faceid", result);
        return StandInServer.Reply.json(out.toString());
    }

    // ---- helpers ----

    private User bearer(StandInServer.Request request) {
        String header = request.header("Authorization");
        return header == null || !header.startsWith("Bearer ") ? null : accessTokens.get(header.substring(7).trim());
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private static String s(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject json(String... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) out.addProperty(pairs[i], pairs[i + 1]);
        return out;
    }

    private static StandInServer.Reply reply(String... pairs) {
        return StandInServer.Reply.json(json(pairs).toString());
    }

    private static StandInServer.Reply cau(String code, String msg) {
        return reply("resultCode", code, "msg", msg);
    }

    private static StandInServer.Reply oauthError(String error, String description) {
        return reply("error", error, "error_description", description);
    }

    /** A sign-in refusal: OpenAM's E-code in the errorCode header, where the SDK reads it. */
    private static StandInServer.Reply refusal(String code) {
        StandInServer.Reply reply = oauthError("invalid_grant", code);
        reply.headers.put("errorCode", code);
        return reply;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
