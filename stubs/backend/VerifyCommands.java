/*
 * Part of the backend stand-in (see BackendStandIn): the verification commands (issue 8).
 */
package backend;

class VerifyCommands {
    static void register(BackendStandIn backend) {
    }
}
