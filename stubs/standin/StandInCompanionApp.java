/*
 * Stand-in for the companion app com.g4b.shiminrenzheng (its DataSignService): the service binder
 * for one enrolled owner. It signs the fileHash it is sent with a key of its own and answers each
 * request through the registered ITaskCallbacks as {"code":"1","msg":signature} or
 * {"code":"0","msg":reason}; getCertInfo gives the owner's certificate info.
 */
package standin;

import android.os.RemoteException;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the companion app's signing service for one owner fixed at construction. Each sign call
 * checks the signer against that owner and extracts the bytes to sign. answer then signs them with
 * the instance's own RSA key and pushes {"code","msg"} to every registered callback, and tests
 * confirm the result with verify.
 */
public class StandInCompanionApp extends Bridge3appInterface.Stub {

    private final String ownerName;
    private final String ownerIdNum;
    private final String phone;
    private final KeyPair key;
    private final List<ITaskCallback> callbacks = new CopyOnWriteArrayList<>();

    public StandInCompanionApp(String ownerName, String ownerIdNum, String phone) throws Exception {
        this.ownerName = ownerName;
        this.ownerIdNum = ownerIdNum;
        this.phone = phone;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
    }

    public boolean verify(byte[] data, String signatureB64) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key.getPublic());
        signature.update(data);
        return signature.verify(Base64.getDecoder().decode(signatureB64));
    }

    @Override
    public int basicsum(int aFirstNumber, int aSecondNumber) {
        return aFirstNumber + aSecondNumber;
    }

    /** aXml is the SDK's request; aXslt and aEndpoint are the signer's ID number and name. */
    @Override
    public void SignFile2(String aXml, String aXslt, String aEndpoint, String aKey, String aCert, String aSecToken, String aClientid) throws RemoteException {
        if (!ownerIdNum.equals(aXslt) || !ownerName.equals(aEndpoint)) {
            answer(null, "签名人与证书持有人不符");
            return;
        }
        answer(aXml == null ? null : aXml.getBytes(StandardCharsets.UTF_8), "缺少签名数据");
    }

    @Override
    public void SignFile(String aRequest) throws RemoteException {
        answer(aRequest == null ? null : aRequest.getBytes(StandardCharsets.UTF_8), "缺少签名数据");
    }

    /** aSign is the SDK's request JSON; the other four are the signer's name, ID number, signature, timestamp. */
    @Override
    public void dataSign(String aSign, String aCallBackUrl, String aKey, String aCert, String aClientid) throws RemoteException {
        if (aKey != null && !aKey.equals(ownerIdNum) || aCallBackUrl != null && !aCallBackUrl.equals(ownerName)) {
            answer(null, "签名人与证书持有人不符");
            return;
        }
        byte[] data = null;
        try {
            JsonObject params = JsonParser.parseString(aSign).getAsJsonObject().getAsJsonObject("params");
            JsonObject file = JsonParser.parseString(params.get("sigFileInfo").getAsString()).getAsJsonObject();
            data = Base64.getDecoder().decode(file.get("fileHash").getAsString());
        } catch (RuntimeException e) {
            answer(null, "签名数据格式有误");
            return;
        }
        answer(data.length == 0 ? null : data, "签名数据为空");
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getCertInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("certOwner", ownerName);
        info.addProperty("certDN", "CN=" + ownerName + ",SERIALNUMBER=" + ownerIdNum);
        info.addProperty("certB64", Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
        return info.toString();
    }

    @Override
    public void registerCallback(ITaskCallback aCallback) {
        if (aCallback != null && !callbacks.contains(aCallback)) callbacks.add(aCallback);
    }

    @Override
    public void unregisterCallback(ITaskCallback aCallback) {
        callbacks.remove(aCallback);
    }

    private void answer(byte[] data, String refusal) throws RemoteException {
        JsonObject result = new JsonObject();
        try {
            if (data == null) throw new IllegalArgumentException(refusal);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key.getPrivate());
            signature.update(data);
            result.addProperty("code", "1");
            result.addProperty("msg", Base64.getEncoder().encodeToString(signature.sign()));
        } catch (Exception e) {
            result.addProperty("code", "0");
            result.addProperty("msg", e instanceof IllegalArgumentException ? e.getMessage() : String.valueOf(e));
        }
        for (ITaskCallback callback : callbacks) {
            callback.actionPerformed(result.toString());
        }
    }
}
