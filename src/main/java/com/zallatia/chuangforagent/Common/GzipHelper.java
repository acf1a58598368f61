/*
 * Gzip-compresses and decompresses data, either as byte arrays or as strings that carry the
 * compressed bytes.
 */
package com.zallatia.chuangforagent.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper
{
    /**
     * Null or empty input is returned unchanged; otherwise the compressed bytes are mapped one
     * byte to one char through ISO-8859-1, so Decompress can recover them exactly.
     */
    public static String compress(String str) throws IOException
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // The input text is encoded with the platform default charset, and Decompress decodes its
        // result with that same default.
        gzip.write(str.getBytes());
        gzip.close();
        return out.toString("ISO-8859-1");
    }

    public static String Decompress(String str) throws IOException
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    /**
     * Returns null instead of throwing if compression fails.
     */
    public static byte[] gZip(byte[] data)
    {
        byte[] b = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Returns null if the input is not valid gzip data or reading fails.
     */
    public static byte[] unGZip(byte[] data)
    {
        byte[] result = null;
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1)
            {
                baos.write(buf, 0, num);
            }
            result = baos.toByteArray();
            baos.flush();
            baos.close();
            gzip.close();
            bis.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
