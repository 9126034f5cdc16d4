/*
 * Part of the backend stand-in (see BackendStandIn): the billing commands.
 * It holds the game's shop (item id -> Play product id, and e-coin prices), the Play public key the
 * game registered, and the orders, per character (server id + character id). A Play order is issued
 * by cmd 113 action 20 and verified once by cmd 113 action 23, only if it was issued to that
 * character for that product; Play points rewards are claimed through cmd 115; Erolabs e-coin
 * wallets pay through cmd 302; cmd 135 counts the character's paid orders. cmd 86 gives the
 * logged-in player a web billing page, served at /webbilling.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingCommands {
    /** The Play public key the game registered with this backend; init with another key is refused. */
    public static final String PLAY_KEY = "standin-play-public-key";
    /** The shop: item (design) id -> Play product id. A ".rew" product is a Play points reward. */
    public static final Map<Integer, String> SHOP = new LinkedHashMap<>();

    /** Erolabs e-coin price of the items sold for e-coin, and what a new Erolabs wallet holds. */
    public static final Map<Integer, Integer> PRICE = new LinkedHashMap<>();
    public static final int WALLET_START = 300;
    /** Erolabs' answer when the wallet holds too little ("0000" is success). */
    public static final String EROLABS_NOT_ENOUGH = "1003";

    static {
        SHOP.put(101, "standin.gem.100");
        SHOP.put(102, "standin.gem.500");
        SHOP.put(201, "standin.points.rew");
        PRICE.put(101, 100);
        PRICE.put(102, 500);
    }

    static final int STATUS_ORDER_NOT_FOUND = 67009;
    static final int STATUS_PRODUCT_ID_NOT_MATCH = 67011;
    static final int STATUS_ALREADY_OFFER_PRODUCT = 67018;
    static final int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;
    static final int STATUS_MISS_SOME_CHARACTER_DATA = 67026;
    static final int STATUS_INVALID_ITEM = 67035;

    /** One order: whose it is, what it sells, and whether Play's purchase for it was verified. */
    static final class Order {
        final String id;
        final String character;
        final int itemId;
        final String productId;
        String purchaseToken = null;

        Order(String id, String character, int itemId, String productId) {
            this.id = id;
            this.character = character;
            this.itemId = itemId;
            this.productId = productId;
        }
    }

    static void register(BackendStandIn backend) {
        Map<String, Order> orders = new LinkedHashMap<>();
        int[] serial = {0};
        registerWebBilling(backend);

        // Goods list (57 -> 58): the shop's Play product ids, if the key is the registered one.
        backend.register(57, (request, reply) -> {
            if (!PLAY_KEY.equals(request.optString("googleRSAKey"))) {
                reply.add(58, String.valueOf(STATUS_GOOGLE_RSA_KEY_NOT_MATCH));
                return;
            }
            JSONObject list = new JSONObject();
            JSONObject subsList = new JSONObject();
            for (Map.Entry<Integer, String> item : SHOP.entrySet()) {
                list.put(String.valueOf(item.getKey()), item.getValue());
            }
            JSONObject unfinished = new JSONObject();
            String character = character(request, "serverID", "characterID");
            synchronized (orders) {
                for (Order order : orders.values()) {
                    if (order.character.equals(character) && order.purchaseToken == null) {
                        unfinished.put(order.id, order.productId);
                    }
                }
            }
            reply.add(58, "0").put("list", list).put("s_list", subsList).put("unc_list", unfinished);
        });

        // Google Play orders (113 -> 1131): action 20 issues an order, action 23 verifies Play's purchase for it.
        backend.register(113, (request, reply) -> {
            int action = request.getInt("action");
            synchronized (orders) {
                if (action == 20) {
                    String character = character(request, "serverID", "characterID");
                    int itemId = request.getInt("itemId");
                    if (character == null) {
                        reply.add(1131, String.valueOf(STATUS_MISS_SOME_CHARACTER_DATA));
                    } else if (!SHOP.containsKey(itemId)) {
                        reply.add(1131, String.valueOf(STATUS_INVALID_ITEM));
                    } else {
                        Order order = new Order("UJ" + (10000 + ++serial[0]), character, itemId, SHOP.get(itemId));
                        orders.put(order.id, order);
                        reply.add(1131, "0").put("ujOrderId", order.id).put("productId", order.productId)
                                .put("ObfuscatedProfileId", order.id)
                                .put("ObfuscatedAccountId", Integer.toHexString(character.hashCode()))
                                .put("designId", String.valueOf(itemId));
                    }
                } else if (action == 23) {
                    JSONObject purchase = new JSONObject(request.getString("originalJson"));
                    Order order = orders.get(request.optString("order"));
                    int status = verify(order, character(request, "serverId", "characterId"), purchase);
                    if (status == 0) {
                        order.purchaseToken = purchase.getString("purchaseToken");
                    }
                    JSONObject entry = reply.add(1131, String.valueOf(status));
                    if (status == 0 || status == STATUS_ALREADY_OFFER_PRODUCT) {
                        entry.put("ujPlatformCode", "1").put("productId", order.productId).put("ujOrderId", order.id)
                                .put("purchaseToken", order.purchaseToken).put("orderListCount", paidCount(orders, order.character));
                    }
                } else {
                    reply.add(1131, "67001");
                }
            }
        });

        // Order list (135 -> 1351): the count of the character's paid orders.
        backend.register(135, (request, reply) -> {
            synchronized (orders) {
                String character = character(request, "serverID", "characterID");
                reply.add(1351, "0").put("orderListCount", String.valueOf(paidCount(orders, character)));
            }
        });
        // Play points orders (115 -> 116): action 1 tells which reward orders are still unclaimed,
        // action 2 claims one for the character.
        java.util.Set<String> claimed = new java.util.HashSet<>();
        backend.register(115, (request, reply) -> {
            synchronized (orders) {
                if (request.getInt("action") == 1) {
                    JSONObject asked = new JSONObject(request.getString("orderInfoList"));
                    JSONObject states = new JSONObject();
                    for (java.util.Iterator<String> ids = asked.keys(); ids.hasNext(); ) {
                        String playOrderId = ids.next();
                        Integer itemId = itemOf(asked.getString(playOrderId));
                        if (itemId != null) {
                            states.put(playOrderId, new JSONObject().put("state", claimed.contains(playOrderId) ? "60" : "0")
                                    .put("designId", String.valueOf(itemId)));
                        }
                    }
                    reply.add(116, "0").put("orderStateList", states);
                    return;
                }
                String character = character(request, "serverID", "characterID");
                JSONObject purchase = new JSONObject(request.getString("originalJson"));
                String playOrderId = purchase.optString("orderId");
                Integer itemId = itemOf(purchase.optString("productId"));
                if (character == null) {
                    reply.add(116, String.valueOf(STATUS_MISS_SOME_CHARACTER_DATA));
                } else if (itemId == null || !SHOP.get(itemId).endsWith(".rew")) {
                    reply.add(116, String.valueOf(STATUS_INVALID_ITEM));
                } else if (!claimed.add(playOrderId)) {
                    reply.add(116, String.valueOf(STATUS_ALREADY_OFFER_PRODUCT));
                } else {
                    Order order = new Order("UJ" + (10000 + ++serial[0]), character, itemId, SHOP.get(itemId));
                    order.purchaseToken = purchase.optString("purchaseToken");
                    orders.put(order.id, order);
                    reply.add(116, "0").put("orderListCount", String.valueOf(paidCount(orders, character)));
                }
            }
        });

        // Erolabs e-coin (302 -> 303): the Erolabs wallet of each access token (it starts with
        // WALLET_START e-coin) pays for shop items at PRICE; action 4 opens billing, 2 counts the
        // character's paid orders, 3 reads the wallet, 1 buys an item.
        Map<String, Integer> wallets = new java.util.HashMap<>();
        backend.register(302, (request, reply) -> {
            synchronized (orders) {
                String token = request.optString("token");
                int action = request.getInt("action");
                String character = character(request, "serverId", "characterId");
                if (action == 3) {
                    reply.add(303, "0").put("ecoin", String.valueOf(wallets.getOrDefault(token, WALLET_START)));
                } else if (action == 4 || action == 2) {
                    if (character == null) {
                        reply.add(303, String.valueOf(STATUS_MISS_SOME_CHARACTER_DATA));
                    } else {
                        reply.add(303, "0").put("count", String.valueOf(paidCount(orders, character)));
                    }
                } else if (action == 1) {
                    int itemId = Integer.parseInt(request.optString("designId", "0"));
                    if (character == null) {
                        reply.add(303, String.valueOf(STATUS_MISS_SOME_CHARACTER_DATA));
                    } else if (!PRICE.containsKey(itemId)) {
                        reply.add(303, String.valueOf(STATUS_INVALID_ITEM));
                    } else if (wallets.getOrDefault(token, WALLET_START) < PRICE.get(itemId)) {
                        reply.add(303, "0").put("erolabsResultCode", EROLABS_NOT_ENOUGH).put("count", String.valueOf(paidCount(orders, character)));
                    } else {
                        wallets.put(token, wallets.getOrDefault(token, WALLET_START) - PRICE.get(itemId));
                        Order order = new Order("UJ" + (10000 + ++serial[0]), character, itemId, SHOP.get(itemId));
                        order.purchaseToken = "erolabs:" + token;
                        orders.put(order.id, order);
                        reply.add(303, "0").put("erolabsResultCode", "0000").put("count", String.valueOf(paidCount(orders, character)));
                    }
                } else {
                    reply.add(303, "67001");
                }
            }
        });
    }

    /**
     * Web billing (86 -> 87): a token for the logged-in player's payment page, served at
     * /webbilling: it offers the shop's items as ujgoogleplay:// links, a browser:// link and close://.
     */
    static void registerWebBilling(BackendStandIn backend) {
        backend.register(86, (request, reply) -> {
            Accounts.Account account = Accounts.of(backend).ofRequest(request);
            if (account == null) {
                reply.add(87, "67032").put("errmsg", "no such player");
                return;
            }
            reply.add(87, "0").put("gameid", BackendStandIn.GAME_ID).put("playerid", account.playerId)
                    .put("url", backend.url("webbilling") + "?player=" + account.playerId + "&redirect=" + request.optString("redirectno"));
        });
        backend.route("/webbilling", exchange -> {
            StringBuilder page = new StringBuilder("<html><body><h1>Payment</h1>");
            for (Map.Entry<Integer, String> item : SHOP.entrySet()) {
                page.append("<p><a href=\"ujgoogleplay://?itemid=").append(item.getKey()).append("\">").append(item.getValue()).append("</a></p>");
            }
            page.append("<p><a href=\"browser://?url=").append(backend.url("webbilling/terms")).append("\">Terms</a></p>")
                    .append("<p><a href=\"close://\">Close</a></p></body></html>");
            byte[] body = page.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Integer itemOf(String productId) {
        for (Map.Entry<Integer, String> item : SHOP.entrySet()) {
            if (item.getValue().equals(productId)) {
                return item.getKey();
            }
        }
        return null;
    }

    /** 0 when the purchase is Play's answer to this character's order for this product. */
    private static int verify(Order order, String character, JSONObject purchase) {
        if (order == null || !order.character.equals(character)
                || !order.id.equals(purchase.optString("obfuscatedProfileId"))) {
            return STATUS_ORDER_NOT_FOUND;
        }
        if (!order.productId.equals(purchase.optString("productId"))) {
            return STATUS_PRODUCT_ID_NOT_MATCH;
        }
        if (order.purchaseToken != null) {
            return order.purchaseToken.equals(purchase.optString("purchaseToken")) ? STATUS_ALREADY_OFFER_PRODUCT : STATUS_ORDER_NOT_FOUND;
        }
        return 0;
    }

    private static int paidCount(Map<String, Order> orders, String character) {
        int count = 0;
        for (Order order : orders.values()) {
            if (order.character.equals(character) && order.purchaseToken != null) {
                count++;
            }
        }
        return count;
    }

    /** "server/character", or null when either is missing. */
    static String character(JSONObject request, String serverField, String characterField) {
        String server = request.optString(serverField);
        String character = request.optString(characterField);
        return server.isEmpty() || character.isEmpty() ? null : server + "/" + character;
    }
}
