/*
 * Stand-in for the mail server that receives the crash logs (com.lgUtil.lgEmail, SMTP settings
 * smtp_host/smtp_port). A minimal SMTP server on 127.0.0.1: EHLO/HELO, AUTH PLAIN/LOGIN (any login is
 * accepted), MAIL, RCPT, DATA, RSET, NOOP, QUIT. It keeps the raw text of every received message
 * (headers and body as sent, dot-stuffing removed) in memory; nothing is relayed or written.
 * Run: javac -d /tmp/stub-out stubs/server/lxstub/*.java && java -cp /tmp/stub-out lxstub.SmtpStub 0
 */
package lxstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SmtpStub {
    private static final String TAG = "SmtpStub";

    private final ServerSocket server;
    private final List<String> messages = new ArrayList<>();

    private SmtpStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, TAG);
        t.setDaemon(true);
        t.start();
    }

    public static SmtpStub start(int port) throws IOException {
        return new SmtpStub(port);
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
    }

    /** Raw text of the messages received so far, oldest first. */
    public synchronized List<String> messages() { return new ArrayList<>(messages); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), TAG + "-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;   // closed by stop()
            }
        }
    }

    private void session(Socket s) {
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = sock.getOutputStream();
            reply(out, "220 localhost SMTP stand-in ready");
            boolean from = false, rcpt = false;
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                switch (cmd) {
                    case "EHLO": reply(out, "250-localhost\r\n250 AUTH PLAIN LOGIN"); break;
                    case "HELO": reply(out, "250 localhost"); break;
                    case "AUTH": {
                        String[] a = line.split(" ");
                        if (a.length > 1 && a[1].equalsIgnoreCase("LOGIN")) {
                            if (a.length < 3) { reply(out, "334 VXNlcm5hbWU6"); in.readLine(); }   // "Username:"
                            reply(out, "334 UGFzc3dvcmQ6");                                         // "Password:"
                            in.readLine();
                        } else if (a.length < 3) {   // PLAIN without an initial response
                            reply(out, "334 ");
                            in.readLine();
                        }
                        reply(out, "235 Authentication successful");
                        break;
                    }
                    // Addresses in MAIL and RCPT are never read, so any sender and any number of
                    // recipients get 250 here, where a real SMTP server checks them and can refuse
                    // one with a 5xx reply.
                    case "MAIL": from = true; rcpt = false; reply(out, "250 OK"); break;
                    case "RCPT":
                        if (from) { rcpt = true; reply(out, "250 OK"); } else reply(out, "503 MAIL first");
                        break;
                    case "DATA": {
                        if (!rcpt) { reply(out, "503 RCPT first"); break; }
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder sb = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) {
                            sb.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                        }
                        // The message is kept exactly as sent, without the Received trace header a
                        // real SMTP server adds on receipt, and without the envelope sender or
                        // recipients.
                        synchronized (this) { messages.add(sb.toString()); }
                        from = rcpt = false;
                        reply(out, "250 OK queued");
                        break;
                    }
                    case "RSET": from = rcpt = false; reply(out, "250 OK"); break;
                    case "NOOP": reply(out, "250 OK"); break;
                    case "QUIT": reply(out, "221 Bye"); return;
                    default: reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
