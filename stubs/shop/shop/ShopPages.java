package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import static shop.ShopStore.d;
import static shop.ShopStore.i;
import static shop.ShopStore.list;
import static shop.ShopStore.num;
import static shop.ShopStore.s;

/**
 * Stand-in for the shop's web-service module (PrestaShop module "kbmobileapp"): its web pages.
 * The payment page (controller AppPayment) lists the shop's offline payment methods; choosing one
 * places the order unpaid and navigates to the app's success URL (containing "kbmobileappredirect"),
 * a problem to the error URL ("kbmobileappredirecterror"). Also the seller dashboard (AppSeller),
 * the spin-the-wheel page (AppSpinWin) and the shop's own CMS, product, category and contact pages.
 */
final class ShopPages {

    private final ShopServer server;
    private final ShopStore store;

    ShopPages(ShopServer server) {
        this.server = server;
        this.store = server.store;
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String page(String title, String body) {
        JsonObject st = store.settings;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + " - " + esc(s(st, "name")) + "</title><style>body{font-family:sans-serif;margin:16px;color:#222;background:#"
                + s(st, "background_color") + "}h1{font-size:1.4em;color:#" + s(st, "theme_color") + "}table{width:100%;border-collapse:collapse}"
                + "td{padding:6px 4px;border-bottom:1px solid #ddd;vertical-align:top}td.r{text-align:right}.box{background:#fff;padding:12px;margin:12px 0;border-radius:6px}"
                + ".btn{display:inline-block;background:#" + s(st, "button_color") + ";color:#fff;border:0;padding:10px 16px;border-radius:4px;font-size:1em;text-decoration:none}"
                + ".err{color:#c62828}small{color:#666}</style></head><body>" + body + "</body></html>";
    }

    private String moduleUrl(String controller) {
        return store.base + "index.php?fc=module&module=kbmobileapp&controller=" + controller;
    }

    /** A page that sends the WebView on to the given URL (script, and a link as fallback). */
    private String forward(String url, String title, String body) {
        return page(title, "<h1>" + esc(title) + "</h1>" + body + "<p><a class=\"btn\" id=\"continue\" href=\"" + esc(url) + "\">Continue</a></p>"
                + "<script>setTimeout(function(){window.location.href=" + "'" + url.replace("'", "%27") + "';},1500);</script>");
    }

    private String paymentError(String message) {
        return forward(moduleUrl("AppPayment") + "&step=kbmobileappredirecterror&message=" + enc(message), "Payment problem",
                "<p class=\"err\">" + esc(message) + "</p>");
    }

    // ----------------------------------------------------------------- AppPayment

    String payment(ShopServer.Req r) {
        String step = r.p("step");
        if (step.equals("kbmobileappredirect")) {
            JsonObject order = null;
            for (JsonObject o : store.orders) if (s(o, "id").equals(r.p("id_order"))) order = o;
            return page("Order confirmed", "<h1>Thank you!</h1><p>Your order " + (order == null ? "" : "<b>" + s(order, "reference") + "</b> ") + "is confirmed.</p>");
        }
        if (step.equals("kbmobileappredirecterror"))
            return page("Payment problem", "<h1>Payment problem</h1><p class=\"err\">" + esc(r.p("message")) + "</p>");
        ShopStore.Cart c = store.cart(r.p("session_data"), r.email(), "", false);
        JsonObject cu = store.customer(c != null && !c.email.isEmpty() ? c.email : r.email());
        if (c == null || c.lines.isEmpty()) return paymentError("Your cart is empty.");
        if (cu == null) return paymentError("Please log in or continue as a guest first.");
        String email = s(cu, "email");
        JsonObject address = store.address(email, num(r.p("id_shipping_address")));
        if (address == null) address = store.address(email, c.address);
        if (address == null && !store.addressesOf(email).isEmpty()) address = store.addressesOf(email).get(0);
        if (!r.p("order_message").isEmpty()) c.message = r.p("order_message");
        server.applyShippings(c, r);
        if (step.equals("confirm")) {
            JsonObject method = server.paymentMethod(r.p("payment_method"));
            if (method == null) return paymentError("Please choose a payment method.");
            Object result = store.placeOrder(c, cu, address, s(method, "code"), s(method, "name"), ShopServer.awaitingState(method), r.cur(), c.message);
            if (result instanceof String) return paymentError((String) result);
            JsonObject order = (JsonObject) result;
            return forward(moduleUrl("AppPayment") + "&step=kbmobileappredirect&id_order=" + s(order, "id"), "Order placed",
                    "<p>Your order <b>" + s(order, "reference") + "</b> is placed. Status: " + esc(s(order, "status")) + ".</p><div class=\"box\"><b>"
                            + esc(s(method, "name")) + "</b><br>" + esc(s(method, "text")) + "<br>Amount: <b>" + store.money(d(order, "total"), r.cur()) + "</b></div>");
        }
        JsonObject f = server.cartFields(c, r);
        StringBuilder b = new StringBuilder("<h1>Payment</h1><div class=\"box\"><table>");
        for (JsonObject line : list(f, "products")) {
            StringBuilder details = new StringBuilder();
            for (JsonObject item : list(line, "product_items")) details.append("<br><small>").append(esc(s(item, "name") + ": " + s(item, "value"))).append("</small>");
            b.append("<tr><td>").append(esc(s(line, "name"))).append(details).append("</td><td class=\"r\">x").append(s(line, "quantity"))
                    .append("</td><td class=\"r\">").append(esc(s(line, "total"))).append("</td></tr>");
        }
        for (JsonObject t : list(f, "total"))
            b.append("<tr><td colspan=\"2\"><b>").append(esc(s(t, "name"))).append("</b></td><td class=\"r\"><b>").append(esc(s(t, "value"))).append("</b></td></tr>");
        b.append("</table></div>");
        if (address != null) {
            JsonObject a = server.addressJson(address);
            b.append("<div class=\"box\"><b>Delivery address</b><br>").append(esc(s(a, "firstname") + " " + s(a, "lastname"))).append("<br>")
                    .append(esc(s(a, "address1") + " " + s(a, "address2"))).append("<br>").append(esc(s(a, "postcode") + " " + s(a, "city") + ", " + s(a, "country"))).append("</div>");
        }
        if (!s(f, "minimum_purchase_message").isEmpty()) b.append("<p class=\"err\">").append(esc(s(f, "minimum_purchase_message"))).append("</p>");
        b.append("<h1>Choose a payment method</h1>");
        for (JsonObject m : list(store.settings, "payment_methods")) {
            b.append("<form class=\"box\" method=\"post\" action=\"").append(esc(moduleUrl("AppPayment") + "&step=confirm")).append("\">");
            String[][] hidden = {{"session_data", c.token}, {"email", email}, {"id_shipping_address", address == null ? "" : s(address, "id")},
                    {"id_currency", s(r.cur(), "id")}, {"iso_code", r.p("iso_code")}, {"order_message", c.message}, {"payment_method", s(m, "code")}};
            for (String[] h : hidden) b.append("<input type=\"hidden\" name=\"").append(h[0]).append("\" value=\"").append(esc(h[1])).append("\">");
            b.append("<p><b>").append(esc(s(m, "name"))).append("</b><br><small>").append(esc(s(m, "text"))).append("</small></p>")
                    .append("<button class=\"btn\" type=\"submit\">Order with an obligation to pay (").append(esc(s(m, "name"))).append(")</button></form>");
        }
        return page("Payment", b.toString());
    }

    // ----------------------------------------------------------------- AppSeller

    String seller(ShopServer.Req r) {
        JsonObject cu = r.customer();
        if (cu == null) return page("Seller dashboard", "<h1>Seller dashboard</h1><p>Please log in with your seller account.</p>");
        JsonObject seller = store.sellerByEmail(s(cu, "email"));
        if (seller == null)
            return page("Seller dashboard", "<h1>Seller dashboard</h1><p>" + ("1".equals(s(cu, "is_seller"))
                    ? "Your seller account request is waiting for approval by the shop." : "This account is not a seller account.") + "</p>");
        JsonObject cur = r.cur();
        JsonObject info = server.sellerInfo(seller, r);
        StringBuilder b = new StringBuilder("<h1>" + esc(s(seller, "name")) + "</h1><p>" + esc(s(seller, "address")) + "<br>Rating: "
                + s(info, "rating") + " / 5 (" + s(info, "number_of_reviews") + " reviews)</p><h1>Products</h1><div class=\"box\"><table>");
        for (JsonObject p : store.products.values())
            if (i(p, "seller") == i(seller, "id"))
                b.append("<tr><td>").append(esc(s(p, "name"))).append("</td><td class=\"r\">").append(store.money(store.price(p, 0), cur))
                        .append("</td><td class=\"r\">").append(store.stockOf(p, 0)).append(" in stock</td></tr>");
        b.append("</table></div><h1>Orders</h1><div class=\"box\"><table>");
        double earnings = 0;
        int n = 0;
        for (JsonObject o : store.orders)
            for (JsonObject l : list(o, "lines"))
                if (i(l, "seller") == i(seller, "id")) {
                    earnings += d(l, "total");
                    n++;
                    b.append("<tr><td>").append(s(o, "reference")).append("<br><small>").append(s(o, "date_add")).append(" - ").append(esc(s(o, "status")))
                            .append("</small></td><td>").append(esc(s(l, "name"))).append(" x").append(s(l, "quantity")).append("</td><td class=\"r\">")
                            .append(store.money(d(l, "total"), cur)).append("</td></tr>");
                }
        if (n == 0) b.append("<tr><td>No orders yet.</td></tr>");
        b.append("</table><p><b>Total sales: ").append(store.money(earnings, cur)).append("</b></p></div><h1>Reviews</h1><div class=\"box\">");
        for (JsonObject rv : store.sellerReviewsOf(i(seller, "id")))
            b.append("<p><b>").append(esc(s(rv, "title"))).append("</b> (").append(s(rv, "rating")).append("/5) - ").append(esc(s(rv, "commented_by")))
                    .append(", ").append(s(rv, "comment_date")).append("<br>").append(esc(s(rv, "text"))).append("</p>");
        return page("Seller dashboard", b.append("</div>").toString());
    }

    // ----------------------------------------------------------------- AppSpinWin

    String spinWin(ShopServer.Req r) {
        JsonObject spin = store.settings.getAsJsonObject("spin_win");
        JsonArray slices = spin.getAsJsonArray("slices");
        String url = moduleUrl("AppSpinWin") + "&version=1.3&content_only=1";
        String close = "<p><a class=\"btn\" href=\"" + esc(url + "&is_wheel_used=1") + "\">Continue shopping</a></p>";
        if (!spin.get("enabled").getAsBoolean()) return page("Spin and win", "<h1>Spin and win</h1><p>The wheel is closed for now.</p>");
        String email = r.email(), error = "";
        if ("spin".equals(r.p("action"))) {
            if (email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                int slice = store.spins.computeIfAbsent(email, e -> Math.floorMod(e.hashCode(), slices.size()));
                JsonArray won = slices.get(slice).getAsJsonArray();
                String code = won.get(1).getAsString();
                return page("Spin and win", "<h1>" + (code.isEmpty() ? "No luck this time" : "You won: " + esc(won.get(0).getAsString())) + "</h1>"
                        + (code.isEmpty() ? "<p>Better luck next time!</p>" : "<div class=\"box\">Your code: <b id=\"code\">" + esc(code)
                        + "</b><br><small>Enter it as a voucher in your cart.</small></div>") + close);
            }
            error = "<p class=\"err\">Please enter a valid e-mail address.</p>";
        }
        StringBuilder b = new StringBuilder("<h1>Spin and win</h1><p>Try your luck once and win a discount:</p><ul>");
        for (JsonElement sl : slices) b.append("<li>").append(esc(sl.getAsJsonArray().get(0).getAsString())).append("</li>");
        b.append("</ul>").append(error).append("<form method=\"get\" action=\"").append(esc(store.base + "index.php")).append("\">");
        String[][] hidden = {{"fc", "module"}, {"module", "kbmobileapp"}, {"controller", "AppSpinWin"}, {"version", "1.3"}, {"content_only", "1"}, {"action", "spin"}};
        for (String[] h : hidden) b.append("<input type=\"hidden\" name=\"").append(h[0]).append("\" value=\"").append(h[1]).append("\">");
        b.append("<p><input type=\"email\" name=\"email\" placeholder=\"Your e-mail\" value=\"").append(esc(email)).append("\"></p>")
                .append("<button class=\"btn\" type=\"submit\">Spin the wheel</button></form>");
        return page("Spin and win", b.toString());
    }

    // ----------------------------------------------------------------- shop pages

    String front(ShopServer.Req r, String controller) {
        JsonObject cur = r.cur(), st = store.settings;
        switch (controller) {
            case "cms": {
                JsonObject c = store.cms.get(num(r.p("id_cms")));
                return c == null ? page("Page not found", "<h1>Page not found</h1>") : page(s(c, "title"), s(c, "html"));
            }
            case "product": {
                JsonObject p = store.product(r.p("id_product"));
                if (p == null) return page("Product not found", "<h1>Product not found</h1>");
                // This page shows only the image, price and texts, with no quantity or add-to-cart
                // control. PrestaShop's product page normally lets the visitor add the product to
                // the cart from there.
                return page(s(p, "name"), "<h1>" + esc(s(p, "name")) + "</h1><img src=\"" + store.productImage(p, 0) + "\" width=\"160\"><p><b>"
                        + store.money(store.price(p, 0), cur) + "</b></p>" + s(p, "short") + s(p, "description"));
            }
            case "category": {
                JsonObject c = store.categories.get(num(r.p("id_category")));
                if (c == null) return page("Category not found", "<h1>Category not found</h1>");
                StringBuilder b = new StringBuilder("<h1>" + esc(s(c, "name")) + "</h1><ul>");
                for (JsonObject p : store.productsIn(i(c, "id")))
                    b.append("<li><a href=\"").append(esc(store.productUrl(i(p, "id")))).append("\">").append(esc(s(p, "name"))).append("</a> ")
                            .append(store.money(store.price(p, 0), cur)).append("</li>");
                return page(s(c, "name"), b.append("</ul>").toString());
            }
            case "contact":
                // Only the shop's address, e-mail and phone are shown. PrestaShop's own contact
                // page also carries a form for sending the shop a message.
                return page("Contact us", "<h1>Contact us</h1><div class=\"box\"><b>" + esc(s(st, "name")) + "</b><br>" + esc(s(st, "address"))
                        + "<br>E-mail: <a href=\"mailto:" + esc(s(st, "email")) + "\">" + esc(s(st, "email")) + "</a><br>Phone: <a href=\"tel:"
                        + esc(s(st, "phone").replace(" ", "")) + "\">" + esc(s(st, "phone")) + "</a></div>");
            default: {
                StringBuilder b = new StringBuilder("<h1>" + esc(s(st, "name")) + "</h1><ul>");
                for (JsonObject c : list(store.seed, "categories"))
                    b.append("<li><a href=\"").append(esc(store.categoryUrl(i(c, "id")))).append("\">").append(esc(s(c, "name"))).append("</a></li>");
                b.append("</ul><ul>");
                for (JsonObject c : List.copyOf(store.cms.values()))
                    b.append("<li><a href=\"").append(esc(store.cmsUrl(i(c, "id")))).append("\">").append(esc(s(c, "title"))).append("</a></li>");
                return page(s(st, "name"), b.append("</ul>").toString());
            }
        }
    }
}
