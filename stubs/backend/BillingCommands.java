/*
 * Part of the backend stand-in (see BackendStandIn): the billing commands (issue 10).
 */
package backend;

class BillingCommands {
    static void register(BackendStandIn backend) {
    }
}
