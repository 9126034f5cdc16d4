/*
 * Part of the backend stand-in (see BackendStandIn): the account commands (issue 7).
 */
package backend;

class AccountCommands {
    static void register(BackendStandIn backend) {
    }
}
