/*
 * Sends one mail per call to lgSendEmail. A worker thread reads the login from SharedPreferences
 * and the server and addresses through lxIpc.getSetting. It builds a multipart message whose first
 * part is the text and whose other parts are the files that exist, then hands it to javax.mail
 * Transport. The result goes back through Callback as true or false, and no exception leaves the
 * worker thread.
 */
package com.lgUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ixviVan.lxIpc;
import com.wellebex.mykj.R;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mails the crash logs over SMTP on a worker thread: the text as body, each log file attached.
 * Server, port, sender, recipient (and an optional login) are settings: the SharedPreferences
 * file "lxIpc" keys smtp_host, smtp_port, smtp_from, smtp_to, smtp_user, smtp_pwd, else the
 * string resources of the same names (no login by default).
 */
public class lgEmail {
    private static final String TAG = "lgEmail";
    private static final String ePrefName = "lxIpc";
    /**
     * The same value is used for the connect, read and write timeouts, so a server that does not
     * answer fails the send after about 10 s per stage instead of holding the worker thread;
     * javax.mail reads these properties as strings.
     */
    private static final String eTimeoutMs = "10000";

    public interface Callback {
        void onSendEailCbk(boolean success);
    }

    /** Sends body with the files at paths attached; cb gets the result once, on the worker thread. */
    public void lgSendEmail(Context ctx, final String body, final List<String> paths, final Callback cb) {
        final Context c = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = send(c, body, paths);
                if (cb != null) cb.onSendEailCbk(ok);
            }
        }).start();
    }

    private static boolean send(Context c, String body, List<String> paths) {
        SharedPreferences sp = c.getSharedPreferences(ePrefName, Context.MODE_PRIVATE);
        final String user = sp.getString("smtp_user", "");
        final String pwd = sp.getString("smtp_pwd", "");
        Properties props = new Properties();
        props.put("mail.smtp.host", lxIpc.getSetting("smtp_host", R.string.smtp_host));
        props.put("mail.smtp.port", lxIpc.getSetting("smtp_port", R.string.smtp_port));
        // Authentication is requested only when smtp_user is set, so with an empty user the
        // Authenticator below is not asked for a password.
        props.put("mail.smtp.auth", String.valueOf(!TextUtils.isEmpty(user)));
        props.put("mail.smtp.connectiontimeout", eTimeoutMs);
        props.put("mail.smtp.timeout", eTimeoutMs);
        props.put("mail.smtp.writetimeout", eTimeoutMs);
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pwd);
            }
        });
        try {
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(lxIpc.getSetting("smtp_from", R.string.smtp_from)));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(lxIpc.getSetting("smtp_to", R.string.smtp_to)));
            msg.setSubject(c.getString(R.string.app_name) + " crash logs (" + c.getPackageName() + ")", "UTF-8");
            msg.setSentDate(new Date());
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            mp.addBodyPart(text);
            if (paths != null) {
                for (String p : paths) {
                    // Paths that are missing or that name a folder are skipped without error, so
                    // the mail still goes out with whatever files exist; a null or empty list
                    // gives a text-only mail.
                    if (!new File(p).isFile()) continue;
                    MimeBodyPart att = new MimeBodyPart();
                    att.attachFile(p);
                    mp.addBodyPart(att);
                }
            }
            msg.setContent(mp);
            Transport.send(msg);
            // The text is always the first part, so getCount()-1 is the number of attachments; for
            // example, 3 parts mean 2 files.
            Log.d(TAG, "lgSendEmail: sent, " + (mp.getCount() - 1) + " attachment(s)");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "lgSendEmail: " + e);
            return false;
        }
    }
}
