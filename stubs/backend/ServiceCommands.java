/*
 * Part of the backend stand-in (see BackendStandIn): the service commands and DSS endpoints (issue 11).
 */
package backend;

class ServiceCommands {
    static void register(BackendStandIn backend) {
    }
}
