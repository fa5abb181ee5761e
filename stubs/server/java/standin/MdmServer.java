/*
 * Runs an HTTPS server on loopback. handle takes the command from the path after PATH, gunzips the
 * body when Content-Type is application/gzip, and then records and dispatches the request while
 * holding the object's lock, which is also held whenever devices, queues and received are used. A
 * device exists only after EnrolPhaseTwo or MassEnrol stores it by agentAppInstallId. Sync,
 * CommandComplete, Inventory and GenerateAuthenticationToken all refuse ids not stored there. Each
 * Sync reply hands over at most one queued command for the device's email.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the MDM server that the app enrols with. The real server commands other machines
 * and is not part of this project; this one speaks the app's wire format (HTTPS POST of JSON to
 * /LorretecEndpointServer/MdmAndroid/&lt;Command&gt;/) on loopback and computes each reply from what
 * the app sends and from its data folder: server.json (settings, users and their pass codes, the
 * mass-enrol password, commands queued per user) and the bookmark icons it names.
 *
 * Every request it receives is appended to received.jsonl in its work folder, where its TLS key
 * and certificate are also made (with keytool) when it starts: server.p12, and truststore.p12 for
 * the JVM that runs the app (javax.net.ssl.trustStore). The certificate names 127.0.0.1 and
 * localhost.
 *
 * Usage: MdmServer PORT [DATA_DIR [WORK_DIR]], or MdmServer certificate WORK_DIR.
 */
public final class MdmServer
{
    public static final String STORE_PASSWORD = "changeit";
    private static final String PATH = "/LorretecEndpointServer/MdmAndroid/";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final File dataDir;
    private final File workDir;
    private final ObjectNode config;
    private final Map<String, ObjectNode> devices = new HashMap<>();
    private final Map<String, Deque<ObjectNode>> queues = new HashMap<>();
    private final List<ObjectNode> received = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCommandId = 1000;
    private HttpsServer server;

