// Stand-in for the tracking servers (not reachable here): a TCP listener for the primary server's
// rtt006 frames and one for the second server (Wialon IPS 1.1/2.0, MT60, TK102, GL200 lines).
// It keeps what it got and answers from it; a run may set the answers of the next frames/packets.
// Start: java -cp target/classes standin.TrackingServerStandIn <primary port> [<second port>]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TrackingServerStandIn {

    private final List<String> records = new ArrayList<>();
    private final List<String> imeis = new ArrayList<>();
    private final List<Integer> frames = new ArrayList<>();
    private final LinkedList<String> primaryReplies = new LinkedList<>();
    private final List<String> secondLines = new ArrayList<>();
    private final LinkedList<String> secondReplies = new LinkedList<>();
    private final List<ServerSocket> sockets = new ArrayList<>();
    private String wialonPassword = null;

    /** Primary listener on 127.0.0.1 (port 0 = any free port); returns the port. */
    public int startPrimary(int port) throws IOException {
        return listen(port, true);
    }

    /** Second-server listener on 127.0.0.1; returns the port. */
    public int startSecond(int port) throws IOException {
        return listen(port, false);
    }

    public void stop() {
        for (ServerSocket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Records of the accepted rtt006 frames, in arrival order. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    /** IMEI of each accepted rtt006 frame. */
    public synchronized List<String> imeis() {
        return new ArrayList<>(imeis);
    }

    /** Number of records of each accepted rtt006 frame. */
    public synchronized List<Integer> frames() {
        return new ArrayList<>(frames);
    }

    /** Every message the second listener got (line end / ";!" removed). */
    public synchronized List<String> secondLines() {
        return new ArrayList<>(secondLines);
    }

    /** Answer code for the next rtt006 frame ("0".."4"); a refused frame ("2") is not kept. */
    public synchronized void replyNext(String code) {
        primaryReplies.add(code);
    }

    /** Answer for the next second-server message that is answered (e.g. "#AD#0", "DATA REJECT"). */
    public synchronized void secondReplyNext(String answer) {
        secondReplies.add(answer);
    }

    /** Wialon password the login must carry (null = any). */
    public synchronized void setWialonPassword(String password) {
        wialonPassword = password;
    }

    private int listen(int port, boolean primary) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        sockets.add(server);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread c = new Thread(() -> serve(client, primary));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private void serve(Socket client, boolean primary) {
        try (Socket s = client) {
            if (primary) servePrimary(new DataInputStream(s.getInputStream()), s.getOutputStream());
            else serveSecond(s.getInputStream(), s.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    // <7-digit byte length>rtt006;<imei>;<record>;<record>... answered "<code>\r\n"
    private void servePrimary(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] head = new byte[7];
            try {
                in.readFully(head);
            } catch (IOException e) {
                return;
            }
            String len = new String(head, StandardCharsets.US_ASCII);
            if (!len.matches("\\d{7}")) {
                out.write("2\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            byte[] body = new byte[Integer.parseInt(len)];
            in.readFully(body);
            String[] parts = new String(body, StandardCharsets.UTF_8).split(";");
            boolean valid = parts.length >= 3 && parts[0].equals("rtt006") && !parts[1].isEmpty();
            String code;
            synchronized (this) {
                code = !valid ? "2" : primaryReplies.isEmpty() ? "0" : primaryReplies.poll();
                if (!code.equals("2")) {
                    frames.add(parts.length - 2);
                    for (int i = 2; i < parts.length; i++) {
                        records.add(parts[i]);
                        imeis.add(parts[1]);
                    }
                }
            }
            out.write((code + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    private void serveSecond(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        boolean[] loggedIn = {false};
        int b;
        while ((b = in.read()) != -1) {
            buf.write(b);
            String text = buf.toString("UTF-8");
            String msg = null;
            if (text.endsWith("\r\n")) msg = text.substring(0, text.length() - 2);
            else if (text.startsWith("$") && text.endsWith(";!")) msg = text.substring(0, text.length() - 2);
            if (msg == null) continue;
            buf.reset();
            String answer = answerSecond(msg, loggedIn);
            if (answer != null) {
                out.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    /** The answer the protocol of msg gives, or null for protocols the device never waits on. */
    private synchronized String answerSecond(String msg, boolean[] loggedIn) {
        secondLines.add(msg);
        String answer;
        if (msg.startsWith("#L#")) {
            answer = "#AL#" + wialonLogin(msg.substring(3));
            loggedIn[0] = answer.equals("#AL#1");
        } else if (msg.startsWith("#D#")) {
            answer = "#AD#" + (loggedIn[0] ? wialonData(msg.substring(3)) : "-1");
        } else if (msg.startsWith("#B#")) {
            answer = "#AB#" + (loggedIn[0] ? wialonBox(msg.substring(3)) : 0);
        } else if (msg.startsWith("$MGV002,")) {
            answer = msg.split(",", -1).length > 30 ? "DATA ACCEPT" : "DATA ERROR";
        } else {
            return null; // TK102 (",GPRMC,") and GL200 ("+RESP:GTFRI") are not answered
        }
        return secondReplies.isEmpty() ? answer : secondReplies.poll();
    }

    // 1.1: imei;password   2.0: 2.0;imei;password;crc  -> 1 ok, 01 password error, 10 crc error
    private String wialonLogin(String body) {
        String[] f = body.split(";", -1);
        boolean v2 = f[0].equals("2.0");
        if (v2 && (f.length != 4 || !crcOk(body))) return "10";
        if (!v2 && f.length != 2) return "0";
        String pass = v2 ? f[2] : f[1];
        return wialonPassword == null || wialonPassword.equals(pass) ? "1" : "01";
    }

    // 16 fields (+ crc for 2.0) -> 1 ok, -1 structure, 0 no time, 16 crc error
    private String wialonData(String body) {
        String[] f = body.split(";", -1);
        if (f.length == 17) {
            if (!crcOk(body)) return "16";
        } else if (f.length != 16) return "-1";
        return f[0].matches("\\d{6}") && f[1].matches("\\d{6}") ? "1" : "0";
    }

    // msg|msg (1.1) or msg|msg|crc (2.0) -> number of well-formed messages
    private int wialonBox(String body) {
        String[] m = body.split("\\|", -1);
        int n = m.length;
        if (m[n - 1].matches("[0-9A-F]{4}")) {
            if (!crcOk(body)) return 0;
            n--;
        }
        int count = 0;
        for (int i = 0; i < n; i++)
            if (m[i].split(";", -1).length == 16) count++;
        return count;
    }

    // crc16 (CRC-16/ARC, 4 hex digits) at the end, over the text before it
    private static boolean crcOk(String body) {
        if (body.length() < 4) return false;
        String text = body.substring(0, body.length() - 4);
        int crc = 0;
        for (byte x : text.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (x & 0xFF);
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return String.format("%04X", crc).equalsIgnoreCase(body.substring(body.length() - 4));
    }

    public static void main(String[] args) throws Exception {
        TrackingServerStandIn s = new TrackingServerStandIn();
        System.out.println("rtt006 on 127.0.0.1:" + s.startPrimary(Integer.parseInt(args[0])));
        if (args.length > 1) System.out.println("second server on 127.0.0.1:" + s.startSecond(Integer.parseInt(args[1])));
        int seen1 = 0, seen2 = 0;
        while (true) {
            Thread.sleep(500);
            List<String> got1 = s.records(), got2 = s.secondLines();
            for (; seen1 < got1.size(); seen1++) System.out.println("rtt006 record: " + got1.get(seen1));
            for (; seen2 < got2.size(); seen2++) System.out.println("second server: " + got2.get(seen2));
        }
    }
}
