/*
 * Converts strings to and from the bytes of cipher streams, using Base64 text as the stored form.
 */
package data.security;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import util.Utils;

class IOSecureDataset {

    void writeTo(CipherOutputStream cipherOutputStream, String clearText) {

        // For "1234" this gives "MTIzNA", with the padding "==" dropped.
        String passwordAsBase64 = Base64.encodeToString(clearText.getBytes(Charset.defaultCharset()), Base64.NO_PADDING | Base64.NO_WRAP);
        try {
            cipherOutputStream.write(passwordAsBase64.getBytes());
            // Closing is what finishes the cipher and flushes its final output, so the stream
            // cannot be written again after this call.
            cipherOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    String readFrom(CipherInputStream cipherInputStream) {

        List<Byte> bytes = new ArrayList<>();
        int nextByte;
        try {
            // Reads one byte at a time until the stream ends; on an I/O error the bytes read so
            // far are still decoded.
            while ((nextByte = cipherInputStream.read()) != -1) {
                bytes.add((byte) nextByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] base64Data = Utils.toByteArray(bytes);
        return new String(Base64.decode(base64Data, Base64.DEFAULT), Charset.defaultCharset());
    }
}
