package stubs.host;

import com.garronex.core.Protocol;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Protocol frames its commands and checks replies in a native library (System.loadLibrary
 * "garronex") that is not here. Under Robolectric this shadow stands in for that library with
 * the framing of {@link Frame}: use it with @Config(shadows = ShadowProtocol.class).
 */
@Implements(value = Protocol.class, isInAndroidSdk = false)
public class ShadowProtocol {

    /** Replaces the static block, which loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] configABCD(byte[] cmdData) {
        return Frame.abcd(cmdData);
    }

    @Implementation
    protected byte[] configAABB(byte cmdType0, byte cmdType1, byte[] cmdData) {
        return Frame.aabb(cmdType0, cmdType1, cmdData);
    }

    /**
     * 0 when respBuffer answers reqBuffer (an AABB frame of the same type; for a JSON command
     * {"code":1}), -1 when the host refused a JSON command ({"code":2}), 1 when it is no answer
     * to it.
     */
    @Implementation
    protected int success(byte[] reqBuffer, byte[] respBuffer) {
        Frame req = Frame.decode(reqBuffer);
        Frame resp = Frame.decode(respBuffer);
        if (req == null || resp == null || req.isAbcd() != resp.isAbcd()) {
            return 1;
        }
        if (!req.isAbcd()) {
            return req.type.equals(resp.type) ? 0 : 1;
        }
        try {
            JsonElement json = JsonParser.parseString(resp.text());
            int code = json.getAsJsonObject().get("code").getAsInt();
            return 1 == code ? 0 : 2 == code ? -1 : 1;
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
