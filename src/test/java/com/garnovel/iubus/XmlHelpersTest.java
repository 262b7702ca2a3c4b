/*
 * Checks the app's HTTP and XML helpers against two servers. Posts go to the api server, whose
 * requests are logged. A local JDK HttpServer answers any path of the form /status/<code> with
 * that code and the same small XML body. Status codes thus drive HttpHelper's error mapping, while
 * DOMHelper is fed hand-written XML. Static URL fields on HttpActions are set to point its calls
 * at the local server.
 */
package com.garnovel.iubus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garnovel.iubus.httpActions.DOMHelper;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.httpActions.HttpException;
import com.garnovel.iubus.httpActions.HttpHelper;
import com.garnovel.iubus.httpActions.XmlException;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/** HttpHelper, DOMHelper and HttpActions.testeXML2 through their public calls. */
public class XmlHelpersTest extends AppTestBase {
    private static final String BODY = "<otp><response><plan>ok</plan></response></otp>";
    private static HttpServer statusServer;

    @BeforeClass
    public static void startStatusServer() throws Exception {
        // Port 0 lets the system pick a free port; statusUrl reads it back.
        statusServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        statusServer.createContext("/", exchange -> {
            // A path such as /status/503 splits into an empty string, status and 503, so path[2]
            // is the code to answer with.
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = BODY.getBytes(UTF_8);
            // The body goes with every status, so a failure can only come from the code itself.
            exchange.sendResponseHeaders(Integer.parseInt(path[2]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        statusServer.start();
    }

    @AfterClass
    public static void stopStatusServer() {
        statusServer.stop(0);
    }

    private static String statusUrl(int status) {
        return "http://127.0.0.1:" + statusServer.getAddress().getPort() + "/status/" + status;
    }

    private static Document document(String xml) throws XmlException {
        return DOMHelper.getDocument(new ByteArrayInputStream(xml.getBytes(UTF_8)));
    }

    private static String postError(String xml) {
        return assertThrows(XmlException.class, () -> DOMHelper.retornaRespostaDoPost(document(xml))).getMessage();
    }

    @Test
    public void httpHelperPostsAndGetsDocumentsAndMapsErrorStatuses() throws Exception {
        // Login comes first; the share-location post is then checked against the log with its
        // exact form body.
        HttpActions.login(deviceId, "");
        Document reply = HttpHelper.performHttpPostToDocument(api.baseUrl() + HttpActions.URL_SHARE_LOCATION,
                List.of(new BasicNameValuePair("imei_celular", deviceId), new BasicNameValuePair("value", "false")));
        assertTrue(DOMHelper.retornaRespostaDoPost(reply));
        assertEquals(1, received("POST iubus-core-api/user/sharelocation imei_celular=" + deviceId + "&value=false"));

        assertEquals("ok", HttpHelper.performHttpGetToDocument(statusUrl(200)).getElementsByTagName("plan").item(0).getTextContent());
        // A GET after finalizeHttpClient must still succeed.
        HttpHelper.finalizeHttpClient();
        assertEquals("ok", HttpHelper.performHttpGetToDocument(statusUrl(200)).getElementsByTagName("plan").item(0).getTextContent());
        // 503 has no message of its own and maps to the default one.
        Map<Integer, String> messages = Map.of(401, HttpException.MSG_STATUS_401_ERROR, 404, HttpException.MSG_STATUS_404_ERROR,
                422, HttpException.MSG_STATUS_422_ERROR, 500, HttpException.MSG_STATUS_500_ERROR, 503, HttpException.MSG_STATUS_DEFAULT_ERROR);
        for (Map.Entry<Integer, String> status : messages.entrySet()) {
            assertEquals(status.getValue(), assertThrows(HttpException.class,
                    () -> HttpHelper.performHttpGetToDocument(statusUrl(status.getKey()))).getMessage());
        }

        // With the environment URL on a 500 path, login fails with Apache's HttpResponseException
        // carrying the code, not with HttpException.
        HttpActions.URL_ENVIROMENT = statusUrl(500) + "/";
        assertEquals(500, assertThrows(HttpResponseException.class, () -> HttpActions.login(deviceId, "")).getStatusCode());
    }

    @Test
    public void domHelperParsesAndReadsLoginAndPostReplies() throws Exception {
        byte[] xml = "<resultado><sucesso>false</sucesso></resultado>".getBytes(UTF_8);
        // The three-byte UTF-8 byte order mark ahead of the XML must not stop getDocument. A
        // sucesso of false then gives false, not an exception.
        byte[] withBom = new byte[xml.length + 3];
        withBom[0] = (byte) 0xEF;
        withBom[1] = (byte) 0xBB;
        withBom[2] = (byte) 0xBF;
        System.arraycopy(xml, 0, withBom, 3, xml.length);
        assertFalse(DOMHelper.retornaRespostaDoPost(DOMHelper.getDocument(new ByteArrayInputStream(withBom))));
        // Badly nested tags give an XmlException with the parse error message.
        assertEquals(XmlException.MSG_XML_PARSE_ERROR, assertThrows(XmlException.class, () -> document("<a><b></a>")).getMessage());

        // Login counts as accepted when identificacao is present, or when autenticado says TRUE;
        // any other autenticado text gives false.
        assertTrue(DOMHelper.retornaRespostaLogin(document("<login><identificacao>7</identificacao></login>")));
        assertTrue(DOMHelper.retornaRespostaLogin(document("<login><autenticado>TRUE</autenticado></login>")));
        assertFalse(DOMHelper.retornaRespostaLogin(document("<login><autenticado>no</autenticado></login>")));

        // A post reply must have root resultado with a sucesso tag. Any other root, here resposta,
        // or a missing sucesso is a missing-tag error. An erros reply throws with the erro text as
        // its message. TRUE in capitals is an invalid message, unlike in the login reply.
        assertTrue(postError("<resposta><sucesso>true</sucesso></resposta>").startsWith(XmlException.MSG_FORMAT_TAG_MISSED_ERROR));
        assertEquals("Falhou", postError("<erros><erro>Falhou</erro></erros>"));
        assertTrue(postError("<resultado><sucesso>TRUE</sucesso></resultado>").startsWith(XmlException.MSG_FORMAT_INVALID_MSG_ERROR));
        assertTrue(postError("<resultado><outro>true</outro></resultado>").startsWith(XmlException.MSG_FORMAT_TAG_MISSED_ERROR));
    }

    @Test
    public void testeXML2PrintsThePlannerReply() {
        HttpActions.URL_OPEN_TRIP_PLANNER = statusUrl(200);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped to catch what testeXML2 prints and put back in finally, so later
        // tests print to the console again.
        System.setOut(new PrintStream(printed, true));
        try {
            HttpActions.testeXML2();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(UTF_8).contains(BODY));
    }
}
