package torrera;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Utility class for file utilities.
 */
public class FileUtil {
    /**
     * Return path for a resource file.
     *
     * Returns null if the resource is not found.
     */
    public static URL getFileUrl(String fileName) {
        // A leading slash makes getResource resolve from the classpath root instead of this
        // class's package. An empty name throws StringIndexOutOfBoundsException.
        if(fileName.charAt(0) != '/') {
            fileName = "/" + fileName;
        }

        return FileUtil.class.getResource(fileName);
    }

    /**
     * Deserialize a persistent object.
     *
     * Exceptions will be consumed and null will be returned.
     */
    public static Object deserialize(String fileName) {
        ObjectInput input = null;

        try {
            input = new ObjectInputStream(
                new BufferedInputStream(
                    new FileInputStream(fileName)));

            return input.readObject();

        } catch(Exception e) {
            // Any failure, including an unknown class, returns null, so a stored null looks the
            // same as an error.
            System.out.println("Deserialization error " + e);
            return null;

        } finally {
            try {
                if(input != null) {
                    input.close();
                }
            } catch(IOException ex) {
            }
        }
    }

    /**
     * Serialize a persistent object.
     *
     * Exceptions will be consumed.
     */
    public static void serialize(Object obj, String fileName) {
        ObjectOutput output = null;

        try {
            output = new ObjectOutputStream(
                new BufferedOutputStream(
                    new FileOutputStream(fileName)));

            output.writeObject(obj);

        } catch(IOException e) {
            System.out.println("Serialization error " + e);

        } finally {
            try {
                if(output != null) {
                    // Closing flushes the buffered stream. An error during close is ignored.
                    output.close();
                }
            } catch(IOException ex) {
            }
        }
    }

    /** Decodes a base64-encoded string and returns the data buffer. */
    public static byte[] decodeBase64Data(String base64data) {
        // The text is trimmed first, so surrounding whitespace and newlines are accepted. On a
        // decode failure the result is null.
        base64data = base64data.trim();

        byte[] result = null;

        try {
            result = Base64.getMimeDecoder().decode(base64data);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /** Decodes a gzipped byte buffer and return as a byte array; null if it isn't gzip data. */
    public static byte[] decodeGzippedData(byte[] data) {
        InputStream     is   = null;
        ByteArrayOutputStream os = null;

        GZIPInputStream ginp = null;

        try {
            is = new ByteArrayInputStream(data);
            ginp = new GZIPInputStream(is);

            os = new ByteArrayOutputStream();
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }

        // A read error ends the copy and returns the bytes read so far.
        try {
            int byt = ginp.read();
            while(byt != -1) {
                os.write(byt);
                byt = ginp.read();
            }
        } catch(IOException e) {
        } finally {
            try { ginp.close(); } catch(IOException e) { }
        }

        return os.toByteArray();
    }

    /**
     * Convert a byte array into an int[] array.
     *
     * First four bytes in little-endian turn into the first
     * int.
     */
    public static int[] byteToIntArray(byte[] data) {
        // Trailing bytes beyond a multiple of 4 are dropped; for example, 10 bytes yield 2 ints.
        int[] result = new int[data.length/4];

        for(int i = 0; i < result.length; i++) {
            for(int j = 0; j < 4; j++) {
                // & 0xFF stops negative bytes from sign-extending into higher bits. For example,
                // bytes 01 02 00 00 give 0x0201 = 513, and FF 00 00 00 gives 255.
                result[i] |= ((data[i*4 + j] & 0xFF) << j*8);
            }
        }

        return result;
    }

}
