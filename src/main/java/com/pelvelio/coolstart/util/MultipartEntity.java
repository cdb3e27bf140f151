/*
 * Accumulates a multipart/form-data body in memory. Each add call appends one boundary-delimited
 * part to a shared buffer, and getBody copies that buffer and appends the closing boundary. The
 * boundary is made once per instance from StringUtil.getUUId, so getContentType and getBody always
 * agree on it.
 */
package com.pelvelio.coolstart.util;

import com.pelvelio.coolstart.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * multipart/form-data 请求体，由 MultipartRequest 发送。
 * 文本段以 UTF-8 编码；二进制段的表单名就是文件名，同时写成 filename 属性，类型为 application/octet-stream。
 */
public class MultipartEntity {

    private static final String CRLF = "\r\n";

    /**
     * Fixed for the lifetime of the instance, so every part and the closing line share it.
     */
    private final String boundary = "----FormBoundary" + StringUtil.getUUId();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * 添加文本段
     */
    public void addStringPart(String name, String value) {
        // A null value is written as the text "null", because of Java string concatenation.
        writeString("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF
                + CRLF
                + value + CRLF);
    }

    /**
     * 添加二进制段，fileName 既是表单名也是文件名
     */
    public void addBinaryPart(String fileName, byte[] data) {
        writeString("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF
                + CRLF);
        // Raw bytes go straight into the buffer, between the header block and the trailing CRLF,
        // with no encoding.
        out.write(data, 0, data.length);
        writeString(CRLF);
    }

    /**
     * 请求头 Content-Type 的值（含 boundary）
     */
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 已添加的各段加上结束分隔线。可多次调用（Volley 重试时会再取一次）。
     */
    public byte[] getBody() {
        // The closing line is the boundary plus six bytes, so the extra eight avoid regrowth. The
        // part buffer itself is never cleared, so parts added after this call appear in later
        // calls.
        ByteArrayOutputStream body = new ByteArrayOutputStream(out.size() + boundary.length() + 8);
        try {
            out.writeTo(body);
            body.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        } catch (IOException e) {
            // ByteArrayOutputStream 之间的写入不会出错
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private void writeString(String str) {
        try {
            byte[] bytes = str.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
