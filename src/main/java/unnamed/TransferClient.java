/*
 * Builds a multipart/form-data POST by hand on one HttpURLConnection. The constructor opens the
 * connection and its output stream, addFormField and addFile write parts, and getResponse writes
 * the closing boundary and reads the reply. getResponse must come last because it closes the
 * writer, and one instance serves one request. Text goes through writer while file bytes go
 * straight to outputStream, so the writer is flushed before and after each file to keep the bytes
 * in order.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one multipart/form-data POST: text fields and files, then reads the reply.
 */
public class TransferClient {

    /**
     * Multipart headers and boundaries need CRLF line ends.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public TransferClient(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        // The boundary separates the parts and must not appear inside any of them.
        boundary = "----TransferClient" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property must be set before this
        // line.
        outputStream = connection.getOutputStream();
        // Auto-flush only covers println and format, not append, hence the explicit flushes below.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a text field.
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The value is encoded with the given charset, as the part's header states.
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a file part with the file's name and content type.
     */
    public void addFile(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushed so the part headers reach the stream before the raw file bytes.
        writer.flush();

        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Written straight to the stream so the file bytes are not re-encoded by the
                // writer's charset.
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // The CRLF ends the file part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and returns the reply's lines. A status other than 200 is an IOException.
     */
    public List<String> getResponse() throws IOException {
        // The final boundary carries a trailing "--", which marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream, which completes the body before the
        // reply is read.
        writer.close();

        // Asking for the status sends the request and waits for the reply.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> response = new ArrayList<String>();
        // The reply is decoded with the same charset, and the lines are collected without their
        // line ends.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return response;
    }
}
