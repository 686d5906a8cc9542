/*
 * Drives the app without a screen through its method channels. It builds the activity and turns
 * each scripted line into a MethodCall, converting the JSON arguments into plain maps and lists.
 * It then waits for the reply by pumping the main looper. Each call is echoed with ">" and its
 * answer printed with "<", so the output pairs every call with its result.
 */
package com.narvyn.narvyn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MethodCall;
import unnamed.MethodReply;

/**
 * The app's start, not a test: runs MainActivity under Robolectric and plays Dart's part. Reads
 * method calls, one a line ("channel method {json args}"), from the file named by the system
 * property "calls" or else from standard input, sends each on its channel, prints each reply, then
 * prints what the app sent to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Two minutes per call; an unanswered call is reported and the next line is read.
     */
    static final long TIMEOUT_MS = 120_000;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty property, the default, selects standard input.
        String calls = System.getProperty("calls", "");
        try (BufferedReader in = new BufferedReader(calls.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) continue;
                // At most three parts, so the JSON may hold spaces; "app launch {"a": 1}" gives
                // channel app, method launch and {"a": 1}.
                String[] parts = line.split("\\s+", 3);
                // With no JSON part the call gets an empty map rather than null; with only a
                // channel, the method name is empty.
                Map<String, Object> args = parts.length > 2 ? toMap(new JSONObject(parts[2])) : new LinkedHashMap<>();
                System.out.println("> " + line);
                System.out.println("< " + send(activity, parts[0], new MethodCall(parts.length > 1 ? parts[1] : "", args)));
            }
        }
        System.out.println("sent to Dart:");
        for (Object[] message : activity.engine.sent) System.out.println("  " + Arrays.deepToString(message));
    }

    /** Sends one call and idles the main looper until it is answered; returns the answer as text. */
    static String send(MainActivity activity, String channel, MethodCall call) throws InterruptedException {
        // A one-element array lets the anonymous reply store its answer, since a local variable
        // captured by it could not be reassigned.
        String[] answer = new String[1];
        MethodReply reply = new MethodReply() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + json(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = "error " + code + ": " + message + (details == null ? "" : "\n  details: " + details);
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        };
        try {
            // A call that throws at once is reported as "threw" and is never waited on.
            activity.engine.invokeMethod(channel, call, reply);
        } catch (RuntimeException e) {
            return "threw " + e;
        }
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Posted replies run when the main looper is idled, so the loop idles it and sleeps 5 ms
        // between checks until an answer appears or the time runs out.
        while (answer[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // 120000 / 1000 gives the text "no answer within 120 s".
        return answer[0] == null ? "no answer within " + TIMEOUT_MS / 1000 + " s" : answer[0];
    }

    static String json(Object value) {
        // Strings are quoted with escapes; other values go through JSONObject.wrap, so maps and
        // lists print as JSON.
        String text = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
        // org.json writes / as \/; undoing that keeps paths readable, so "a\/b" prints as "a/b".
        return text.replace("\\/", "/");
    }

    /**
     * A LinkedHashMap keeps the keys in the order the JSONObject iterates them.
     */
    static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(object.get(key)));
        }
        return map;
    }

    /**
     * Recursively turns nested objects into maps, arrays into lists and JSONObject.NULL into Java
     * null, so handlers see only plain Java values.
     */
    static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
