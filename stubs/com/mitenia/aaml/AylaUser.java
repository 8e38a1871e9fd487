// Stand-in for the vendor SDK's user: sign-in and per-user data on the in-memory stand-in service.
package com.mitenia.aaml;

import android.os.Handler;

public class AylaUser {
    public String email;
    static AylaUser current;

    public static AylaUser getCurrent() {
        return current;
    }

    /** Any non-empty user and password are accepted (obj this user, 200); an empty one gets 401. */
    public static AylaRestService login(Handler h, String userName, String password) {
        return run(new AylaRestService(h, "users/sign_in.json", 1000), "user_name", userName, "password", password);
    }

    public AylaRestService getDatumWithKey(Handler h, String key) {
        return run(new AylaRestService(h, "users/data.json", 1100), "key", key);
    }

    public AylaRestService createDatum(AylaDatum d) {
        return createDatum(null, d);
    }

    public AylaRestService createDatum(Handler h, AylaDatum d) {
        return run(new AylaRestService(h, "users/data.json", 1110), "key", d.key, "value", d.value);
    }

    public AylaRestService updateDatum(AylaDatum d) {
        return updateDatum(null, d);
    }

    public AylaRestService updateDatum(Handler h, AylaDatum d) {
        return run(new AylaRestService(h, "users/data.json", 1120), "key", d.key, "value", d.value);
    }

    private static AylaRestService run(AylaRestService rs, String... params) {
        for (int i = 0; i < params.length; i += 2) {
            rs.addParam(params[i], params[i + 1]);
        }
        rs.execute();
        return rs;
    }
}
