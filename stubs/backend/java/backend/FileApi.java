/*
 * Stand-in of the image upload service and of the static files, written for this project: a
 * multipart POST to /api/system/fileUpLoad is kept in memory and answered with its URL; uploaded
 * files are served under /files/, placeholder images under /img/, small pages under /h5/ and *.html.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class FileApi extends Api {

    private final Map<String, Raw> files = new HashMap<>();

    FileApi(Db db) {
        super(db);
    }

    @Override
    Object handle(Req r) throws IOException {
        if (r.path.startsWith("/api/system/fileUpLoad")) {
            return upload(r);
        } else if (r.path.startsWith("/files/")) {
            Raw f = files.get(r.path.substring(7));
            return f != null ? f : new Raw(404, "text/plain", new byte[0]);
        } else if (r.path.startsWith("/img/")) {
            return new Raw(200, "image/png", png(r.path.hashCode()));
        } else if (r.path.startsWith("/h5/") || r.path.endsWith(".html")) {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + r.path.substring(r.path.lastIndexOf('/') + 1)
                    + "</h3></body></html>";
            return new Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private Object upload(Req r) {
        String type = r.header("Content-Type");
        byte[] data = r.body;
        String name = "upload.jpg";
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            data = null;
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("filename=")) {
                    continue;
                }
                String disp = part.substring(0, head);
                int f = disp.indexOf("filename=\"");
                if (f >= 0) {
                    name = disp.substring(f + 10, disp.indexOf('"', f + 10));
                }
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                data = content.getBytes(StandardCharsets.ISO_8859_1);
                break;
            }
        }
        if (data == null || data.length == 0) {
            return o("success", false, "msg", "没有收到文件");
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String key = db.newId() + "." + ext;
        String mime = ext.equals("png") ? "image/png" : ext.startsWith("jp") ? "image/jpeg" : "application/octet-stream";
        files.put(key, new Raw(200, mime, data));
        return o("success", true, "saveurl", db.base + "/files/" + key);
    }

    /** A 16x16 PNG of one colour picked from the seed value. */
    static byte[] png(int seed) throws IOException {
        int rgb = 0x808080 | (seed & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(16);
        ih.writeInt(16);
        ih.write(new byte[]{8, 2, 0, 0, 0});
        chunk(dos, "IHDR", ihdr.toByteArray());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(dos, "IDAT", idat);
        chunk(dos, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream dos, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        dos.writeInt(data.length);
        dos.write(t);
        dos.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        dos.writeInt((int) crc.getValue());
    }
}
