package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * One request as the app sends it: the envelope {"header":{reqtime,transactionid,sign},"body":{...}}
 * that utils/RequestJson builds, with typed reads of the body's fields. A missing or unreadable
 * envelope, or a required field left empty, answers 401.
 */
final class Call {

    final JsonObject header;
    final JsonObject body;
    /** Host header of the request, so URLs handed back point where the app already connects. */
    final String host;

    private Call(JsonObject header, JsonObject body, String host) {
        this.header = header;
        this.body = body;
        this.host = host;
    }

    /** A GET carries no envelope. */
    static Call empty(String host) {
        return new Call(null, new JsonObject(), host);
    }

    static Call parse(byte[] bytes, String host) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            throw new Fail(Codes.FIELD_EMPTY);
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new Fail(Codes.FIELD_EMPTY);
        }
        if (!root.isJsonObject() || !root.getAsJsonObject().has("body")
                || !root.getAsJsonObject().get("body").isJsonObject()) {
            throw new Fail(Codes.FIELD_EMPTY);
        }
        JsonObject envelope = root.getAsJsonObject();
        JsonElement header = envelope.get("header");
        return new Call(header != null && header.isJsonObject() ? header.getAsJsonObject() : null,
                envelope.getAsJsonObject("body"), host);
    }

    boolean has(String name) {
        JsonElement e = body.get(name);
        return e != null && !e.isJsonNull();
    }

    /** The field as text, or null when it is absent. */
    String str(String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The field as text, or "" when it is absent. */
    String opt(String name) {
        String s = str(name);
        return s == null ? "" : s;
    }

    /** The field as trimmed text; 401 when it is absent or blank. */
    String need(String name) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) {
            throw new Fail(Codes.FIELD_EMPTY);
        }
        return s.trim();
    }

    /** The field as a number, or 0 when it is absent or not a number. */
    int num(String name) {
        JsonElement e = body.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The field as a list; 401 when it is absent. */
    JsonArray needList(String name) {
        JsonElement e = body.get(name);
        if (e == null || !e.isJsonArray()) {
            throw new Fail(Codes.FIELD_EMPTY);
        }
        return e.getAsJsonArray();
    }

    String headerField(String name) {
        if (header == null || !header.has(name) || header.get(name).isJsonNull()) {
            return null;
        }
        return header.get(name).getAsString();
    }
}
