package com.alterel.service;

import android.content.Context;
import android.util.Log;

import com.alterel.base.util.concurrent.BackgroundThread;
import com.alterel.feedback.FeedBackDataBean;
import com.alterel.feedback.FeedbackResultEvent;
import com.alterel.hpsharelib.base.activity.EventBasedActivity;
import com.yh.android.clean.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends feedback to the feedback server (its address is the string feedback_server_url) as an
 * HTTP multipart POST on the background thread, then posts a FeedbackResultEvent with the
 * server's answer, or an empty one when the send fails.
 */
public class LocalService {

    private static final String TAG = "LocalService";
    /** Below the form's own 39 s wait, so a silent server ends as a failed send. */
    private static final int TIMEOUT_MS = 30000;

    public static void sendFeedback(Context context, String content, String contact,
            String[] pictures, String kind, FeedBackDataBean bean) {
        send(context, content, contact, pictures, kind, bean);
    }

    public static void sendSimpleFeedback(Context context, String content, String contact,
            String[] pictures, String kind, FeedBackDataBean bean) {
        send(context, content, contact, pictures, kind, bean);
    }

    public static void sendGameFeedback(Context context, String content, String contact,
            String[] pictures, String kind, FeedBackDataBean bean) {
        send(context, content, contact, pictures, kind, bean);
    }

    public static void sendCategoryFeedback(Context context, String content, String contact,
            String[] pictures, String kind, FeedBackDataBean bean) {
        send(context, content, contact, pictures, kind, bean);
    }

    /** An app's feedback: no pictures and no reason. */
    public static void sendAppFeedback(Context context, String content, String contact, String kind) {
        send(context, content, contact, null, kind, null);
    }

    private static void send(Context context, final String content, final String contact,
            final String[] pictures, final String kind, final FeedBackDataBean bean) {
        final String url = context.getString(R.string.feedback_server_url);
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                String result = post(url, content, contact, pictures, kind, bean);
                EventBasedActivity.postEvent(new FeedbackResultEvent(result));
            }
        });
    }

    /**
     * Fields: content, contact, kind, mis_file_reason and mis_file_type (each only when not
     * null), then picture0..picture2 for the slots whose file is given and can be read. Returns
     * the answer's body, or "" when the send fails or the server does not answer 200.
     */
    private static String post(String url, String content, String contact, String[] pictures,
            String kind, FeedBackDataBean bean) {
        String boundary = "feedback" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            writePart(out, boundary, "content", null, text(content));
            writePart(out, boundary, "contact", null, text(contact));
            writePart(out, boundary, "kind", null, text(kind));
            if (bean != null) {
                writePart(out, boundary, "mis_file_reason", null, text(bean.misFileReason));
                writePart(out, boundary, "mis_file_type", null, text(bean.misFileType));
            }
            for (int i = 0; pictures != null && i < pictures.length; ++i) {
                File file = pictures[i] == null ? null : new File(pictures[i]);
                if (file != null && file.canRead()) {
                    writePart(out, boundary, "picture" + i, file.getName(), readAll(new FileInputStream(file)));
                }
            }
            out.write(text("--" + boundary + "--\r\n"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "feedback not sent", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] text(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /** Writes one part; a null value writes nothing. A file name makes it a file part. */
    private static void writePart(OutputStream out, String boundary, String name, String fileName,
            byte[] value) throws IOException {
        if (value == null) {
            return;
        }
        String header = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg")
                + "\r\n\r\n";
        out.write(text(header));
        out.write(value);
        out.write(text("\r\n"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