    public MdmServer(File dataDir, File workDir) throws IOException
    {
        this.dataDir = dataDir;
        this.workDir = workDir;
        this.config = (ObjectNode) JSON.readTree(new File(dataDir, "server.json"));
        JsonNode commands = config.path("commands");
        commands.fieldNames().forEachRemaining(email -> {
            for (JsonNode command : commands.get(email))
            {
                queue(email, (ObjectNode) command);
            }
        });
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length == 2 && args[0].equals("certificate"))
        {
            certificate(new File(args[1]));
            return;
        }
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File work = new File(args.length > 2 ? args[2] : "target/mdm-server");
        int port = new MdmServer(data, work).start(Integer.parseInt(args[0]));
        System.out.println("MDM stand-in listening on https://127.0.0.1:" + port + " (server name 127.0.0.1:" + port
                + "); requests are written to " + new File(work, "received.jsonl"));
    }

    /**
     * Makes the TLS key and certificate in the work folder unless they are there: server.p12 for
     * this server and truststore.p12 for the app's JVM.
     */
    public static File certificate(File workDir) throws IOException, InterruptedException
    {
        File keystore = new File(workDir, "server.p12");
        if (!keystore.exists())
        {
            workDir.mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            File cer = new File(workDir, "server.cer");
            File truststore = new File(workDir, "truststore.p12");
            run(keytool, "-genkeypair", "-alias", "mdm", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(keytool, "-exportcert", "-alias", "mdm", "-keystore", keystore.getPath(), "-storepass", STORE_PASSWORD,
                    "-rfc", "-file", cer.getPath());
            truststore.delete();
            run(keytool, "-importcert", "-noprompt", "-alias", "mdm", "-file", cer.getPath(), "-storetype", "PKCS12",
                    "-keystore", truststore.getPath(), "-storepass", STORE_PASSWORD);
        }
        return keystore;
    }

    private static void run(String... command) throws IOException, InterruptedException
    {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(process.getInputStream(), output);
        if (process.waitFor() != 0)
        {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public synchronized int start(int port) throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certificate(workDir)))
        {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    /** The settings and users, as loaded from server.json; changes apply to the next request. */
    public ObjectNode config()
    {
        return config;
    }

    /** Queues a command for the devices of a user; it gets a request id unless it has one. */
    public synchronized ObjectNode queue(String emailAddress, ObjectNode command)
    {
        if (!command.has("mdmCommandRequestId"))
        {
            command.put("mdmCommandRequestId", nextCommandId++);
        }
        queues.computeIfAbsent(emailAddress, key -> new ArrayDeque<>()).add(command);
        return command;
    }

    /** The bodies of the requests received for a command, oldest first. */
    public synchronized List<JsonNode> received(String command)
    {
        List<JsonNode> result = new ArrayList<>();
        for (ObjectNode record : received)
        {
            if (record.get("command").asText().equals(command))
            {
                result.add(record.get("body"));
            }
        }
        return result;
    }

    /** The enrolled devices by agentAppInstallId, with what they sent when they enrolled and since. */
    public synchronized Map<String, ObjectNode> devices()
    {
        return new HashMap<>(devices);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String command = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
            byte[] body = readAll(exchange.getRequestBody());
            if ("application/gzip".equals(exchange.getRequestHeaders().getFirst("Content-Type")))
            {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            if ("GetBookmarkIcon".equals(command))
            {
                icon(exchange, exchange.getRequestURI().getQuery());
                return;
            }
            JsonNode request = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            synchronized (this)
            {
                record(command, request);
                switch (command)
                {
                    case "EnrolPhaseOne":
                        reply(exchange, result(user(request) == null ? 5 : 3));
                        return;
                    case "EnrolPhaseTwo":
                    case "MassEnrol":
                        reply(exchange, enrol(command, request));
                        return;
                    case "Sync":
                        reply(exchange, sync(request));
                        return;
                    case "CommandComplete":
                    case "Inventory":
                        ObjectNode device = devices.get(request.path("agentAppInstallId").asText());
                        if (device == null)
                        {
                            send(exchange, 403, new byte[0], "text/plain");
                            return;
                        }
                        device.withArray(command).add(request);
                        reply(exchange, result(1));
                        return;
                    case "GenerateAuthenticationToken":
                        token(exchange, request);
                        return;
                    default:
                        send(exchange, 404, new byte[0], "text/plain");
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JsonNode user(JsonNode request)
    {
        JsonNode user = config.path("users").get(request.path("emailAddress").asText());
        return user == null || user.isNull() ? null : user;
    }

    private ObjectNode enrol(String command, JsonNode request)
    {
        if (!config.path("ready").asBoolean(true))
        {
            return result(8);
        }
        JsonNode user = user(request);
        String password = request.path("password").asText();
        boolean mass = command.equals("MassEnrol");
        if (!mass && user == null)
        {
            return result(5);
        }
        if (user != null && user.path("locked").asBoolean())
        {
            return result(9);
        }
        if (mass ? !password.equals(config.path("massEnrolPassword").asText()) : !password.equals(user.path("passCode").asText()))
        {
            return result(5);
        }
        if (!mass && user.path("passCodeExpired").asBoolean())
        {
            return result(7);
        }
        ObjectNode device = ((ObjectNode) request).deepCopy();
        device.remove("password");
        device.put("enrolledBy", command);
        devices.put(request.path("agentAppInstallId").asText(), device);
        ObjectNode reply = result(1);
        reply.put("enableCertificatePinning", config.path("enableCertificatePinning").asBoolean());
        reply.put("syncDeviceLocation", config.path("syncDeviceLocation").asBoolean());
        reply.put("userDisplayName", user == null ? request.path("emailAddress").asText() : user.path("displayName").asText());
        return reply;
    }

    private ObjectNode sync(JsonNode request)
    {
        ObjectNode device = devices.get(request.path("agentAppInstallId").asText());
        if (device == null)
        {
            return result(5);
        }
        device.put("mdmPushToken", request.path("mdmPushToken").asText());
        device.put("complianceStatus", request.path("complianceStatus").asInt());
        ObjectNode reply = result(1);
        reply.put("enableCertificatePinning", config.path("enableCertificatePinning").asBoolean());
        reply.put("nextSyncTime", config.path("nextSyncTime").asInt());
        reply.put("refreshPushToken", request.path("mdmPushToken").asText().isEmpty());
        reply.put("syncDeviceLocation", config.path("syncDeviceLocation").asBoolean());
        Deque<ObjectNode> queue = queues.get(device.path("emailAddress").asText());
        if (queue != null && !queue.isEmpty())
        {
            reply.set("command", queue.poll());
        }
        return reply;
    }

    private void token(HttpExchange exchange, JsonNode request) throws IOException
    {
        ObjectNode device = devices.get(request.path("agentAppInstallId").asText());
        if (device == null)
        {
            send(exchange, 403, new byte[0], "text/plain");
            return;
        }
        if (!device.has("authenticationToken"))
        {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder("token-");
            for (byte b : bytes)
            {
                token.append(String.format("%02x", b));
            }
            device.put("authenticationToken", token.toString());
        }
        send(exchange, 200, device.get("authenticationToken").asText().getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private void icon(HttpExchange exchange, String query) throws IOException
    {
        String id = query == null ? "" : query.replaceFirst("^.*\\bid=([^&]*).*$", "$1");
        JsonNode file = config.path("icons").get(id);
        synchronized (this)
        {
            ObjectNode record = JSON.createObjectNode().put("id", id);
            record("GetBookmarkIcon", record);
        }
        if (file == null || !new File(dataDir, file.asText()).isFile())
        {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(new File(dataDir, file.asText()).toPath()), "image/png");
    }

    private static ObjectNode result(int responseCode)
    {
        return JSON.createObjectNode().put("responseCode", responseCode);
    }

    private void record(String command, JsonNode body) throws IOException
    {
        ObjectNode record = JSON.createObjectNode().put("command", command).put("time", System.currentTimeMillis());
        record.set("body", body);
        received.add(record);
        workDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(workDir, "received.jsonl"), true))
        {
            out.write((JSON.writeValueAsString(record) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, JsonNode reply) throws IOException
    {
        send(exchange, 200, JSON.writeValueAsBytes(reply), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
        {
            out.write(buffer, 0, n);
        }
    }
}
