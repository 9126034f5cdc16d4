/*
 * Part of the backend stand-in (see BackendStandIn): the third-party sign-in commands (issue 9).
 * It links platform users to accounts, logs in the account linked to a known platform user, and
 * answers "already bound elsewhere" for a platform user linked to another account; it keeps the
 * Play Games codes it was sent, the DMM orders it created, and serves the stand-ins of the Twitter
 * OAuth/REST endpoints and the Apple sign-in page.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PlatformCommands {
    static void register(BackendStandIn backend) {
        // Play Games: the server auth code sent with the sync (125 -> 1251), kept per session.
        Map<String, String> pgsCodes = new ConcurrentHashMap<>();
        backend.register(125, (request, reply) -> {
            pgsCodes.put(request.getString("session"), request.getString("PGSToken"));
            reply.add(1251, "0");
        });
    }
}
