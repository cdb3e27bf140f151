/* Stand-in for the RongCloud IM SDK 1.x text message (io.rong.message.TextMessage), which no registry
   serves: a text body that encodes to and decodes from the JSON it travels as. */
package io.rong.message;

import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A "RC:TxtMsg" message body. On the wire it is {@code {"content":"..."}}; system messages carry a
 * JSON text of their own in {@code content}.
 */
public class TextMessage extends RongIMClient.MessageContent {

    private final String content;

    /** Decodes the JSON a text message arrives as. */
    public TextMessage(byte[] data) {
        try {
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a text message: " + new String(data, StandardCharsets.UTF_8), e);
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
