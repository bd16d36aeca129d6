/*
 * Builds a single OkHttpClient, reached through getManager, that sends form posts, multipart
 * uploads and GETs and returns the body as a String or an InputStream. Every call goes through
 * execute, which rewrites the URL with serverUrl and turns a non-2xx status into an IOException.
 * Cookies from every response go into one shared list that is handed to every later request until
 * clearCookies empties it. The calls block the calling thread until the answer arrives.
 */
package com.sydefen.babyinpalm.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one HTTP client of the app. It keeps the session cookies. When the system property
 * "babyinpalm.server" is set (e.g. http://127.0.0.1:8080), every request goes to that server in
 * place of the scheme and host that the code names.
 */
public class OkHttp3Manager {
    private static OkHttp3Manager manager;
    /**
     * Guarded by its own monitor, because OkHttp calls the jar from whatever threads run requests.
     * Cookies are appended without replacing older ones of the same name, and every request gets
     * all of them, whatever its host.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client;

    private OkHttp3Manager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        synchronized (cookies) {
                            cookies.addAll(list);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        synchronized (cookies) {
                            return new ArrayList<>(cookies);
                        }
                    }
                })
                .build();
    }

    /**
     * Synchronized so that two threads can't each create a client with its own cookie list.
     */
    public static synchronized OkHttp3Manager getManager() {
        if (manager == null) {
            manager = new OkHttp3Manager();
        }
        return manager;
    }

    void clearCookies() {
        synchronized (cookies) {
            cookies.clear();
        }
    }

    /** The URL with its scheme and host replaced by the "babyinpalm.server" setting, when set. */
    public static String serverUrl(String url) {
        String server = System.getProperty("babyinpalm.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.parse(server);
        // Only the scheme, host and port change; the path and query stay. A setting without a port
        // takes its scheme's default, 80 for http. Both the setting and url must parse as http or
        // https URLs.
        return HttpUrl.parse(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private Response execute(Request.Builder builder, String url) throws IOException {
        Response response = client.newCall(builder.url(serverUrl(url)).build()).execute();
        // Closing releases the connection, since once the exception is thrown nothing else will
        // close the body. The message carries the url as passed, before rewriting.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response;
    }

    private static RequestBody form(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map sends an empty form, and a null value is sent as an empty string.
        for (Map.Entry<String, String> entry : params == null ? new java.util.HashMap<String, String>().entrySet() : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build();
    }

    private static RequestBody multipart(Map<String, String> params, List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Unlike form, this needs params to be non-null. files may be null, and each file becomes
        // a part named file under its own file name.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (File file : files == null ? new ArrayList<File>() : files) {
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return builder.build();
    }

    public String postString(String url, Map<String, String> params) throws IOException {
        return execute(new Request.Builder().post(form(params)), url).body().string();
    }

    public String getString(String url) throws IOException {
        return execute(new Request.Builder().get(), url).body().string();
    }

    /**
     * The response stays open until the caller closes the stream, whereas string() in the other
     * methods reads the whole body and closes it.
     */
    public InputStream postInputSream(String url, Map<String, String> params) throws IOException {
        return execute(new Request.Builder().post(form(params)), url).body().byteStream();
    }

    public InputStream getInputStream(String url) throws IOException {
        return execute(new Request.Builder().get(), url).body().byteStream();
    }

    public String postFileString(String url, Map<String, String> params, List<File> files) throws IOException {
        return execute(new Request.Builder().post(multipart(params, files)), url).body().string();
    }

    public String postFileString2(String url, Map<String, String> params, List<File> files) throws IOException {
        return postFileString(url, params, files);
    }
}
