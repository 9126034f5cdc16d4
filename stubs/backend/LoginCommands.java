/*
 * Part of the backend stand-in (see BackendStandIn): the login commands (issue 6) and the accounts it holds.
 */
package backend;

class LoginCommands {
    static void register(BackendStandIn backend) {
    }
}
