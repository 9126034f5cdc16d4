/*
 * Part of the backend stand-in (see BackendStandIn): the third-party sign-in commands (issue 9).
 */
package backend;

class PlatformCommands {
    static void register(BackendStandIn backend) {
    }
}
