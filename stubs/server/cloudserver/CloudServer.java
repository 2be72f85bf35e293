package cloudserver;

import com.calrovik.kabala.api.KSdkHttpSignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stand-in for the cloud drive server that the SDK talks to, which can't be had here: a small
 * working replacement on the JDK's HTTP server, listening on 127.0.0.1. Users come from a file
 * (user id, password, organisation a line); file contents are kept by md5 in the data folder
 * given at start (blobs/, upload parts in uploads/), the tree of nodes in its nodes.ser.
 * The contract it follows is ../shared/SERVER.md.
 * Start: CloudServer <datafolder> <port> [usersfile]
 */
public class CloudServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, String[]> users = new TreeMap<String, String[]>();
    /** accesskeyid -> {secret, userid} */
    private final Map<String, String[]> keys = new ConcurrentHashMap<String, String[]>();
    /** uptoken -> {filepath, filemd5} */
    private final Map<String, String[]> uploads = new ConcurrentHashMap<String, String[]>();
    private TreeMap<String, Map<String, Object>> nodes = new TreeMap<String, Map<String, Object>>();
    private long cnum = 0;
    /** How parts are to be sent when the content is not stored yet: "PUT" or "POST". */
    public String upmethod = "PUT";

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public CloudServer(String datafolder, int port, String usersfile) throws Exception {
        root = new File(datafolder);
        new File(root, "blobs").mkdirs();
        new File(root, "uploads").mkdirs();
        for (String line : Files.readAllLines(new File(usersfile).toPath(), StandardCharsets.UTF_8)) {
            String[] user = line.trim().split("\\s+");
            if (user.length == 3 && !line.startsWith("#")) {
                users.put(user[0], new String[]{user[1], user[2]});
            }
        }
        File saved = new File(root, "nodes.ser");
        if (saved.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
                cnum = in.readLong();
                nodes = (TreeMap<String, Map<String, Object>>) in.readObject();
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : "stubs/server/users.txt");
        System.out.println("cloud server stand-in at " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, Object> reply = new HashMap<String, Object>();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Object data;
            if (path.startsWith("/upload/")) {
                data = uploadPart(ex, path.split("/"), body);
            } else {
                Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
                String base = "http://" + ex.getRequestHeaders().getFirst("Host");
                if (path.equals("/klogin")) {
                    data = login(base, params.get("userid"), params.get("password"), null);
                } else if (path.equals("/pan/loginbyaccesskey")) {
                    String[] key = keys.get(String.valueOf(params.get("accesskey")));
                    data = login(base, key == null ? null : key[1], params.get("password"), params.get("accesskey"));
                } else {
                    String userid = checkSignature(ex, path, params);
                    if (path.equals("/kabala")) {
                        data = userOp(params);
                    } else if (path.equals("/pan/space")) {
                        data = spaceOp(base, userid, params);
                    } else {
                        throw new Refusal(404, "接口不存在: " + path);
                    }
                }
            }
            reply.put("code", 0);
            if (data != null) {
                reply.put("data", data);
            }
        } catch (Refusal r) {
            reply.put("code", r.code);
            reply.put("message", r.getMessage());
        } catch (Exception e) {
            reply.put("code", 500);
            reply.put("message", String.valueOf(e));
        }
        byte[] out;
        // the reply may hold live node maps, which the space ops change under this lock
        synchronized (this) {
            out = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized Map<String, Object> login(String base, String userid, String password, String accesskeyid) throws Refusal {
        String[] user = userid == null ? null : users.get(userid);
        if (user == null || !user[0].equals(password)) {
            throw new Refusal(401, "用户名或密码错误");
        }
        if (accesskeyid == null) {
            accesskeyid = UUID.randomUUID().toString().replace("-", "");
            keys.put(accesskeyid, new String[]{UUID.randomUUID().toString().replace("-", ""), userid});
        }
        if (!nodes.containsKey("@" + userid)) {
            newNode("@" + userid, false, userid);
            save();
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> accesskey = map("accesskeyid", accesskeyid, "accesskeysecret", keys.get(accesskeyid)[0],
                "accessendpoint", base, "accessdomain", "kabala", "accesskeytime", now, "expiredtime", now + 86400);
        List<Object> spaces = new ArrayList<Object>();
        spaces.add(map("spaceid", userid, "spacename", userid, "spaceapi", "/pan/space", "spaceroot", "@" + userid, "spacetype", "personal"));
        return map("userid", userid, "accesskey", accesskey, "spaces", spaces);
    }

    /**
     * Recomputes the signature of "authorization: <domain> <accesskeyid>:<signature>" and returns
     * the key's user.
     */
    private String checkSignature(HttpExchange ex, String path, Map<String, String> params) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("authorization");
        String date = ex.getRequestHeaders().getFirst("date");
        int space = auth == null ? -1 : auth.indexOf(' ');
        int colon = auth == null ? -1 : auth.indexOf(':', space);
        String[] key = colon < 0 || date == null ? null : keys.get(auth.substring(space + 1, colon));
        if (key == null) {
            throw new Refusal(401, "未知的accesskey，请重新登录");
        }
        String resource = KSdkHttpSignature.getCanonicalizedResource(path, params);
        if (!KSdkHttpSignature.getSignature(key[0], "POST", date, resource).equals(auth.substring(colon + 1))) {
            throw new Refusal(403, "签名错误");
        }
        return key[1];
    }

    private Object userOp(Map<String, String> params) throws Refusal {
        if ("alluserorgs".equals(params.get("op"))) {
            List<Object> list = new ArrayList<Object>();
            for (String userid : users.keySet()) {
                list.add(map("userid", userid, "orgname", users.get(userid)[1]));
            }
            return list;
        } else if ("getuiddata".equals(params.get("op")) && users.containsKey(params.get("uid"))) {
            return map("userid", params.get("uid"), "orgname", users.get(params.get("uid"))[1]);
        }
        throw new Refusal(404, "用户不存在: " + params.get("uid"));
    }

    private synchronized Object spaceOp(String base, String userid, Map<String, String> params) throws Exception {
        String op = String.valueOf(params.get("op"));
        for (String name : new String[]{"paths", "srcpaths", "destpaths"}) {
            for (String path : params.containsKey(name) ? strings(params.get(name)) : new ArrayList<String>()) {
                checkSpace(userid, path);
            }
        }
        for (String name : new String[]{"dirpath", "path", "filepath"}) {
            if (params.containsKey(name)) {
                checkSpace(userid, params.get(name));
            }
        }
        if (op.equals("kgetnodes")) {
            List<Object> found = new ArrayList<Object>();
            for (String path : strings(params.get("paths"))) {
                if (nodes.containsKey(path)) {
                    found.add(nodes.get(path));
                }
            }
            return found;
        } else if (op.equals("klistdir") || op.equals("klistdirsorted")) {
            return listdir(params);
        } else if (op.equals("domkdirs")) {
            Map<String, Object> node = mkdirs(params.get("dirpath"), userid);
            save();
            return node;
        } else if (op.equals("dorename")) {
            String path = params.get("path");
            String rename = String.valueOf(params.get("rename"));
            if (rename.contains("/") || rename.equals("null")) {
                throw new Refusal(400, "名称不合法: " + rename);
            }
            return move(path, path.substring(0, path.lastIndexOf('/') + 1) + rename, userid);
        } else if (op.equals("dodeletes")) {
            for (String path : strings(params.get("paths"))) {
                if (!exists(path) || !path.contains("/")) {
                    throw new Refusal(404, "路径不存在: " + path);
                }
                nodes.keySet().removeAll(tree(path));
            }
            save();
            return null;
        } else if (op.equals("domoves")) {
            List<String> destpaths = strings(params.get("destpaths"));
            List<String> srcpaths = strings(params.get("srcpaths"));
            for (int i = 0; i < srcpaths.size(); i++) {
                move(srcpaths.get(i), destpaths.get(i), userid);
            }
            return null;
        } else if (op.equals("kaskdownload") || op.equals("kaskviewurl")) {
            Map<String, Object> version = version(params.get("filepath"), op.equals("kaskdownload") ? params.get("datahash") : null);
            String url = base + "/download/" + version.get("datahash");
            return op.equals("kaskdownload") ? map("url", url) : url;
        } else if (op.equals("kaskupload")) {
            String uptoken = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uptoken, new String[]{params.get("filepath"), params.get("filemd5")});
            return map("uptoken", uptoken, "upmethod", blob(params.get("filemd5")).isFile() ? "HIT" : upmethod);
        } else if (op.equals("kexchangeupload")) {
            upload(params.get("uptoken"));
            return map("uptoken", params.get("uptoken"), "upmethod", upmethod, "partnumber", Long.parseLong(params.get("partnumber")),
                    "httpurl", base + "/upload/" + params.get("uptoken") + "/" + params.get("partnumber"));
        } else if (op.equals("kqueryuploaded")) {
            List<Object> parts = new ArrayList<Object>();
            for (File part : parts(params.get("uptoken"))) {
                parts.add(map("uptoken", params.get("uptoken"), "partnumber", Long.parseLong(part.getName()),
                        "partmd5", md5(part), "partsize", part.length()));
            }
            return parts;
        } else if (op.equals("ksubmitupload")) {
            submit(params.get("filepath"), params.get("uptoken"), userid);
            return null;
        }
        throw new Refusal(400, "不支持的操作: " + op);
    }

    private static void checkSpace(String userid, String path) throws Refusal {
        if (!path.equals("@" + userid) && !path.startsWith("@" + userid + "/")) {
            throw new Refusal(403, "无权访问: " + path);
        }
    }

    private List<Object> listdir(Map<String, String> params) throws Refusal {
        String dir = params.get("dirpath");
        if (!exists(dir) || Boolean.TRUE.equals(nodes.get(dir).get("isfile"))) {
            throw new Refusal(404, "目录不存在: " + dir);
        }
        int depth = Math.max(1, params.containsKey("depth") ? Integer.parseInt(params.get("depth")) : 1);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String path : tree(dir)) {
            Map<String, Object> node = new HashMap<String, Object>(nodes.get(path));
            boolean isfile = Boolean.TRUE.equals(node.get("isfile"));
            int level = path.substring(dir.length()).split("/").length - 1;
            if (level < 1 || level > depth || !"true".equals(params.get(isfile ? "hasfile" : "hasdir"))) {
                continue;
            }
            if (!"true".equals(params.get("hasmeta"))) {
                node.remove("meta");
            }
            list.add(node);
        }
        if (params.containsKey("sorttype")) {
            Comparator<Map<String, Object>> order;
            if ("size".equals(params.get("sorttype"))) {
                order = Comparator.comparingLong(node -> node.containsKey("versions") ? (Long) ((List<Map<String, Object>>) node.get("versions")).get(0).get("datasize") : 0L);
            } else if ("time".equals(params.get("sorttype"))) {
                order = Comparator.comparingLong(node -> (Long) node.get("ctime"));
            } else {
                order = Comparator.comparing(node -> String.valueOf(node.get("path")).substring(String.valueOf(node.get("path")).lastIndexOf('/') + 1));
            }
            list.sort("true".equals(params.get("isdesc")) ? order.reversed() : order);
        }
        return new ArrayList<Object>(list);
    }

    private Map<String, Object> mkdirs(String path, String userid) throws Refusal {
        if (exists(path)) {
            if (Boolean.TRUE.equals(nodes.get(path).get("isfile"))) {
                throw new Refusal(409, "同名文件已存在: " + path);
            }
            return nodes.get(path);
        }
        mkdirs(path.substring(0, path.lastIndexOf('/')), userid);
        return newNode(path, false, userid);
    }

    private Map<String, Object> move(String src, String dest, String userid) throws Exception {
        if (!exists(src) || !src.contains("/")) {
            throw new Refusal(404, "路径不存在: " + src);
        }
        if (exists(dest) || dest.startsWith(src + "/")) {
            throw new Refusal(409, "目标已存在或在源目录内: " + dest);
        }
        mkdirs(dest.substring(0, dest.lastIndexOf('/')), userid);
        for (String path : tree(src)) {
            Map<String, Object> node = nodes.remove(path);
            node.put("path", dest + path.substring(src.length()));
            nodes.put(dest + path.substring(src.length()), node);
        }
        save();
        return nodes.get(dest);
    }

    /** The version of a file with that datahash, or its newest when datahash is empty. */
    private Map<String, Object> version(String filepath, String datahash) throws Refusal {
        if (exists(filepath) && Boolean.TRUE.equals(nodes.get(filepath).get("isfile"))) {
            for (Map<String, Object> version : (List<Map<String, Object>>) nodes.get(filepath).get("versions")) {
                if (datahash == null || datahash.isEmpty() || datahash.equalsIgnoreCase((String) version.get("datahash"))) {
                    return version;
                }
            }
        }
        throw new Refusal(404, "文件不存在: " + filepath);
    }

    private void submit(String filepath, String uptoken, String userid) throws Exception {
        String filemd5 = upload(uptoken)[1];
        File blob = blob(filemd5);
        if (!blob.isFile()) {
            File joined = new File(root, "uploads/" + uptoken + ".joined");
            try (OutputStream out = new FileOutputStream(joined)) {
                for (File part : parts(uptoken)) {
                    Files.copy(part.toPath(), out);
                }
            }
            if (!md5(joined).equalsIgnoreCase(filemd5)) {
                joined.delete();
                throw new Refusal(400, "上传的内容与文件md5不符");
            }
            joined.renameTo(blob);
        }
        Map<String, Object> node = exists(filepath) ? nodes.get(filepath) : null;
        if (node == null) {
            mkdirs(filepath.substring(0, filepath.lastIndexOf('/')), userid);
            node = newNode(filepath, true, userid);
        }
        List<Map<String, Object>> versions = (List<Map<String, Object>>) node.get("versions");
        versions.add(0, map("version", (long) versions.size() + 1, "datahash", filemd5.toLowerCase(), "datasize", blob.length(),
                "vuser", userid, "vtime", System.currentTimeMillis(), "vmeta", new HashMap<String, Object>()));
        for (File part : parts(uptoken)) {
            part.delete();
        }
        new File(root, "uploads/" + uptoken).delete();
        uploads.remove(uptoken);
        save();
    }

    private String[] upload(String uptoken) throws Refusal {
        String[] upload = uptoken == null ? null : uploads.get(uptoken);
        if (upload == null) {
            throw new Refusal(404, "上传令牌无效: " + uptoken);
        }
        return upload;
    }

    private List<File> parts(String uptoken) throws Refusal {
        upload(uptoken);
        File[] files = new File(root, "uploads/" + uptoken).listFiles();
        List<File> parts = new ArrayList<File>();
        for (int i = 0; files != null && i < files.length; i++) {
            parts.add(files[i]);
        }
        parts.sort(Comparator.comparingLong(part -> Long.parseLong(part.getName())));
        return parts;
    }

    /** Stores one part, the PUT body or the "file" part of a multipart POST: /upload/<token>/<n>. */
    private Object uploadPart(HttpExchange ex, String[] path, byte[] body) throws Exception {
        upload(path[2]);
        if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, "\r\n\r\n".getBytes(), indexOf(body, "name=\"file\"".getBytes(), 0)) + 4;
            body = java.util.Arrays.copyOfRange(body, start, indexOf(body, boundary, start));
        }
        File dir = new File(root, "uploads/" + path[2]);
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(Long.parseLong(path[3]))).toPath(), body);
        return null;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        for (int i = Math.max(from, 0); i <= data.length - find.length; i++) {
            int j = 0;
            while (j < find.length && data[i + j] == find[j]) {
                j++;
            }
            if (j == find.length) {
                return i;
            }
        }
        return -1;
    }

    /** Sends stored content; "Range: bytes=N-" gets 206 with the bytes from N on. */
    private void download(HttpExchange ex, String md5) throws java.io.IOException {
        File blob = blob(md5);
        if (!md5.matches("[0-9a-fA-F]{32}") || !blob.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        long start = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (blob.length() - 1) + "/" + blob.length());
        }
        ex.sendResponseHeaders(start > 0 ? 206 : 200, blob.length() - start == 0 ? -1 : blob.length() - start);
        try (InputStream in = new FileInputStream(blob); OutputStream out = ex.getResponseBody()) {
            in.skip(start);
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        ex.close();
    }

    private boolean exists(String path) {
        return path != null && nodes.containsKey(path);
    }

    /** The node at path and everything below it. */
    private List<String> tree(String path) {
        return nodes.keySet().stream().filter(key -> key.equals(path) || key.startsWith(path + "/")).collect(Collectors.toList());
    }

    private Map<String, Object> newNode(String path, boolean isfile, String userid) {
        Map<String, Object> node = map("path", path, "isfile", isfile, "cnum", String.valueOf(++cnum),
                "ctime", System.currentTimeMillis(), "cuser", userid, "meta", new HashMap<String, Object>());
        if (isfile) {
            node.put("versions", new ArrayList<Map<String, Object>>());
        }
        nodes.put(path, node);
        return node;
    }

    private void save() throws Refusal {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(root, "nodes.ser")))) {
            out.writeLong(cnum);
            out.writeObject(nodes);
        } catch (java.io.IOException e) {
            throw new Refusal(500, "保存失败: " + e);
        }
    }

    private File blob(String md5) {
        return new File(root, "blobs/" + String.valueOf(md5).toLowerCase());
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static List<String> strings(String json) {
        List<String> list = new ArrayList<String>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
