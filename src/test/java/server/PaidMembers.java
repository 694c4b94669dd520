package server;

import org.json.JSONException;

/** Test-only: marks a user of the stub server a member, as a confirmed membership payment does. */
public final class PaidMembers {

    public static void setPaid(int userId) throws JSONException {
        StubServer.user(userId).put("member_flg", 1);
    }
}
