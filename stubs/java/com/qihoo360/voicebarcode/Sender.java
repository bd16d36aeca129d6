// Stand-in for 360's voice barcode sender: writes a short silent PCM WAV file in place of the sound-coded message.
package com.qihoo360.voicebarcode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Sender {
    private static int errorCode;

    /** Writes the file at path; false (and an error code) when the message is empty or the file can't be written. */
    public static boolean createWav(String data, String path) {
        if (data == null || data.isEmpty()) {
            errorCode = 1;
            return false;
        }
        int rate = 8000, samples = rate / 10;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        } catch (IOException e) {
            errorCode = 2;
            return false;
        }
        errorCode = 0;
        return true;
    }

    public static int getErrorCode() {
        return errorCode;
    }
}
