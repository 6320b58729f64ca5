/*
 * Part of the club's server stand-in (see clubserver.ClubServer): food and beverage ordering. The
 * service settings of one or two menus (tax, the member's discount, charges, order options, who
 * takes orders, the member's card on file), a menu's items, and placing an order, whose total the
 * server works out again from its own prices. Data: seed/fb.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FoodAndBeverageRoutes {
    private FoodAndBeverageRoutes() {
    }

    public static void register(ClubServer server) {
        // Registered before the two-menu settings, whose pattern would also match these paths.
        server.route("GET", "clients/{cid}/service/{code}/menu", req -> {
            req.member();
            JsonObject menu = menu(req, req.param("code"));
            return Reply.json(Json.obj("name", Json.str(menu, "name"), "items", menu.getAsJsonArray("items")));
        });
        server.route("POST", "clients/{cid}/service/{code}/orders", req -> placeOrder(req));
        server.route("GET", "clients/{cid}/service/{m1}", req -> Reply.json(settings(req, req.param("m1"), null)));
        server.route("GET", "clients/{cid}/service/{m1}/{m2}", req -> Reply.json(settings(req, req.param("m1"), req.param("m2"))));
        server.route("GET", "golfers/{id}/fborders", req -> {
            AccountRoutes.self(req);
            JsonArray mine = new JsonArray();
            for (JsonElement e : area(req).getAsJsonArray("orders")) {
                if (req.param("id").equals(Json.str(e.getAsJsonObject(), "golfer_id"))) mine.add(e);
            }
            return Reply.json(mine);
        });
    }

    private static JsonObject settings(Req req, String code1, String code2) {
        JsonObject member = req.member();
        JsonObject account = account(req, Json.str(member, "golfer_id"));
        JsonObject out = Json.obj("tax_percentage", club(req).get("tax_percentage").getAsDouble(),
                "discount_percentage", account.get("discount_percentage").getAsDouble(),
                "stripe_token", Json.str(account, "card_token"));
        String[] codes = code2 == null ? new String[]{code1} : new String[]{code1, code2};
        for (int i = 0; i < codes.length; i++) {
            JsonObject menu = menu(req, codes[i]);
            String p = "menu_" + (i + 1) + "_";
            for (String key : new String[]{"service_charge", "service_charge_name", "service_charge_type", "order_options",
                    "order_options_label", "order_options_required", "hide_prices", "currency_locale", "is_tipping_enabled", "worker"}) {
                out.add(p + key, menu.get(key));
            }
            out.add(p + "service_charge_2", menu.get("service_charge_2"));
            out.add(p + "service_charge_name_2", menu.get("service_charge_name_2"));
            out.add(p + "service_charge_type_2", menu.get("service_charge_type_2"));
            out.add(p + "avatar_url", menu.get("avatar_url"));
        }
        return out;
    }

    private static Reply placeOrder(Req req) {
        JsonObject member = req.member();
        String golferId = Json.str(member, "golfer_id");
        JsonObject menu = menu(req, req.param("code"));
        if (menu.get("worker").getAsInt() == 0) return Reply.status(409, "no one is taking orders for this menu");
        JsonObject order = req.json();
        JsonArray items = order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) return Reply.status(400, "an order needs an item");

        double subtotal = 0;
        for (JsonElement e : items) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = Json.find(menu.getAsJsonArray("items"), "item_id", line.get("item_id").getAsString());
            if (item == null) return Reply.status(400, "no item " + line.get("item_id"));
            int quantity = line.get("quantity").getAsInt();
            if (quantity < 1) return Reply.status(400, "bad quantity");
            subtotal += item.get("price").getAsDouble() * quantity;
        }
        if ("1".equals(Json.str(menu, "order_options_required")) && Json.str(order, "order_option") == null
                || "1".equals(Json.str(menu, "order_options_required")) && Json.str(order, "order_option").isEmpty()) {
            return Reply.status(400, "an order option is required");
        }

        JsonObject account = account(req, golferId);
        double discounted = subtotal * (1 - account.get("discount_percentage").getAsDouble() / 100);
        double charges = charge(menu, "service_charge", "service_charge_type", discounted)
                + charge(menu, "service_charge_2", "service_charge_type_2", discounted);
        double taxed = (discounted + charges) * (1 + club(req).get("tax_percentage").getAsDouble() / 100);
        double tip = "1".equals(Json.str(menu, "is_tipping_enabled")) && order.has("tip_percentage")
                ? discounted * order.get("tip_percentage").getAsDouble() / 100 : 0;
        double total = Math.round((taxed + tip) * 100) / 100.0;
        if (!order.has("total") || Math.abs(order.get("total").getAsDouble() - total) > 0.005) {
            return Reply.status(409, "the total is " + total);
        }

        JsonArray orders = area(req).getAsJsonArray("orders");
        int id = Json.nextId(orders, "order_id");
        String card = Json.str(account, "card_token");
        JsonObject stored = Json.obj("order_id", id, "golfer_id", golferId, "menu_code", req.param("code"),
                "worker", menu.get("worker").getAsInt(), "total", total, "status", "received",
                "charged_to", card == null || card.isEmpty() ? "member account" : card);
        stored.add("round_id", order.get("round_id"));
        stored.add("items", items);
        stored.add("order_option", order.get("order_option"));
        stored.add("notes", order.get("notes"));
        orders.add(stored);
        return Reply.json(Json.obj("order_id", id, "total", total, "status", "received"));
    }

    private static double charge(JsonObject menu, String amountKey, String typeKey, double base) {
        double amount = menu.get(amountKey).getAsDouble();
        return "percent".equalsIgnoreCase(Json.str(menu, typeKey)) ? base * amount / 100 : amount;
    }

    private static JsonObject area(Req req) {
        return req.store().area("fb");
    }

    private static JsonObject club(Req req) {
        JsonObject club = area(req).getAsJsonObject("clients").getAsJsonObject(req.param("cid"));
        if (club == null) throw new Reply.Failure(404, "no food and beverage for client " + req.param("cid"));
        return club;
    }

    private static JsonObject menu(Req req, String code) {
        JsonObject menu = club(req).getAsJsonObject("menus").getAsJsonObject(code);
        if (menu == null) throw new Reply.Failure(404, "no menu " + code);
        return menu;
    }

    private static JsonObject account(Req req, String golferId) {
        JsonObject account = area(req).getAsJsonObject("members").getAsJsonObject(golferId);
        return account != null ? account : Json.obj("discount_percentage", 0, "card_token", "");
    }
}
