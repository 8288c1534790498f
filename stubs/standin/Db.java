// Part of the stand-in for the app's API server (see ApiServer): its in-memory state.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in keeps: users by phone (with the SMS code it issued and their token), orders
 * by id, and per-user rows in named tables (contacts, addresses, black, bills, coupons, notices,
 * invoices, feedback, complaints, helps), plus uploaded files. Records are plain maps, sent out
 * by Gson as they are or picked apart by the handlers.
 */
public class Db {

    /** A record: an ordered map with typed reads. */
    public static class Rec extends LinkedHashMap<String, Object> {
        public String s(String key) {
            Object v = get(key);
            return v == null ? "" : String.valueOf(v);
        }

        public double d(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : ApiServer.dbl(s(key));
        }

        public Rec with(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                put((String) kv[i], kv[i + 1]);
            }
            return this;
        }
    }

    public static Rec rec(Object... kv) {
        return new Rec().with(kv);
    }

    final Map<String, Rec> users = new LinkedHashMap<>();
    final Map<String, Rec> orders = new LinkedHashMap<>();
    final Map<String, List<Rec>> tables = new LinkedHashMap<>();
    /** SMS and e-mail codes issued, by phone or address. */
    final Map<String, String> codes = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private int seq = 1000;

    /** A new id: the prefix and a running number. */
    String id(String prefix) {
        return prefix + (++seq);
    }

    List<Rec> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table that belong to a user (field passId), newest first. */
    List<Rec> rows(String name, Rec user) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : table(name)) {
            if (user.s("passId").equals(r.s("passId"))) {
                out.add(0, r);
            }
        }
        return out;
    }

    Rec row(String name, String field, String value) {
        for (Rec r : table(name)) {
            if (r.s(field).equals(value)) {
                return r;
            }
        }
        return null;
    }

    Rec userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Rec u : users.values()) {
            if (value.equals(u.s(field))) {
                return u;
            }
        }
        return null;
    }
}
