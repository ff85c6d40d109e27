/*
 * Sends one http request described by a RestRequest and returns its body and status code.
 * openConnection builds the url from base, path and query string, sets 15-second timeouts, headers
 * and method, writes any json body, then connects; execute reads the whole response from the input
 * or error stream and disconnects. Failures are logged and produce a Response holding a null body
 * and status code zero instead of an exception.
 */
package ad.engine;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Simple SDK http client
 */
public class RestClient {

    public final Response execute(final RestRequest request) {

        Response response = new Response();

        // A null request gives a Response with null body and status 0.
        if (null == request) return response;

        HttpURLConnection connection = null;
        try {
            // Log request body
            if (!TextUtils.isEmpty(request.jsonBody)) {
                SdkLog.debug("RestClient", request.requestType + " ---> " + request.jsonBody);
            }
            connection = openConnection(request);
            // getResponseCode sends the request if it has not been sent and blocks until the
            // status line arrives.
            final int responseCode = connection.getResponseCode();

            // Preparing stream for response
            InputStream responseInputStream;
            // Codes from 400 upward are read from the error stream, which is null for any other
            // code. Callers still decide which codes count as errors.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                responseInputStream = connection.getErrorStream();
                SdkLog.error("RestClient", request.requestType + " error  code: " + responseCode);
            } else {
                responseInputStream = connection.getInputStream();
                SdkLog.debug("RestClient", request.requestType + " code: " + responseCode);
            }

            // Read the response
            final BufferedReader reader = new BufferedReader(new InputStreamReader(responseInputStream));
            final StringBuffer stringBuffer = new StringBuffer();
            String inputLine;
            try {
                // readLine drops line terminators, so "a\nb" is stored as "ab".
                while ((inputLine = reader.readLine()) != null) {
                    stringBuffer.append(inputLine);
                }
            } finally {
                // Closing in finally releases both streams even if reading fails partway.
                reader.close();
                responseInputStream.close();
            }

            // Log response body
            final String responseText = stringBuffer.toString();

            if (!TextUtils.isEmpty(responseText)) {
                SdkLog.debug("RestClient", request.requestType + " <--- " + responseText);
            }

            // build response
            response.body = responseText;
            // Body and status are only set after a complete read, so any earlier failure leaves
            // both at their defaults.
            response.statusCode = responseCode;

        } catch (Throwable e) {
            SdkLog.error("RestClient", request.requestType + " Connection exception: ", e);
        } finally {
            if (connection != null) {
                // Runs for every connection openConnection returned; a failure inside
                // openConnection leaves connection null here.
                connection.disconnect();
            }
        }

        return response;
    }

    public HttpURLConnection openConnection(final RestRequest request) throws Exception {

        // Building Url
        final String fullUrl = request.baseUrl + request.url + request.buildQueryString();
        SdkLog.debug("RestClient", request.requestType + " " + request.method + " " + fullUrl);
        final URL url = new URL(fullUrl);

        final HttpURLConnection connection;
        // Both branches cast the same openConnection result; an https url yields an
        // HttpsURLConnection.
        if ("https".equals(url.getProtocol())) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        // 15000 ms is 15 seconds, used for both the connect and the read timeout.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);

        // Setting up headers
        if (null != request.requestHeaders) {
            for (final String key : request.requestHeaders.keySet()) {
                final String value = request.requestHeaders.get(key);
                connection.setRequestProperty(key, value);
                SdkLog.debug(request.requestType, key + " : " + value);
            }
        }

        // HTTP request method
        if (!TextUtils.isEmpty(request.method)) {
            // With no method set, the connection keeps its default of GET.
            connection.setRequestMethod(request.method);
        }

        connection.setDoInput(true);

        if (!TextUtils.isEmpty(request.method) && !request.method.equalsIgnoreCase("GET")) {
            connection.setDoOutput(true);
        }


        // Write JSON payload
        if (!TextUtils.isEmpty(request.jsonBody)) {
            // Getting the output stream starts the request, so headers and method have to be set
            // before this point.
            final OutputStream outputStream = connection.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            try {
                writer.write(request.jsonBody);
                writer.flush();
            } catch (IOException e) {
                // The connection is disconnected before rethrowing because execute never receives
                // it to clean up.
                connection.disconnect();
                throw e;
            } finally {
                writer.close();
                outputStream.close();
            }
        }

        // Connect
        connection.connect();

        return connection;
    }

    public HttpURLConnection createConnection(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Two minutes is 120000 ms for reads, with a 15-second connect timeout; the caller sets
        // everything else and connects.
        connection.setReadTimeout((int) TimeUnit.MINUTES.toMillis(2));
        connection.setConnectTimeout(15000);
        return connection;
    }

    // Response dto
    public static class Response {

        /**
         * Stays null, and statusCode stays 0, when the request fails before a full read.
         */
        public String body;
        public int statusCode;
    }

}
