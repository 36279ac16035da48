/*
 * Answers each request on the JDK server's own dispatcher thread, because the executor is set to
 * null, so the handlers share the ShopStore and the image cache one request at a time. handle
 * counts the request as received, then builds a Req, which merges query and body parameters with
 * the body winning, and dispatches on the path and the query. JSON routes turn a RuntimeException
 * into a "failure" reply with status 200, any other error gets a plain-text 500, and the exchange
 * is always closed before the request is counted as answered. Most routes read or mutate state in
 * ShopStore, such as carts keyed by session_data, customers keyed by e-mail, orders, reviews,
 * wishlists and exports, so a call sees the effects of the calls before it. Replies come from
 * reply, which puts install_module, status and message first and then the extra key-value pairs.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static shop.ShopStore.d;
import static shop.ShopStore.i;
import static shop.ShopStore.list;
import static shop.ShopStore.num;
import static shop.ShopStore.o;
import static shop.ShopStore.s;

/**
 * Stand-in for the shop's web-service module (PrestaShop module "kbmobileapp"): a small HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's requests. It dispatches on the
 * query string whatever the path: {@code fc=module&controller=ApiCall&route=...} gives the JSON
 * routes of shared/API.md (form-encoded POST, multipart for the image search), the controllers
 * AppPayment, AppSeller and AppSpinWin give web pages (ShopPages), {@code controller=cms|product|
 * category|contact|attachment|gdprexport} the shop's own pages and downloads, and {@code /img/...}
 * solid-colour PNG images. Start with {@link #start(int)}; the app's store URL is {@link #getBaseUrl()}.
 */
public final class ShopServer {

    private final HttpServer http;
    final ShopStore store;
    private final ShopPages pages;
    private final Map<String, byte[]> images = new HashMap<>();
    private final AtomicInteger received = new AtomicInteger(), answered = new AtomicInteger();

    private ShopServer(HttpServer http, ShopStore store) {
        this.http = http;
        this.store = store;
        this.pages = new ShopPages(this);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed shop-data.json. */
    public static ShopServer start(int port) {
        return start(port, null);
    }

    /** Same, with the seed read from the given file (null: property shop.data, classpath, stubs/shop). */
    public static ShopServer start(int port, String dataFile) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ShopServer server = new ShopServer(http, new ShopStore(loadSeed(dataFile)));
            // The shop sits in a folder, as PrestaShop often does: the app appends "/index.php?..." to
            // the store URL for its web pages, and "//index.php" right after the host would be read
            // as an authority by the JDK server, while "/shop//index.php" is an ordinary path.
            server.store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/shop/";
            http.createContext("/", server::handle);
            http.setExecutor(null);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The store URL to give the app (AppConstants.serverUrl), e.g. http://127.0.0.1:8080/shop/ */
    public String getBaseUrl() {
        return store.base;
    }

    /** Requests received and requests answered so far: a test waits for both to stop growing before it measures. */
    public int[] requestCounts() {
        return new int[]{received.get(), answered.get()};
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: ShopServer [port [seed-file]] — prints the store URL and serves until killed. */
    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println(server.getBaseUrl());
    }

    private static JsonObject loadSeed(String dataFile) throws IOException {
        if (dataFile == null) dataFile = System.getProperty("shop.data");
        if (dataFile == null) {
            InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json");
            if (in != null)
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new JsonParser().parse(reader).getAsJsonObject();
                }
            for (String candidate : new String[]{"stubs/shop/shop-data.json", "shop-data.json", "../shop-data.json"})
                if (Files.exists(Paths.get(candidate))) dataFile = candidate;
        }
        if (dataFile == null) throw new IOException("shop-data.json not found (set -Dshop.data=PATH)");
        Path path = Paths.get(dataFile);
        return new JsonParser().parse(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ----------------------------------------------------------------- request

    /** One request: query and body parameters (body first), uploaded files, headers. */
    static final class Req {
        final HttpExchange ex;
        final ShopStore store;
        final Map<String, String> query, form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex, ShopStore store) throws IOException {
            this.ex = ex;
            this.store = store;
            query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1));
            else form.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }

        String p(String k) {
            String v = form.containsKey(k) ? form.get(k) : query.get(k);
            return v == null ? "" : v.trim();
        }

        String first(String... keys) {
            for (String k : keys) if (!p(k).isEmpty()) return p(k);
            return "";
        }

        Map<String, String> all() {
            Map<String, String> m = new HashMap<>(query);
            m.putAll(form);
            return m;
        }

        String email() {
            return ShopStore.key(p("email"));
        }

        String device() {
            String d = ex.getRequestHeaders().getFirst("DeviceId");
            return d == null ? "" : d;
        }

        JsonObject cur() {
            return store.currency(p("id_currency"));
        }

        JsonObject customer() {
            return store.customer(email());
        }

        ShopStore.Cart cart(boolean create) {
            return store.cart(p("session_data"), email(), device(), create);
        }

        JsonObject json(String k) {
            try {
                JsonElement e = new JsonParser().parse(p(k));
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
                if (next < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) files.put(name.group(1), content);
                    else form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int k = Math.max(0, from); k <= data.length - pattern.length; k++) {
                for (int j = 0; j < pattern.length; j++) if (data[k + j] != pattern[j]) continue outer;
                return k;
            }
            return -1;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!k.isEmpty()) out.put(k, v);
            } catch (IllegalArgumentException | IOException e) {
                out.put(pair.substring(0, Math.max(0, eq)), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return out;
    }

    // ----------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        received.incrementAndGet();
        try {
            Req r;
            try {
                r = new Req(ex, store);
            } catch (IOException e) {
                send(ex, 400, "text/plain; charset=utf-8", "Bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String controller = String.valueOf(r.query.get("controller")).toLowerCase(Locale.ROOT);
            if (path.contains("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if ("module".equals(r.query.get("fc")) || controller.startsWith("app") || r.query.containsKey("route")) {
                switch (controller) {
                    case "apppayment":
                        html(ex, pages.payment(r));
                        break;
                    case "appseller":
                        html(ex, pages.seller(r));
                        break;
                    case "appspinwin":
                        html(ex, pages.spinWin(r));
                        break;
                    default:
                        JsonObject reply;
                        try {
                            reply = "apicall".equals(controller) ? api(r.first("route"), r) : reply("failure", "Unknown controller: " + controller);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            reply = reply("failure", "The request could not be processed: " + e);
                        }
                        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if ("attachment".equals(controller)) {
                download(ex, r);
            } else if ("gdprexport".equals(controller)) {
                String export = store.exports.get(r.p("token"));
                if (export == null) send(ex, 404, "text/plain; charset=utf-8", "Export not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", export.getBytes(StandardCharsets.UTF_8));
            } else {
                html(ex, pages.front(r, controller));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
            answered.incrementAndGet();
        }
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void download(HttpExchange ex, Req r) throws IOException {
        for (JsonObject p : store.products.values())
            for (JsonObject a : list(p, "attachments"))
                if (i(a, "id") == num(r.p("id_attachment"))) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + s(a, "file") + "\"");
                    send(ex, 200, "text/plain; charset=utf-8", s(a, "content").getBytes(StandardCharsets.UTF_8));
                    return;
                }
        send(ex, 404, "text/plain; charset=utf-8", "Attachment not found".getBytes(StandardCharsets.UTF_8));
    }

    private byte[] image(String path) throws IOException {
        Matcher m = Pattern.compile("([0-9a-fA-F]{6})\\.png$").matcher(path);
        String hex = m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "bdbdbd";
        byte[] cached = images.get(hex);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(hex, 16)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(hex, out.toByteArray());
        return out.toByteArray();
    }

    static JsonObject reply(String status, String message, Object... more) {
        JsonObject j = o("install_module", "", "status", status, "message", message);
        for (Map.Entry<String, JsonElement> e : o(more).entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    private JsonObject api(String route, Req r) {
        switch (route.toLowerCase(Locale.ROOT)) {
            case "appgettranslations": return translations(r);
            case "appupdatelangpage": return updateLangPage(r);
            case "appgethome": return home(r);
            case "appgetconfig": return config();
            case "apphandledeeplink": return deepLink(r);
            case "appfcmregister": return fcmRegister(r);
            case "appcheckdemostatus":
                return reply("success", "1".equals(store.flag("demo")) ? "This is a demo store." : "The store is live.", "is_demo", store.flag("demo"));
            case "appchecklogstatus": return reply("success", "", "log_status", s(store.settings, "log_status"));
            case "appchecklivechatsupportstatus":
                return reply("success", "", "chat_status", s(store.settings.getAsJsonObject("chat"), "status"),
                        "chat_api_key", s(store.settings.getAsJsonObject("chat"), "chat_api_key"));
            case "appgetcategorydetails": return categoryDetails(r);
            case "appgetfilters": return filters(r);
            case "appgettopcategories": return topCategories(r);
            case "appgetproductdetails": return productDetails(r);
            case "appgetproductreviews": return productReviews(r);
            case "appsaveproductreview": return saveProductReview(r);
            case "appsearchbyimage": return searchByImage(r);
            case "appaddtocart": return addToCart(r);
            case "appaddbookingproducttocart": return addToCart(r);
            case "appgetcartdetails": return cartDetails(r);
            case "appupdatecartquantity": return updateQuantity(r, false);
            case "appremoveproduct": return updateQuantity(r, true);
            case "appapplyvoucher": return applyVoucher(r);
            case "appremovevoucher": return removeVoucher(r);
            case "appaddgiftwrapping": return cartOption(r, "gift", true);
            case "appremovegiftwrapping": return cartOption(r, "gift", false);
            case "appapplydelayshipping": return cartOption(r, "delay", true);
            case "appremovedelayshipping": return cartOption(r, "delay", false);
            case "appsavegiftmessage": return saveGiftMessage(r);
            case "appreorder": return reorder(r);
            case "applogin": return login(r);
            case "apploginviaemail": return loginViaEmail(r);
            case "appcheckifcontactnumberexists": return checkPhone(r);
            case "apploginviaphone": return loginViaPhone(r);
            case "appsociallogin": return socialLogin(r);
            case "appforgotpassword": return forgotPassword(r);
            case "appgetregistrationform":
                return reply("success", "", "signup_details", o("titles", titles()));
            case "appregisteruser": return register(r);
            case "appguestregistration": return guestRegistration(r);
            case "appmapemailwithuuid": return mapEmailWithUuid(r);
            case "appupdateprofile": return updateProfile(r);
            case "appgetorders": return orders(r);
            case "appgetorderdetails": return orderDetails(r);
            case "appgetcustomeraddress": return customerAddresses(r);
            case "appgetaddressform": return addressForm(r);
            case "appgetregions": return regions(r);
            case "appaddaddress": return saveAddress(r, false);
            case "appupdateaddress": return saveAddress(r, true);
            case "appcheckout": return checkout(r);
            case "appsetshippingmethod": return checkout(r);
            case "appgetmobilepaymentmethods": return paymentMethods(r);
            case "appcreateorder": return createOrder(r);
            case "appcheckorderstatus": return checkOrderStatus(r);
            case "appgetwishlist": return wishlist(r);
            case "appaddtowishlist": return addToWishlist(r);
            case "appremovewishlist": return removeFromWishlist(r);
            case "appgetsellers": return sellers(r);
            case "appgetsellerproducts": return sellerProducts(r);
            case "appgetsellerreviews": return sellerReviews(r);
            case "appsavesellerreview": return saveSellerReview(r);
            case "appgetgdprdatainformation": return gdprExport(r);
            case "appdeletegdpruserdata": return gdprDelete(r);
            case "appvalidatebookingdata": return validateBooking(r);
            case "appgetroomtypes": return roomTypes(r);
            case "appgetroomdetailspage": return roomDetails(r);
            case "appgettimeslots": return timeSlots(r);
            default: return reply("failure", "Unknown route: " + route);
        }
    }

    // ----------------------------------------------------------------- bootstrap

    private JsonObject translations(Req r) {
        JsonObject lang = store.language(r.p("iso_code"));
        JsonArray texts = new JsonArray(), records = new JsonArray();
        if ("true".equalsIgnoreCase(r.p("all_app_texts")))
            for (Map.Entry<String, JsonElement> e : lang.getAsJsonObject("texts").entrySet())
                texts.add(o("unique_key", e.getKey(), "iso_code", s(lang, "iso_code"), "trans_text", e.getValue().getAsString()));
        for (JsonObject l : list(store.seed, "languages")) records.add(o("iso_code", s(l, "iso_code"), "timestamp", s(l, "timestamp")));
        JsonObject sl = store.settings.getAsJsonObject("social_login");
        return reply("success", "", "translated_texts", texts, "languages_record", records, "social_login",
                o("fb_app_id", s(sl, "fb_app_id"), "is_facebook_login_enabled", s(sl, "facebook"), "is_google_login_enabled", s(sl, "google"),
                        "api_key", s(sl, "api_key"), "google_app_id", s(sl, "google_app_id")));
    }

    /** Registers the app's text keys ({"translations_text":[{unique_key, iso_code}]}) missing from a language, with the default language's text or none. */
    private JsonObject updateLangPage(Req r) {
        JsonElement data = null;
        for (String v : r.form.values())
            if (v.contains("unique_key"))
                try {
                    data = new JsonParser().parse(v);
                } catch (RuntimeException ignored) {
                }
        if (data == null) return reply("failure", "No translation keys were sent.");
        JsonArray keys = data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("translations_text");
        int added = 0;
        Set<JsonObject> changed = new LinkedHashSet<>();
        JsonObject def = store.language("");
        for (JsonElement k : keys) {
            JsonObject item = k.getAsJsonObject();
            JsonObject lang = store.language(s(item, "iso_code"));
            String key = s(item, "unique_key");
            if (key.isEmpty() || lang.getAsJsonObject("texts").has(key)) continue;
            // a key the shop has no text for gets an empty one, so the app keeps its bundled text
            lang.getAsJsonObject("texts").addProperty(key, def.getAsJsonObject("texts").has(key) ? s(def.getAsJsonObject("texts"), key) : "");
            changed.add(lang);
            added++;
        }
        for (JsonObject lang : changed)
            lang.addProperty("timestamp", Math.max(i(lang, "timestamp") + 1, (int) (System.currentTimeMillis() / 1000)));
        return reply("success", added + " text(s) added.", "added", added);
    }

    private JsonObject home(Req r) {
        String token = r.p("session_data");
        ShopStore.Cart cart = r.cart(true);
        JsonObject st = store.settings, cust = r.customer();
        JsonArray menu = new JsonArray(), langs = new JsonArray(), curs = new JsonArray(), cms = new JsonArray(), elements = new JsonArray();
        for (JsonObject c : list(store.seed, "categories")) menu.add(menuNode(c, 0));
        for (JsonObject l : list(store.seed, "languages")) langs.add(o("iso_code", s(l, "iso_code"), "name", s(l, "name")));
        for (JsonObject c : list(store.seed, "currencies"))
            curs.add(o("id_currency", s(c, "id"), "currency_code", s(c, "code"), "name", s(c, "name"), "symbol", s(c, "symbol")));
        for (JsonObject c : store.cms.values()) cms.add(o("name", s(c, "title"), "link", store.cmsUrl(i(c, "id"))));
        int n = 0;
        for (JsonObject e : list(store.seed, "home")) {
            String type = s(e, "element_type");
            JsonArray data = new JsonArray();
            if (type.equals("categories_top")) {
                for (JsonElement id : e.getAsJsonArray("data")) data.add(topCategory(id.getAsInt()));
            } else if (type.startsWith("products_") && e.has("products")) {
                for (JsonElement id : e.getAsJsonArray("products")) data.add(listItem(store.products.get(id.getAsInt()), r, cart));
            } else if (type.startsWith("banners_")) {
                for (JsonObject b : list(e, "data")) data.add(banner(b, n++));
            }
            JsonObject el = o("element_type", type, "heading", s(e, "heading"), "data", data);
            if (e.has("is_sliding")) el.addProperty("is_sliding", s(e, "is_sliding"));
            elements.add(el);
        }
        JsonObject tb = st.getAsJsonObject("tab_bar");
        JsonArray tabs = new JsonArray();
        int t = 0;
        for (JsonElement tab : tb.getAsJsonArray("tabs")) {
            JsonArray a = tab.getAsJsonArray();
            tabs.add(o("title", a.get(0).getAsString(), "redirect_to", a.get(1).getAsString(), "image_src", store.image("t", t++, 0, a.get(2).getAsString())));
        }
        JsonObject spin = st.getAsJsonObject("spin_win"), cur = store.currency("");
        JsonObject out = reply("success", "",
                "app_theme_color", s(st, "theme_color"), "app_button_color", s(st, "button_color"), "app_background_color", s(st, "background_color"),
                "app_button_text_color", "ffffff", "fontStyle", s(st, "font"),
                "languages", o("default_lang", s(store.language(""), "iso_code"), "lang_list", langs),
                "currencies", o("default_currency_id", s(cur, "id"), "defaultCurrencyId", s(cur, "id"), "default_currency_code", s(cur, "code"),
                        "defaultCurrencyCode", s(cur, "code"), "currencies", curs),
                "Menu_Categories", menu, "cms_links", cms,
                "contact_us_available", store.flag("contact_us_available"), "contact_us_link", store.base + "index.php?controller=contact&content_only=1",
                "elements", elements, "is_tabbar_enabled", store.flag("is_tabbar_enabled"),
                "tabBar", o("tab_bar_background_color", s(tb, "background_color"), "tab_bar_background_color_disabled", s(tb, "background_color_disabled"),
                        "tab_bar_tint_color", s(tb, "tint_color"), "tabs", tabs),
                "spin_win_response", o("is_spin_and_win_enabled", spin.get("enabled").getAsBoolean(),
                        "maximum_display_frequency", s(spin, "maximum_display_frequency"), "wheel_display_interval", s(spin, "wheel_display_interval")),
                "add_to_cart_redirect_enabled", store.flag("add_to_cart_redirect_enabled"),
                "display_logo_on_title_bar", store.flag("display_logo_on_title_bar"), "title_bar_logo_url", store.image("logo", 0, 0, s(st, "logo_color")),
                "wishlist_active", store.flag("wishlist_active"), "is_marketplace", store.flag("is_marketplace"),
                "is_customer_seller", cust != null && "1".equals(s(cust, "is_seller")) ? "1" : "0",
                "is_seller_registration_enabled", store.flag("is_seller_registration_enabled"),
                "is_phone_number_registration_enabled", s(st.getAsJsonObject("phone_registration"), "is_enabled"),
                "is_phone_number_mandatory", s(st.getAsJsonObject("phone_registration"), "is_mandatory"));
        if (!cart.token.equals(token)) out.addProperty("cart_id", cart.token);
        return out;
    }

    private JsonObject menuNode(JsonObject c, int level) {
        String img = store.image("c", i(c, "id"), 0, s(c, "color"));
        JsonObject node = o("id", s(c, "id"), "name", s(c, "name"), "image_url", img, "image_src", img, "imageUrl", img);
        if (level < 3) {
            JsonArray children = new JsonArray();
            for (JsonObject child : list(c, "children")) children.add(menuNode(child, level + 1));
            node.add(new String[]{"second_children", "third_children", "fourth_children"}[level], children);
        }
        return node;
    }

    private JsonObject topCategory(int id) {
        JsonObject c = store.categories.get(id);
        return o("id", String.valueOf(id), "name", s(c, "name"), "title", s(c, "name"), "image_src", store.image("c", id, 0, s(c, "color")),
                "image_contentMode", "scaleAspectFill");
    }

    private JsonObject banner(JsonObject b, int n) {
        String target = s(b, "click_target"), id = s(b, "target"), title = s(b, "title");
        if (target.equals("cms")) {
            title = s(store.cms.get(num(id)), "title");
            id = store.cmsUrl(num(id));
        }
        JsonObject out = o("click_target", target, "target_id", id, "title", title, "banner_heading", s(b, "title"),
                "src", store.image("b", n, 0, s(b, "color")), "image_contentMode", "scaleAspectFill");
        if (b.has("hours")) {
            long left = i(b, "hours") * 3600L - (System.currentTimeMillis() - store.startedMillis) / 1000;
            out.addProperty("upto_time", String.valueOf(Math.max(0, left)));
            out.addProperty("timer_background_color", s(b, "timer_background_color"));
            out.addProperty("timer_text_color", s(b, "timer_text_color"));
        }
        if (b.has("bg_color")) {
            JsonArray in = b.getAsJsonArray("insets");
            out.addProperty("bg_color", s(b, "bg_color"));
            out.addProperty("banner_width", s(b, "width"));
            out.addProperty("banner_height", s(b, "height"));
            out.add("insets", o("left", in.get(0).getAsString(), "top", in.get(1).getAsString(), "right", in.get(2).getAsString(), "bottom", in.get(3).getAsString()));
        }
        return out;
    }

    private JsonObject config() {
        JsonObject st = store.settings, gdpr = st.getAsJsonObject("gdpr"), checkbox = new JsonObject();
        for (String page : new String[]{"login_page", "signup_page", "address_page", "checkout_page", "payment_page", "personal_details_page", "guest_login_page"}) {
            boolean on = false;
            for (JsonElement e : gdpr.getAsJsonArray("pages")) on |= e.getAsString().equals(page);
            checkbox.addProperty(page, on ? "1" : "0");
        }
        JsonObject wa = st.getAsJsonObject("whatsapp"), chat = st.getAsJsonObject("chat"), phone = st.getAsJsonObject("phone_registration");
        return reply("success", "",
                "whatsapp_configurations", o("is_enabled", wa.get("is_enabled").getAsBoolean(), "chat_number", s(wa, "chat_number")),
                "gdpr_configurations", o("status", s(gdpr, "status"), "terms_and_conditions_html", s(gdpr, "terms"), "show_checkbox_data", checkbox),
                "enable_image_search", store.flag("enable_image_search"),
                "log_configurations", o("status", s(st, "log_status")),
                "zopim_chat_configurations", o("status", s(chat, "status"), "chat_api_key", s(chat, "chat_api_key")),
                "fingerprint_configurations", o("is_enabled", s(st, "fingerprint")),
                "phone_number_registartion_configurations", o("is_enabled", s(phone, "is_enabled"), "is_mandatory", s(phone, "is_mandatory")));
    }

    private JsonObject deepLink(Req r) {
        String url = r.p("full_url_of_page");
        Map<String, String> q;
        try {
            URI uri = URI.create(url);
            if (!url.startsWith(store.base) && !(uri.getPort() == URI.create(store.base).getPort() && "127.0.0.1".equals(uri.getHost())))
                return reply("failure", "This link does not belong to the shop.");
            q = parseQuery(uri.getRawQuery());
        } catch (IllegalArgumentException e) {
            return reply("failure", "This link is not valid.");
        }
        JsonObject p = store.product(String.valueOf(q.get("id_product"))), c = store.categories.get(num(String.valueOf(q.get("id_category")))),
                page = store.cms.get(num(String.valueOf(q.get("id_cms"))));
        if (p != null) return reply("success", "", "click_target", "product", "target_id", s(p, "id"), "title", s(p, "name"));
        if (c != null) return reply("success", "", "click_target", "category", "target_id", s(c, "id"), "title", s(c, "name"));
        if (page != null) return reply("success", "", "click_target", "cms", "target_id", store.cmsUrl(i(page, "id")), "title", s(page, "title"));
        if (q.containsKey("id_product") || q.containsKey("id_category") || q.containsKey("id_cms"))
            return reply("failure", "This page no longer exists.");
        return reply("success", "", "click_target", "home", "target_id", "", "title", s(store.settings, "name"));
    }

    private JsonObject fcmRegister(Req r) {
        if (r.p("fcm_id").isEmpty()) return reply("failure", "No push token was sent.");
        if (r.p("cart_id").isEmpty()) return reply("failure", "No cart was given.");
        ShopStore.Cart c = store.carts.get(r.p("cart_id"));
        store.pushTokens.put(r.p("cart_id"), o("fcm_id", r.p("fcm_id"), "mobile_platform", r.first("mobile_platform"),
                "email", c == null ? r.email() : c.email, "date_add", LocalDateTime.now().format(ShopStore.STAMP)));
        return reply("success", "The device is registered for notifications.");
    }

    // ----------------------------------------------------------------- catalog

    private boolean hasAttributes(JsonObject p) {
        boolean required = false;
        for (JsonObject f : list(p, "customization")) required |= "1".equals(s(f, "required"));
        return !ShopStore.combos(p).isEmpty() || ShopStore.isBooking(p) || required;
    }

    /** The list tile shape (Gson models/home/Products). */
    private JsonObject listItem(JsonObject p, Req r, ShopStore.Cart cart) {
        JsonObject cur = r.cur();
        boolean discount = d(p, "discount") > 0;
        List<JsonObject> rs = store.reviewsOf(i(p, "id"));
        return o("id", s(p, "id"), "name", s(p, "name"), "src", store.productImage(p, 0),
                "price", store.money(store.listPrice(p, 0), cur), "discount_price", discount ? store.money(store.price(p, 0), cur) : "",
                "discount_percentage", discount ? String.valueOf(i(p, "discount")) : "",
                "new_products", "1".equals(s(p, "new")) ? "1" : "0", "on_sale_products", discount ? "1" : "0",
                "available_for_order", ShopStore.availableForOrder(p) ? "1" : "0", "show_price", "1",
                "is_in_wishlist", String.valueOf(store.inWishlist(r.email(), i(p, "id"))), "has_attributes", hasAttributes(p) ? "1" : "0",
                "cart_quantity", store.qtyInCart(cart, i(p, "id"), -1),
                "averagecomments", rs.isEmpty() ? "" : String.valueOf(store.averageGrade(rs, "grade")), "number_of_reviews", rs.size(),
                "out_of_stock", store.stockOf(p, 0) <= 0 && !ShopStore.allowOutOfStock(p) ? "1" : "0", "image_contentMode", "scaleAspectFill");
    }

    private List<JsonObject> scope(Req r) {
        if (!r.p("search_term").isEmpty()) return store.search(r.p("search_term"));
        return store.categories.containsKey(num(r.p("category_id"))) ? store.productsIn(num(r.p("category_id"))) : new ArrayList<>();
    }

    /** Filter param: JSON {"category":["10"],"size":["2"],"color":["11"],"price":["0-20"],"availability":["in_stock"]}. */
    private List<JsonObject> applyFilter(List<JsonObject> items, String raw) {
        Map<String, Set<String>> sel = new HashMap<>();
        try {
            JsonElement f = new JsonParser().parse(raw);
            if (f.isJsonObject())
                for (Map.Entry<String, JsonElement> e : f.getAsJsonObject().entrySet()) {
                    Set<String> values = new LinkedHashSet<>();
                    if (e.getValue().isJsonArray()) for (JsonElement v : e.getValue().getAsJsonArray()) values.add(v.getAsString());
                    else values.add(e.getValue().getAsString());
                    sel.put(e.getKey().toLowerCase(Locale.ROOT), values);
                }
        } catch (RuntimeException ignored) {
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : items) {
            boolean keep = true;
            for (Map.Entry<String, Set<String>> e : sel.entrySet())
                if (!e.getValue().isEmpty()) keep &= matches(p, e.getKey(), e.getValue());
            if (keep) out.add(p);
        }
        return out;
    }

    private boolean matches(JsonObject p, String group, Set<String> values) {
        for (String v : values) {
            switch (group) {
                case "category":
                    Set<Integer> cats = store.withDescendants(num(v));
                    for (JsonElement c : p.getAsJsonArray("categories")) if (cats.contains(c.getAsInt())) return true;
                    break;
                case "price":
                    String[] range = v.split("-");
                    double price = store.price(p, 0);
                    if (range.length == 2 && price >= num(range[0]) && price < num(range[1])) return true;
                    break;
                case "availability":
                    if (store.stockOf(p, 0) > 0 || ShopStore.allowOutOfStock(p)) return true;
                    break;
                default:
                    for (JsonObject c : ShopStore.combos(p))
                        for (JsonElement av : c.getAsJsonArray("values"))
                            if (String.valueOf(av.getAsInt()).equals(v) && s(store.attrGroups.get(i(store.attrValues.get(av.getAsInt()), "group")), "name").equalsIgnoreCase(group))
                                return true;
            }
        }
        return false;
    }

    private JsonObject categoryDetails(Req r) {
        String term = r.p("search_term");
        JsonObject cat = store.categories.get(num(r.p("category_id")));
        if (term.isEmpty() && cat == null)
            return reply("failure", "This category does not exist.", "fproducts", o("title", "", "products", new JsonArray()));
        List<JsonObject> items = applyFilter(scope(r), r.p("filter"));
        JsonObject cur = r.cur();
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> store.price(p, 0));
        switch (r.p("sort_by")) {
            case "high": items.sort(byPrice.reversed()); break;
            case "name": items.sort(Comparator.comparing(p -> s(p, "name"))); break;
            case "new": items.sort(Comparator.comparing((JsonObject p) -> i(p, "id")).reversed()); break;
            default: items.sort(byPrice);
        }
        int size = r.p("item_count").isEmpty() ? 20 : Math.max(1, num(r.p("item_count")));
        int page = Math.max(1, num(r.p("page_number")));
        ShopStore.Cart cart = r.cart(false);
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(items.size(), page * size); k++) out.add(listItem(items.get(k), r, cart));
        String title = term.isEmpty() ? s(cat, "name") : "Search: " + term;
        return reply("success", items.isEmpty() ? "No products found." : "", "fproducts", o("title", title, "products", out),
                "total_products", items.size(), "currency_code", s(cur, "code"));
    }

    private JsonObject filters(Req r) {
        List<JsonObject> items = scope(r);
        JsonArray groups = new JsonArray();
        JsonObject cat = store.categories.get(num(r.p("category_id")));
        JsonArray cats = new JsonArray();
        for (Map.Entry<Integer, Integer> e : store.parents.entrySet())
            if (e.getValue() == (cat == null ? 0 : i(cat, "id"))) {
                int count = 0;
                for (JsonObject p : items) count += matches(p, "category", Set.of(String.valueOf(e.getKey()))) ? 1 : 0;
                if (count > 0) cats.add(filterItem(String.valueOf(e.getKey()), s(store.categories.get(e.getKey()), "name"), "", count));
            }
        if (cats.size() > 0) groups.add(o("id", "category", "name", "Categories", "title", "Categories", "type", "checkbox", "items", cats));
        for (JsonObject g : store.attrGroups.values()) {
            JsonArray values = new JsonArray();
            for (JsonObject v : store.attrValues.values()) {
                if (i(v, "group") != i(g, "id")) continue;
                int count = 0;
                for (JsonObject p : items) count += matches(p, s(g, "name").toLowerCase(Locale.ROOT), Set.of(s(v, "id"))) ? 1 : 0;
                if (count > 0) values.add(filterItem(s(v, "id"), s(v, "name"), s(v, "color"), count));
            }
            if (values.size() > 0)
                groups.add(o("id", s(g, "name").toLowerCase(Locale.ROOT), "name", s(g, "name"), "title", s(g, "name"), "type", "checkbox", "items", values));
        }
        JsonArray prices = new JsonArray();
        int[] bounds = {0, 20, 50, 100, 500};
        for (int k = 0; k + 1 < bounds.length; k++) {
            String range = bounds[k] + "-" + bounds[k + 1];
            int count = 0;
            for (JsonObject p : items) count += matches(p, "price", Set.of(range)) ? 1 : 0;
            if (count > 0) prices.add(filterItem(range, store.money(bounds[k], r.cur()) + " - " + store.money(bounds[k + 1], r.cur()), "", count));
        }
        if (prices.size() > 0) groups.add(o("id", "price", "name", "Price", "title", "Price", "type", "checkbox", "items", prices));
        int inStock = 0;
        for (JsonObject p : items) inStock += matches(p, "availability", Set.of("in_stock")) ? 1 : 0;
        if (inStock > 0)
            groups.add(o("id", "availability", "name", "Availability", "title", "Availability", "type", "checkbox", "items",
                    List.of(filterItem("in_stock", "In stock", "", inStock))));
        return reply("success", "", "filters", groups, "total_products", items.size());
    }

    private static JsonObject filterItem(String id, String label, String color, int count) {
        return o("id", id, "value", id, "label", label, "name", label, "color", color, "count", count);
    }

    private JsonObject topCategories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject e : list(store.seed, "home"))
            if (s(e, "element_type").equals("categories_top")) for (JsonElement id : e.getAsJsonArray("data")) out.add(topCategory(id.getAsInt()));
        return reply("success", "", "top_categories", out);
    }

    private JsonObject productDetails(Req r) {
        JsonObject p = store.product(r.p("product_id"));
        if (p == null) return reply("failure", "This product does not exist.");
        return reply("success", "", "product", productJson(p, r));
    }

    private JsonObject smallItem(JsonObject p, Req r) {
        JsonObject cur = r.cur();
        boolean discount = d(p, "discount") > 0;
        return o("id", s(p, "id"), "name", s(p, "name"), "src", store.productImage(p, 0), "price", store.money(store.listPrice(p, 0), cur),
                "discount_price", discount ? store.money(store.price(p, 0), cur) : "", "discount_percentage", discount ? String.valueOf(i(p, "discount")) : "",
                "is_in_wishlist", String.valueOf(store.inWishlist(r.email(), i(p, "id"))));
    }

    private JsonObject productJson(JsonObject p, Req r) {
        int id = i(p, "id");
        JsonObject cur = r.cur();
        ShopStore.Cart cart = r.cart(false);
        boolean discount = d(p, "discount") > 0;
        JsonArray images = new JsonArray(), options = new JsonArray(), combinations = new JsonArray(), info = new JsonArray(),
                custom = new JsonArray(), pack = new JsonArray(), accessories = new JsonArray(), attachments = new JsonArray(),
                related = new JsonArray(), sellerInfo = new JsonArray();
        for (int k = 0; k < Math.max(1, i(p, "images")); k++) images.add(o("src", store.productImage(p, k)));
        List<Integer> groupOrder = new ArrayList<>(store.attrGroups.keySet());
        for (JsonObject g : store.attrGroups.values()) {
            JsonArray items = new JsonArray();
            for (JsonObject v : store.attrValues.values()) {
                boolean used = false;
                for (JsonObject c : ShopStore.combos(p)) for (JsonElement x : c.getAsJsonArray("values")) used |= x.getAsInt() == i(v, "id");
                if (used && i(v, "group") == i(g, "id")) items.add(o("id", s(v, "id"), "value", s(v, "name"), "color", s(v, "color")));
            }
            if (items.size() > 0) options.add(o("id", s(g, "id"), "title", s(g, "name"), "items", items));
        }
        for (JsonObject c : ShopStore.combos(p)) {
            List<Integer> values = new ArrayList<>();
            for (JsonElement x : c.getAsJsonArray("values")) values.add(x.getAsInt());
            values.sort(Comparator.comparingInt(v -> groupOrder.indexOf(i(store.attrValues.get(v), "group"))));
            List<String> code = new ArrayList<>();
            for (int v : values) code.add(String.valueOf(v));
            int attr = i(c, "id");
            combinations.add(o("combination_code", String.join("_", code), "id_product_attribute", String.valueOf(attr),
                    "price", d(c, "impact") == 0 ? "0" : store.money(store.price(p, attr), cur), "quantity", String.valueOf(store.stockOf(p, attr)),
                    "minimal_quantity", String.valueOf(ShopStore.minimalQty(p, attr))));
        }
        if (p.has("features")) for (JsonElement f : p.getAsJsonArray("features"))
            info.add(o("name", f.getAsJsonArray().get(0).getAsString(), "value", f.getAsJsonArray().get(1).getAsString()));
        info.add(o("name", "Reference", "value", s(p, "reference")));
        for (JsonObject f : list(p, "customization"))
            custom.add(o("id_customization_field", s(f, "id"), "required", s(f, "required"), "type", s(f, "type"), "title", s(f, "title")));
        if (p.has("pack")) for (JsonElement x : p.getAsJsonArray("pack")) {
            JsonObject item = smallItem(store.products.get(x.getAsJsonArray().get(0).getAsInt()), r);
            item.addProperty("quantity", x.getAsJsonArray().get(1).getAsString());
            pack.add(item);
        }
        if (p.has("accessories")) for (JsonElement x : p.getAsJsonArray("accessories")) accessories.add(smallItem(store.products.get(x.getAsInt()), r));
        for (JsonObject a : list(p, "attachments"))
            attachments.add(o("id_attachment", s(a, "id"), "display_name", s(a, "name"), "description", s(a, "description"),
                    "file_size", s(a, "content").getBytes(StandardCharsets.UTF_8).length + " B",
                    "download_link", store.base + "index.php?controller=attachment&id_attachment=" + s(a, "id")));
        int firstCat = p.getAsJsonArray("categories").get(0).getAsInt();
        for (JsonObject other : store.productsIn(firstCat)) {
            if (i(other, "id") == id || related.size() >= 4) continue;
            JsonObject item = listItem(other, r, cart);
            item.remove("averagecomments");
            item.remove("number_of_reviews");
            related.add(item);
        }
        JsonObject seller = store.sellers.get(i(p, "seller"));
        if (seller != null) sellerInfo.add(sellerInfo(seller, r));
        List<JsonObject> rs = store.reviewsOf(id);
        JsonObject out = o("id_product", s(p, "id"), "name", s(p, "name"), "quantity", String.valueOf(store.stockOf(p, 0)),
                "minimal_quantity", String.valueOf(ShopStore.minimalQty(p, 0)), "available_for_order", ShopStore.availableForOrder(p) ? "1" : "0",
                "show_price", "1", "allow_out_of_stock", ShopStore.allowOutOfStock(p) ? "1" : "0",
                "price", store.money(store.listPrice(p, 0), cur), "discount_price", discount ? store.money(store.price(p, 0), cur) : "",
                "discount_percentage", discount ? String.valueOf(i(p, "discount")) : "", "has_attributes", hasAttributes(p) ? "1" : "0",
                "new_products", "1".equals(s(p, "new")) ? "1" : "0", "on_sale_products", discount ? "1" : "0",
                "averagecomments", rs.isEmpty() ? "" : String.valueOf(store.averageGrade(rs, "grade")), "number_of_reviews", String.valueOf(rs.size()),
                "display_read_reviews", "1", "display_write_reviews", "1", "product_url", store.productUrl(id),
                "product_youtube_url", s(p, "youtube"), "has_file_customization", "0", "customization_message", "",
                "description", s(p, "description"), "short_description", s(p, "short"), "images", images, "options", options,
                "combinations", combinations, "product_info", info, "customization_fields", o("customizable_items", custom),
                "pack_products", o("pack_items", pack), "accessories", o("accessories_items", accessories),
                "product_attachments_array", attachments, "related_products", o("has_related_products", related.size() > 0 ? "1" : "0", "related_products_items", related),
                "seller_info", sellerInfo, "cart_quantity", store.qtyInCart(cart, id, -1),
                "is_in_wishlist", String.valueOf(store.inWishlist(r.email(), id)), "enable_virtual_same_button", store.flag("enable_virtual_same_button"),
                "is_booking_calender_data", ShopStore.isBooking(p) ? 1 : 0);
        if (ShopStore.isBooking(p)) out.add("booking_calender_data", bookingData(p));
        return out;
    }

    private JsonObject bookingData(JsonObject p) {
        JsonObject b = p.getAsJsonObject("booking");
        String type = s(b, "type");
        JsonArray rules = new JsonArray();
        for (JsonObject rule : list(b, "price_rules")) rules.add(o("name", s(rule, "name"), "message", s(rule, "message")));
        JsonObject dates = o("from_date", store.today.format(ShopStore.DAY), "to_date", store.today.plusDays(i(b, "days")).format(ShopStore.DAY));
        JsonObject out = o("product_type", type, "id_booking_product", i(b, "id"), "period_type", s(b, "period_type"), "service_type", s(b, "service_type"),
                "is_quantity_enabled", 1, "is_map_enable", b.has("map") ? 1 : 0, "price_rule", rules);
        if (b.has("map")) {
            out.addProperty("latitude", b.getAsJsonArray("map").get(0).getAsFloat());
            out.addProperty("longitude", b.getAsJsonArray("map").get(1).getAsFloat());
        }
        String html = s(b, "facility_html");
        int hasHtml = html.isEmpty() ? 0 : 1;
        switch (type) {
            case "hotel_booking":
                JsonArray cats = new JsonArray();
                for (JsonObject c : list(b, "categories")) cats.add(o("id_category_room_type", i(c, "id"), "name", s(c, "name")));
                out.add("hotel_data", o("categories", cats, "is_facility_html", hasHtml, "facility_html", html, "is_add_to_cart_enabled", 1));
                break;
            case "daily_rental":
                out.add("daily_rental", o("enabled_dates", dates, "is_time_field", 0, "is_facility_html", hasHtml, "facility_html", html));
                break;
            case "hourly_rental":
                out.add("hourly_rental", o("enabled_dates", dates, "is_time_field", "1", "hide_quantity_field", 0, "is_add_to_cart_enabled", 1,
                        "is_facility_html", hasHtml, "facility_html", html));
                break;
            default:
                out.add("appointment", o("enabled_dates", dates, "is_time_field", 1, "is_add_to_cart_enabled", "1", "is_facility_html", hasHtml, "facility_html", html));
        }
        return out;
    }

    private JsonObject productReviews(Req r) {
        JsonObject p = store.product(r.p("product_id"));
        if (p == null) return reply("failure", "This product does not exist.", "reviews", o("comments", new JsonArray()));
        JsonArray out = new JsonArray();
        List<JsonObject> rs = store.reviewsOf(i(p, "id"));
        for (int k = rs.size() - 1; k >= 0; k--) {
            JsonObject rv = rs.get(k);
            out.add(o("customer_name", s(rv, "customer_name"), "title", s(rv, "title"), "content", s(rv, "content"), "grade", s(rv, "grade"),
                    "date_add", s(rv, "date_add"), "total_useful", "0", "total_advice", "0"));
        }
        return reply("success", "", "reviews", o("comments", out, "average", String.valueOf(store.averageGrade(rs, "grade")), "count", rs.size()));
    }

    private JsonObject saveProductReview(Req r) {
        JsonObject p = store.product(r.p("product_id"));
        double rating = ShopStore.dbl(r.p("rating"));
        String error = p == null ? "This product does not exist." : r.p("customer_name").isEmpty() ? "Please enter your name."
                : r.p("title").isEmpty() ? "Please enter a title." : r.p("content").isEmpty() ? "Please write a comment."
                : rating < 1 || rating > 5 ? "Please give a rating from 1 to 5." : null;
        if (error == null)
            store.reviews.add(o("product_id", i(p, "id"), "customer_name", r.p("customer_name"), "title", r.p("title"), "content", r.p("content"),
                    "grade", Math.round(rating), "date_add", LocalDate.now().format(ShopStore.DAY), "email", r.customer() == null ? "" : r.email()));
        String message = error == null ? "Thank you, your review has been published." : error;
        String status = error == null ? "success" : "failure";
        return reply(status, message, "response", o("status", status, "message", message));
    }

    private JsonObject searchByImage(Req r) {
        int[] rgb;
        int exclude = 0;
        String title;
        if ("visual_same".equals(r.p("search_type"))) {
            JsonObject p = store.product(r.p("product_id"));
            if (p == null) return reply("failure", "This product does not exist.");
            rgb = rgb(s(p, "color"));
            exclude = i(p, "id");
            title = "Similar to " + s(p, "name");
        } else {
            byte[] file = r.files.get("file");
            BufferedImage img = null;
            try {
                if (file != null) img = ImageIO.read(new ByteArrayInputStream(file));
            } catch (IOException ignored) {
            }
            if (img == null) return reply("failure", file == null ? "Please choose an image." : "The file is not an image.");
            long red = 0, green = 0, blue = 0, n = 0;
            for (int x = 0; x < img.getWidth(); x += Math.max(1, img.getWidth() / 32))
                for (int y = 0; y < img.getHeight(); y += Math.max(1, img.getHeight() / 32)) {
                    int c = img.getRGB(x, y);
                    red += (c >> 16) & 255;
                    green += (c >> 8) & 255;
                    blue += c & 255;
                    n++;
                }
            rgb = new int[]{(int) (red / n), (int) (green / n), (int) (blue / n)};
            title = "Image search results";
        }
        // products whose colour lies within a distance of 100 (RGB) of the image's, nearest first, at most 4
        List<JsonObject> all = new ArrayList<>();
        final int[] target = rgb;
        for (JsonObject p : store.products.values()) if (i(p, "id") != exclude && distance(target, s(p, "color")) <= 100) all.add(p);
        all.sort(Comparator.comparingDouble(p -> distance(target, s(p, "color"))));
        if (all.isEmpty()) return reply("success", "No product looks like this image.");
        ShopStore.Cart cart = r.cart(false);
        JsonArray out = new JsonArray();
        for (JsonObject p : all.subList(0, Math.min(4, all.size()))) out.add(listItem(p, r, cart));
        return reply("success", "", "fproducts", o("title", title, "products", out));
    }

    private static double distance(int[] rgb, String hex) {
        int[] c = rgb(hex);
        return Math.sqrt(Math.pow(c[0] - rgb[0], 2) + Math.pow(c[1] - rgb[1], 2) + Math.pow(c[2] - rgb[2], 2));
    }

    private static int[] rgb(String hex) {
        int v = Integer.parseInt(hex, 16);
        return new int[]{(v >> 16) & 255, (v >> 8) & 255, v & 255};
    }

    // ----------------------------------------------------------------- cart

    void applyShippings(ShopStore.Cart c, Req r) {
        if (c == null || r.p("pp_shippings").isEmpty()) return;
        try {
            for (JsonElement e : new JsonParser().parse(r.p("pp_shippings")).getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                if (store.carrier(i(x, "shipping_id")) != null) c.carriers.put(i(x, "product_id"), i(x, "shipping_id"));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** The cart shape of API.md §3.0 (without the outer envelope). */
    JsonObject cartFields(ShopStore.Cart c, Req r) {
        if (c == null) c = new ShopStore.Cart(0, "");
        JsonObject cur = r.cur();
        JsonArray products = new JsonArray(), totals = new JsonArray(), vouchers = new JsonArray();
        boolean physical = false;
        for (ShopStore.Line l : c.lines) {
            JsonObject p = store.products.get(l.pid);
            physical |= l.booking == null;
            JsonArray items = new JsonArray(), custom = new JsonArray();
            if (l.booking != null) items.add(o("name", "Booking", "value", s(l.booking, "label")));
            else if (l.attr != 0) for (String part : store.comboLabel(p, l.attr).split(", "))
                items.add(o("name", part.split(": ")[0], "value", part.split(": ")[1]));
            for (JsonElement t : l.texts) {
                JsonObject text = t.getAsJsonObject();
                String title = "";
                for (JsonObject f : list(p, "customization")) if (i(f, "id") == i(text, "id_customization_field")) title = s(f, "title");
                custom.add(o("id_customization_field", s(text, "id_customization_field"), "title", title, "value", s(text, "text_value")));
                items.add(o("name", title, "value", s(text, "text_value")));
            }
            double unit = store.lineUnit(l);
            boolean inStock = l.booking != null || ShopStore.allowOutOfStock(p) || store.qtyInCart(c, l.pid, l.attr) <= store.stockOf(p, l.attr);
            products.add(o("product_id", String.valueOf(l.pid), "id_product_attribute", String.valueOf(l.attr),
                    "id_customization_field", l.customization == 0 ? "" : String.valueOf(l.customization), "name", s(p, "name"),
                    "src", store.productImage(p, 0), "price", store.money(unit, cur), "quantity", String.valueOf(l.qty),
                    "total", store.money(unit * l.qty, cur), "minimal_quantity", String.valueOf(ShopStore.minimalQty(p, l.attr)),
                    "discount_percentage", l.booking == null && d(p, "discount") > 0 ? String.valueOf(i(p, "discount")) : "",
                    "stock", inStock, "is_gift_product", "0", "customizable_items", custom, "product_items", items,
                    "id_shipping", l.booking == null ? String.valueOf(store.carrierOf(c, l)) : ""));
        }
        Map<String, Double> t = c.lines.isEmpty() ? Map.of("subtotal", 0.0, "shipping", 0.0, "gift", 0.0, "discount", 0.0, "total", 0.0) : store.totals(c);
        totals.add(o("name", "Subtotal", "value", store.money(t.get("subtotal"), cur)));
        if (physical) totals.add(o("name", "Shipping", "value", t.get("shipping") == 0 ? "Free" : store.money(t.get("shipping"), cur)));
        if (c.gift) totals.add(o("name", "Gift wrapping", "value", store.money(t.get("gift"), cur)));
        totals.add(o("name", "Total", "value", store.money(t.get("total"), cur)));  // discounts: one "vouchers" row each
        StringBuilder html = new StringBuilder();
        for (String code : c.vouchers) {
            JsonObject v = store.voucher(code);
            double value = ShopStore.voucherValue(v, t.get("subtotal"), t.get("shipping"));
            vouchers.add(o("id", code, "code", code, "name", s(v, "name"), "value", "-" + store.money(value, cur)));
            html.append("<b>").append(code).append("</b> ").append(s(v, "name")).append(" (-").append(store.money(value, cur)).append(")<br/>");
        }
        boolean giftAvailable = physical && d(store.settings, "gift_wrapping_price") > 0;
        return o("products", products, "total", totals, "totals", totals, "vouchers", vouchers,
                "gift_wrapping", o("available", giftAvailable ? "1" : "0", "applied", c.gift ? "1" : "0",
                        "cost_text", "(+" + store.money(d(store.settings, "gift_wrapping_price"), cur) + ")", "message", c.giftMessage),
                "delay_shipping", o("available", physical && "1".equals(s(store.settings, "delay_shipping")) ? "1" : "0", "applied", c.delay ? "1" : "0"),
                "voucher_allowed", store.flag("voucher_allowed"), "voucher_html", html.toString(),
                "minimum_purchase_message", c.lines.isEmpty() ? "" : store.minimumPurchaseMessage(c, cur),
                "guest_checkout_enabled", store.flag("guest_checkout_enabled"), "total_cart_items", ShopStore.count(c),
                "order_total", store.amount(t.get("total"), cur), "order_total_text", store.money(t.get("total"), cur),
                "currency_code", s(cur, "code"), "currency_symbol", s(cur, "symbol"));
    }

    /** Envelope + cart fields at the root and again inside "cart" (API.md §3.0). */
    private JsonObject cartReply(ShopStore.Cart c, Req r, String status, String message, boolean sendCartId) {
        JsonObject fields = cartFields(c, r), out = reply(status, message);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) out.add(e.getKey(), e.getValue());
        out.add("cart", fields.deepCopy());
        if (sendCartId && c != null) out.addProperty("cart_id", c.token);
        return out;
    }

    private JsonObject cartDetails(Req r) {
        String token = r.p("session_data");
        ShopStore.Cart c = r.cart(false);
        applyShippings(c, r);
        return cartReply(c, r, "success", c == null || c.lines.isEmpty() ? "Your cart is empty." : "", c != null && !c.token.equals(token));
    }

    private JsonObject addToCart(Req r) {
        JsonObject req = r.json("cart_products");
        if (req == null || !req.has("cart_products")) return reply("failure", "No product was sent.");
        ShopStore.Cart c = r.cart(true);
        JsonArray texts = new JsonArray();
        for (JsonObject t : list(req, "customization_details"))
            if (!s(t, "text_value").trim().isEmpty())
                texts.add(o("id_customization_field", i(t, "id_customization_field"), "text_value", s(t, "text_value").trim()));
        String name = "";
        for (JsonObject item : list(req, "cart_products")) {
            JsonObject p = store.product(item.has("id_product") ? s(item, "id_product") : s(item, "product_id"));
            if (p == null) return reply("failure", "This product does not exist.");
            name = s(p, "name");
            String error;
            if (item.has("kb_checkin_selected")) {
                JsonObject ci = item.getAsJsonObject("kb_checkin_selected"), co = item.getAsJsonObject("kb_checkout_selected");
                Map<String, String> in = new HashMap<>();
                for (String side : new String[]{"checkin", "checkout"}) {
                    JsonObject x = side.equals("checkin") ? ci : co;
                    if (x == null) continue;
                    in.put(side + "_date", s(x, "date").isEmpty() ? s(x, "day") : s(x, "date"));
                    in.put(side + "_month", s(x, "months"));
                    in.put(side + "_year", s(x, "year"));
                    in.put(side + "_hours", s(x, "hours"));
                    in.put(side + "_minutes", s(x, "minutes"));
                }
                in.put("id_hotel_room", s(item, "id_hotel_room"));
                in.put("time_slot", s(item, "time_slot"));
                in.put("quantity", s(item, "quantity").isEmpty() ? "1" : s(item, "quantity"));
                JsonObject q = store.quote(p, in);
                error = q.has("error") ? s(q, "error") : null;
                if (error == null) store.addBookingLine(c, p, q.getAsJsonObject("booking"), d(q, "price"), i(q, "quantity"));
            } else {
                int qty = num(s(item, "minimal_quantity")) > 0 ? num(s(item, "minimal_quantity")) : Math.max(1, num(s(item, "quantity")));
                int attr = num(s(item, "id_product_attribute"));
                if (attr == 0 && !list(item, "option").isEmpty()) {
                    Set<Integer> values = new LinkedHashSet<>();
                    for (JsonObject opt : list(item, "option")) values.add(num(s(opt, "selected_value_id")));
                    attr = store.comboFor(p, values);
                }
                JsonArray own = new JsonArray();
                for (JsonElement t : texts)
                    for (JsonObject f : list(p, "customization"))
                        if (i(f, "id") == i(t.getAsJsonObject(), "id_customization_field")) own.add(t);
                error = store.addLine(c, p, attr, qty, own);
            }
            if (error != null) return reply("failure", error, "session_data", c.token, "total_cart_items", ShopStore.count(c));
        }
        int count = ShopStore.count(c);
        return reply("success", name + " was added to your cart.", "session_data", c.token, "total_cart_items", count, "cart", o("total_cart_items", count));
    }

    private JsonObject updateQuantity(Req r, boolean remove) {
        ShopStore.Cart c = r.cart(false);
        JsonObject req = r.json("cart_products");
        if (c == null || c.lines.isEmpty()) return cartReply(c, r, "failure", "Your cart is empty.", false);
        if (req == null) return cartReply(c, r, "failure", "No product was sent.", false);
        for (JsonObject item : list(req, "cart_products")) {
            List<ShopStore.Line> lines = ShopStore.findLines(c, s(item, "product_id"), s(item, "id_product_attribute"), s(item, "id_customization_field"));
            if (lines.isEmpty()) return cartReply(c, r, "failure", "This product is not in your cart.", false);
            if (remove) {
                c.lines.removeAll(lines);
            } else {
                String error = store.setQuantity(c, lines.get(0), num(s(item, "quantity")));
                if (error != null) return cartReply(c, r, "failure", error, false);
            }
        }
        applyShippings(c, r);
        if (c.lines.isEmpty()) c.vouchers.clear();
        return cartReply(c, r, "success", remove ? "The product was removed from your cart." : "Your cart has been updated.", false);
    }

    private JsonObject applyVoucher(Req r) {
        ShopStore.Cart c = r.cart(false);
        boolean voucher = "add_voucher".equals(r.p("request_type"));
        String code = voucher ? r.p("voucher") : r.first("coupon", "coupon_code", "voucher");
        String error = c == null ? "Your cart is empty." : code.isEmpty() ? "Please enter a " + (voucher ? "voucher" : "coupon") + " code." : store.applyVoucher(c, code);
        applyShippings(c, r);
        String status = error == null ? "success" : "failure", message = error == null ? "The code " + code.toUpperCase(Locale.ROOT) + " has been applied." : error;
        JsonObject out = cartReply(c, r, status, message, false);
        out.add("coupon", o("status", status, "message", message));
        return out;
    }

    /** Removes the code sent (or the last one applied). The app reads coupon.status "failure" as "removed". */
    private JsonObject removeVoucher(Req r) {
        ShopStore.Cart c = r.cart(false);
        String code = r.first("voucher", "coupon", "coupon_code");
        if (code.isEmpty() && c != null && !c.vouchers.isEmpty()) code = c.vouchers.get(c.vouchers.size() - 1);
        boolean removed = false;
        if (c != null) for (String v : new ArrayList<>(c.vouchers)) if (v.equalsIgnoreCase(code)) removed |= c.vouchers.remove(v);
        String message = removed ? "The code " + code.toUpperCase(Locale.ROOT) + " has been removed." : "No such code is applied to your cart.";
        JsonObject out = cartReply(c, r, removed ? "success" : "failure", message, false);
        out.add("coupon", o("status", removed ? "failure" : "success", "message", message));
        return out;
    }

    private JsonObject cartOption(Req r, String option, boolean on) {
        ShopStore.Cart c = r.cart(false);
        if (c == null || c.lines.isEmpty()) return cartReply(c, r, "failure", "Your cart is empty.", false);
        applyShippings(c, r);
        JsonObject fields = cartFields(c, r);
        boolean available = "1".equals(s(fields.getAsJsonObject(option.equals("gift") ? "gift_wrapping" : "delay_shipping"), "available"));
        if (on && !available) return cartReply(c, r, "failure", "This option is not available for your cart.", false);
        if (option.equals("gift")) {
            c.gift = on;
            if (!on) c.giftMessage = "";
        } else {
            c.delay = on;
        }
        String message = option.equals("gift") ? (on ? "Gift wrapping added." : "Gift wrapping removed.")
                : (on ? "Available items will ship first." : "All items will ship together.");
        return cartReply(c, r, "success", message, false);
    }

    private JsonObject saveGiftMessage(Req r) {
        ShopStore.Cart c = r.cart(false);
        if (c == null || c.lines.isEmpty()) return cartReply(c, r, "failure", "Your cart is empty.", false);
        if (r.p("message").length() > 300) return cartReply(c, r, "failure", "The gift message must be at most 300 characters.", false);
        c.gift = true;
        c.giftMessage = r.p("message");
        applyShippings(c, r);
        return cartReply(c, r, "success", "Your gift message has been saved.", false);
    }

    private JsonObject reorder(Req r) {
        JsonObject order = store.order(r.email(), r.p("order_id"));
        String token = r.p("session_data");
        if (order == null) return cartReply(r.cart(false), r, "failure", "This order does not exist.", false);
        ShopStore.Cart c = r.cart(true);
        List<String> skipped = new ArrayList<>();
        for (JsonObject line : list(order, "lines")) {
            JsonObject p = store.products.get(i(line, "product_id"));
            String error = p == null ? "gone" : line.get("booking").isJsonObject() ? "booking"
                    : store.addLine(c, p, i(line, "id_product_attribute"), i(line, "quantity"), line.getAsJsonArray("customization").deepCopy());
            if (error != null) skipped.add(s(line, "name"));
        }
        applyShippings(c, r);
        String message = "The products of order " + s(order, "reference") + " were added to your cart."
                + (skipped.isEmpty() ? "" : " Not available any more: " + String.join(", ", skipped) + ".");
        return cartReply(c, r, c.lines.isEmpty() ? "failure" : "success", message, !c.token.equals(token));
    }

    // ----------------------------------------------------------------- account

    private JsonArray titles() {
        JsonArray out = new JsonArray();
        for (JsonElement t : store.settings.getAsJsonArray("titles"))
            out.add(o("id", t.getAsJsonArray().get(0).getAsString(), "label", t.getAsJsonArray().get(1).getAsString()));
        return out;
    }

    private JsonObject loginSuccess(JsonObject cu, Req r, String message) {
        ShopStore.Cart c = store.loginCart(cu, r.p("session_data"), r.device());
        JsonObject user = o("status", "success", "message", message, "wishlist_count", String.valueOf(store.wishlist(s(cu, "email")).size()),
                "cart_count", String.valueOf(ShopStore.count(c)), "session_data", c.token, "email", s(cu, "email"),
                "first_name", s(cu, "first_name"), "last_name", s(cu, "last_name"), "is_seller", s(cu, "is_seller"));
        return reply("success", message, "login_user", user, "session_data", c.token);
    }

    private static JsonObject loginFailure(String message) {
        return reply("failure", message, "login_user", o("status", "failure", "message", message));
    }

    private JsonObject login(Req r) {
        JsonObject cu = r.customer();
        if (cu == null || cu.get("guest").getAsBoolean() || s(cu, "password").isEmpty() || !s(cu, "password").equals(r.form.getOrDefault("password", "")))
            return loginFailure("Authentication failed: wrong e-mail address or password.");
        return loginSuccess(cu, r, "Welcome back, " + s(cu, "first_name") + "!");
    }

    private JsonObject loginViaEmail(Req r) {
        JsonObject cu = store.customer(r.p("email_id"));
        if (cu == null || r.p("unique_id").isEmpty() || !store.fingerprints.getOrDefault(s(cu, "email"), Set.of()).contains(r.p("unique_id")))
            return loginFailure("Fingerprint login is not set up for this account on this device.");
        return loginSuccess(cu, r, "Welcome back, " + s(cu, "first_name") + "!");
    }

    private JsonObject checkPhone(Req r) {
        if (ShopStore.digits(r.p("mobile_number")).isEmpty()) return reply("failure", "Please enter your mobile number.", "does_mobile_number_exists", "false");
        boolean exists = store.customerByPhone(r.p("mobile_number"), r.p("country_code")) != null;
        return reply("success", exists ? "" : "No account uses this mobile number.", "does_mobile_number_exists", String.valueOf(exists));
    }

    private JsonObject loginViaPhone(Req r) {
        JsonObject cu = store.customerByPhone(r.p("mobile_number"), r.p("country_code"));
        if (cu == null) return loginFailure("No account uses this mobile number.");
        return loginSuccess(cu, r, "Welcome back, " + s(cu, "first_name") + "!");
    }

    private JsonObject socialLogin(Req r) {
        JsonObject in = r.json("login");
        String email = in == null ? "" : ShopStore.key(s(in, "email"));
        if (email.isEmpty()) return loginFailure("The social account did not give an e-mail address.");
        JsonObject cu = store.customer(email);
        if (cu == null)
            cu = store.addCustomer(o("email", email, "first_name", s(in, "first_name"), "last_name", s(in, "last_name"), "social", "1"));
        else if (cu.get("guest").getAsBoolean()) {
            cu.addProperty("guest", false);
            cu.addProperty("social", "1");
        }
        return loginSuccess(cu, r, "Welcome, " + s(cu, "first_name") + "!");
    }

    private JsonObject forgotPassword(Req r) {
        JsonObject cu = r.customer();
        if (cu == null || cu.get("guest").getAsBoolean()) return reply("failure", "No account is registered with this e-mail address.");
        cu.addProperty("password_reset_requested", LocalDateTime.now().format(ShopStore.STAMP));
        return reply("success", "A link to reset your password has been sent to " + s(cu, "email") + ".");
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonObject register(Req r) {
        JsonObject in = r.json("signup");
        String email = in == null ? "" : ShopStore.key(s(in, "email"));
        JsonObject existing = store.customer(email), samePhone = in == null ? null : store.customerByPhone(s(in, "mobile_number"), s(in, "country_code"));
        String error = in == null ? "No registration data was sent." : !validEmail(email) ? "Please enter a valid e-mail address."
                : s(in, "first_name").trim().isEmpty() || s(in, "last_name").trim().isEmpty() ? "Please enter your first and last name."
                : s(in, "password").length() < 5 ? "The password must have at least 5 characters."
                : existing != null && !existing.get("guest").getAsBoolean() ? "An account is already registered with this e-mail address."
                : samePhone != null && samePhone != existing ? "This mobile number is already used by another account." : null;
        if (error != null) return reply("failure", error, "signup_user", o("status", "failure", "message", error));
        JsonObject cu = existing != null ? existing : store.addCustomer(o("email", email));
        boolean seller = "1".equals(s(in, "is_seller")) && "1".equals(store.flag("is_seller_registration_enabled"));
        for (String k : new String[]{"title", "first_name", "last_name", "dob", "mobile_number", "country_code"}) cu.addProperty(k, s(in, k).trim());
        cu.addProperty("password", s(in, "password"));
        cu.addProperty("guest", false);
        cu.addProperty("is_seller", seller ? "1" : "0");
        ShopStore.Cart c = store.cart(r.p("session_data"), email, r.device(), false);
        if (c != null && c.email.isEmpty()) c.email = email;
        String message = "Your account has been created." + (seller ? " Your seller request will be reviewed by the shop." : "");
        return reply("success", message, "signup_user", o("status", "success", "message", message));
    }

    private JsonObject guestRegistration(Req r) {
        JsonObject in = r.json("guest");
        if (in == null) in = r.json("signup");
        if (in == null) in = r.json("login");
        if (in == null) in = o("email", r.p("email"), "first_name", r.first("first_name", "firstname"), "last_name", r.first("last_name", "lastname"));
        String email = ShopStore.key(s(in, "email"));
        String first = s(in, "first_name").isEmpty() ? s(in, "firstname") : s(in, "first_name");
        String last = s(in, "last_name").isEmpty() ? s(in, "lastname") : s(in, "last_name");
        JsonObject cu = store.customer(email);
        if (!validEmail(email)) return loginFailure("Please enter a valid e-mail address.");
        if (first.trim().isEmpty() || last.trim().isEmpty()) return loginFailure("Please enter your first and last name.");
        if (cu != null && !cu.get("guest").getAsBoolean()) return loginFailure("An account already exists with this e-mail address, please log in.");
        if (cu == null) cu = store.addCustomer(o("email", email, "guest", true));
        cu.addProperty("first_name", first.trim());
        cu.addProperty("last_name", last.trim());
        return loginSuccess(cu, r, "You are checking out as a guest.");
    }

    private JsonObject mapEmailWithUuid(Req r) {
        JsonObject cu = store.customer(r.p("email_id"));
        if (cu == null || cu.get("guest").getAsBoolean()) return reply("failure", "No account is registered with this e-mail address.");
        if (r.p("unique_id").isEmpty()) return reply("failure", "The device could not be identified.");
        store.fingerprints.computeIfAbsent(s(cu, "email"), k -> new LinkedHashSet<>()).add(r.p("unique_id"));
        return reply("success", "Fingerprint login is now enabled for " + s(cu, "email") + " on this device.");
    }

    private JsonObject updateProfile(Req r) {
        JsonObject cu = r.customer(), in = r.json("personal_info");
        if (cu == null) return reply("failure", "Please log in first.");
        if (in == null) return reply("failure", "No data was sent.");
        boolean noPassword = s(cu, "password").isEmpty();
        String error = !noPassword && !s(cu, "password").equals(s(in, "password")) ? "Your current password is not correct."
                : s(in, "first_name").trim().isEmpty() || s(in, "last_name").trim().isEmpty() ? "Please enter your first and last name."
                : !s(in, "new_password").isEmpty() && !s(in, "new_password").equals(s(in, "cnfrm_password")) ? "The new passwords do not match."
                : !s(in, "new_password").isEmpty() && s(in, "new_password").length() < 5 ? "The new password must have at least 5 characters." : null;
        if (error != null) return reply("failure", error);
        cu.addProperty("first_name", s(in, "first_name").trim());
        cu.addProperty("last_name", s(in, "last_name").trim());
        if (!s(in, "title").isEmpty()) cu.addProperty("title", s(in, "title"));
        if (!s(in, "new_password").isEmpty()) cu.addProperty("password", s(in, "new_password"));
        return reply("success", "Your personal information has been updated.");
    }

    private JsonObject orderSummary(JsonObject order) {
        JsonObject cur = store.currency(s(order, "id_currency"));
        int n = 0;
        for (JsonObject l : list(order, "lines")) n += i(l, "quantity");
        return o("order_id", s(order, "id"), "id_order", s(order, "id"), "order_reference", s(order, "reference"), "reference", s(order, "reference"),
                "date_added", s(order, "date_add"), "status", s(order, "status"), "payment", s(order, "payment"),
                "total", store.money(d(order, "total"), cur), "product_count", String.valueOf(n));
    }

    private JsonObject orders(Req r) {
        JsonObject cu = r.customer();
        JsonArray history = new JsonArray();
        for (int k = store.orders.size() - 1; k >= 0 && cu != null; k--)
            if (s(store.orders.get(k), "email").equals(s(cu, "email"))) history.add(orderSummary(store.orders.get(k)));
        JsonObject info = o("firstname", s(cu, "first_name"), "lastname", s(cu, "last_name"), "gender", s(cu, "title"), "email", s(cu, "email"),
                "titles", titles());
        return reply(cu == null ? "failure" : "success", cu == null ? "Please log in first." : "", "personal_info", info, "order_history", history);
    }

    private JsonObject orderDetails(Req r) {
        JsonObject order = store.order(r.email(), r.p("order_id"));
        if (order == null) return reply("failure", "This order does not exist.");
        JsonObject cur = store.currency(s(order, "id_currency")), details = orderSummary(order);
        JsonArray products = new JsonArray(), totals = new JsonArray();
        boolean reorder = false;
        for (JsonObject l : list(order, "lines")) {
            reorder |= !l.get("booking").isJsonObject();
            JsonObject p = store.products.get(i(l, "product_id"));
            products.add(o("product_id", s(l, "product_id"), "id_product_attribute", s(l, "id_product_attribute"), "name", s(l, "name"),
                    "attributes", s(l, "attributes"), "quantity", s(l, "quantity"), "price", store.money(d(l, "unit_price"), cur),
                    "total", store.money(d(l, "total"), cur), "src", p == null ? "" : store.productImage(p, 0), "customization", l.get("customization")));
        }
        totals.add(o("name", "Subtotal", "value", store.money(d(order, "subtotal"), cur)));
        totals.add(o("name", "Shipping", "value", store.money(d(order, "shipping"), cur)));
        if (d(order, "gift_wrapping") > 0) totals.add(o("name", "Gift wrapping", "value", store.money(d(order, "gift_wrapping"), cur)));
        if (d(order, "discount") > 0) totals.add(o("name", "Discount", "value", "-" + store.money(d(order, "discount"), cur)));
        totals.add(o("name", "Total", "value", store.money(d(order, "total"), cur)));
        details.add("products", products);
        details.add("totals", totals);
        details.add("shipping_address", order.get("address").isJsonObject() ? addressJson(order.getAsJsonObject("address")) : o());
        details.addProperty("gift_message", s(order, "gift_message"));
        details.addProperty("order_message", s(order, "message"));
        details.addProperty("allow_reorder", reorder ? "1" : "0");
        details.add("status_history", ShopStore.el(List.of(o("status", s(order, "status"), "date", s(order, "date_add")))));
        return reply("success", "", "order_details", details);
    }

    // ----------------------------------------------------------------- addresses, checkout, payment

    JsonObject addressJson(JsonObject a) {
        JsonObject country = store.country(i(a, "id_country"));
        String mobile = s(a, "phone_mobile").isEmpty() ? s(a, "phone") : s(a, "phone_mobile");
        return o("id_shipping_address", s(a, "id"), "id_address", s(a, "id"), "alias", s(a, "alias"), "firstname", s(a, "firstname"),
                "lastname", s(a, "lastname"), "company", s(a, "company"), "address1", s(a, "address1"), "address2", s(a, "address2"),
                "city", s(a, "city"), "postcode", s(a, "postcode"), "id_country", s(a, "id_country"), "country", s(country, "name"),
                "id_state", s(a, "id_state"), "state", ShopStore.stateName(country, i(a, "id_state")), "phone", s(a, "phone"),
                "phone_mobile", s(a, "phone_mobile"), "mobile_no", mobile, "other", s(a, "other"));
    }

    private JsonObject addressList(JsonObject cu, Object... more) {
        JsonArray out = new JsonArray();
        List<JsonObject> mine = cu == null ? List.of() : store.addressesOf(s(cu, "email"));
        for (JsonObject a : mine) out.add(addressJson(a));
        JsonObject reply = reply(cu == null ? "failure" : "success", cu == null ? "Please log in first." : "", "shipping_address", out,
                "default_address", mine.size() == 1 ? "1" : "0");
        for (Map.Entry<String, JsonElement> e : o(more).entrySet()) reply.add(e.getKey(), e.getValue());
        return reply;
    }

    private JsonObject customerAddresses(Req r) {
        return addressList(r.customer());
    }

    private JsonObject addressForm(Req r) {
        JsonObject cu = r.customer(), a = cu == null ? null : store.address(s(cu, "email"), num(r.p("id_shipping_address")));
        if (a == null) a = o("firstname", s(cu, "first_name"), "lastname", s(cu, "last_name"), "id_country", r.p("id_country").isEmpty() ? "8" : r.p("id_country"));
        JsonObject country = store.country(i(a, "id_country"));
        JsonArray countries = new JsonArray(), states = new JsonArray(), fields = new JsonArray();
        for (JsonObject c : list(store.settings, "countries")) countries.add(o("id", s(c, "id"), "name", s(c, "name")));
        for (JsonElement st : country.getAsJsonArray("states"))
            states.add(o("id", st.getAsJsonArray().get(0).getAsString(), "name", st.getAsJsonArray().get(1).getAsString()));
        Object[][] spec = {{"alias", "Address title", "textfield", "0"}, {"firstname", "First name", "textfield", "1"}, {"lastname", "Last name", "textfield", "1"},
                {"company", "Company", "textfield", "0"}, {"address1", "Address", "textfield", "1"}, {"address2", "Address (line 2)", "textfield", "0"},
                {"postcode", "Zip/Postal code", "textfield", "1"}, {"city", "City", "textfield", "1"}, {"id_country", "Country", "dropdownfield", "1"},
                {"id_state", "State", "dropdownfield", states.size() > 0 ? "1" : "0"}, {"phone", "Phone", "textfield", "0"},
                {"phone_mobile", "Mobile phone", "textfield", "0"}, {"other", "Other information", "textarea", "0"}};
        for (Object[] f : spec) {
            if (f[0].equals("id_state") && states.size() == 0) continue;
            JsonObject field = o("name", f[0], "label", f[1], "type", f[2], "required", f[3], "value", s(a, (String) f[0]));
            if (f[0].equals("id_country")) field.add("options", countries);
            if (f[0].equals("id_state")) field.add("options", states);
            fields.add(field);
        }
        return reply(cu == null ? "failure" : "success", cu == null ? "Please log in first." : "", "address_form", fields,
                "id_shipping_address", a.has("id") ? s(a, "id") : "", "countries", countries);
    }

    private JsonObject regions(Req r) {
        JsonObject country = store.country(num(r.first("id_country", "country_id")));
        if (country == null) return reply("failure", "Please choose a valid country.", "states", new JsonArray());
        JsonArray states = new JsonArray();
        for (JsonElement st : country.getAsJsonArray("states"))
            states.add(o("id", st.getAsJsonArray().get(0).getAsString(), "id_state", st.getAsJsonArray().get(0).getAsString(), "name", st.getAsJsonArray().get(1).getAsString()));
        return reply("success", "", "states", states, "contains_states", states.size() > 0 ? "1" : "0", "call_prefix", s(country, "prefix"));
    }

    /** Address data: a JSON param (shipping_address / address) or the fields posted flat. */
    private JsonObject saveAddress(Req r, boolean update) {
        JsonObject cu = r.customer(), in = r.json("shipping_address");
        if (in == null) in = r.json("address");
        if (in == null) {
            in = new JsonObject();
            for (Map.Entry<String, String> e : r.form.entrySet()) in.addProperty(e.getKey(), e.getValue());
        }
        if (cu == null) return addressList(null);
        int id = update ? num(s(in, "id_shipping_address").isEmpty() ? r.p("id_shipping_address") : s(in, "id_shipping_address")) : 0;
        if (update && store.address(s(cu, "email"), id) == null) return reply("failure", "This address does not exist.");
        Object saved = store.saveAddress(cu, id, in);
        if (saved instanceof String) return reply("failure", (String) saved);
        JsonObject a = (JsonObject) saved;
        ShopStore.Cart c = r.cart(false);
        if (c != null) c.address = i(a, "id");
        JsonObject out = addressList(cu, "id_shipping_address", s(a, "id"), "address", addressJson(a));
        out.addProperty("message", update ? "The address has been updated." : "The address has been added.");
        return out;
    }

    private JsonObject checkout(Req r) {
        JsonObject cu = r.customer();
        ShopStore.Cart c = r.cart(false);
        if (c == null || c.lines.isEmpty()) return cartReply(c, r, "failure", "Your cart is empty.", false);
        if (cu == null) return cartReply(c, r, "failure", "Please log in or continue as a guest first.", false);
        JsonObject address = store.address(s(cu, "email"), num(r.first("id_shipping_address", "shipping_address_id", "id_address_delivery")));
        if (address == null) address = store.address(s(cu, "email"), c.address);
        if (address == null && !store.addressesOf(s(cu, "email")).isEmpty()) address = store.addressesOf(s(cu, "email")).get(0);
        if (address != null) c.address = i(address, "id");
        JsonObject billing = store.address(s(cu, "email"), num(r.first("id_billing_address", "billing_address_id", "id_address_invoice")));
        int carrier = num(r.first("shipping_method", "id_carrier", "shipping_id", "carrier_id"));
        if (store.carrier(carrier) != null) {
            c.carrier = carrier;
            c.carriers.clear();
        }
        applyShippings(c, r);
        if (!r.p("order_message").isEmpty()) c.message = r.p("order_message");
        boolean physical = false;
        for (ShopStore.Line l : c.lines) physical |= l.booking == null;
        if (address == null && physical) return cartReply(c, r, "failure", "Please add a delivery address.", false);
        JsonObject out = cartReply(c, r, "success", "", false);
        JsonArray methods = new JsonArray();
        double subtotal = store.totals(c).get("subtotal");
        int current = c.carrier != 0 ? c.carrier : i(list(store.settings, "carriers").get(0), "id");
        for (JsonObject ca : list(store.settings, "carriers")) {
            boolean free = d(ca, "price") == 0 || (ca.has("free_above") && subtotal >= d(ca, "free_above"));
            methods.add(o("id", s(ca, "id"), "code", s(ca, "id"), "name", s(ca, "name"), "description", s(ca, "delay"), "delay_text", s(ca, "delay"),
                    "price", free ? "Free" : store.money(d(ca, "price"), r.cur()), "selected", i(ca, "id") == current ? "1" : "0"));
        }
        out.add("shipping_methods", methods);
        out.addProperty("id_shipping_address", address == null ? "" : s(address, "id"));
        out.add("shipping_address", address == null ? o() : addressJson(address));
        out.add("billing_address", billing != null ? addressJson(billing) : address == null ? o() : addressJson(address));
        out.addProperty("order_message", c.message);
        return out;
    }

    private JsonObject paymentMethods(Req r) {
        ShopStore.Cart c = r.cart(false);
        JsonArray methods = new JsonArray();
        for (JsonObject m : list(store.settings, "payment_methods"))
            methods.add(o("payment_method_code", s(m, "code"), "payment_method_name", s(m, "name"), "name", s(m, "name"), "description", s(m, "text"),
                    "configurations", o("client_id", "", "payment_method_mode", "")));
        if (c == null || c.lines.isEmpty()) return reply("failure", "Your cart is empty.", "payment_methods", new JsonArray());
        return reply("success", "", "payment_methods", methods, "order_total", store.amount(store.totals(c).get("total"), r.cur()),
                "currency_code", s(r.cur(), "code"));
    }

    JsonObject paymentMethod(String code) {
        for (JsonObject m : list(store.settings, "payment_methods")) if (s(m, "code").equalsIgnoreCase(code)) return m;
        return null;
    }

    static String awaitingState(JsonObject method) {
        return s(method, "code").equalsIgnoreCase("COD") ? "Awaiting cash on delivery validation" : "Awaiting " + s(method, "name").toLowerCase(Locale.ROOT) + " payment";
    }

    private JsonObject createOrder(Req r) {
        ShopStore.Cart c = r.cart(false);
        JsonObject info = r.json("payment_info");
        JsonObject method = paymentMethod(info == null ? "" : s(info, "payment_method_code"));
        if (method == null) return reply("failure", "Please choose a payment method.");
        JsonObject cu = store.customer(c != null && !c.email.isEmpty() ? c.email : r.email());
        JsonObject address = cu == null || c == null ? null : store.address(s(cu, "email"), c.address);
        if (address == null && cu != null && !store.addressesOf(s(cu, "email")).isEmpty()) address = store.addressesOf(s(cu, "email")).get(0);
        Object result = store.placeOrder(c, cu, address, s(method, "code"), s(method, "name"), awaitingState(method), r.cur(), c == null ? "" : c.message);
        if (result instanceof String) return reply("failure", (String) result);
        JsonObject order = (JsonObject) result;
        if (info != null && !s(info, "amount").isEmpty()) order.addProperty("amount_announced", s(info, "amount"));
        return reply("success", "Your order " + s(order, "reference") + " has been placed.", "order_id", s(order, "id"), "order_reference", s(order, "reference"));
    }

    private JsonObject checkOrderStatus(Req r) {
        JsonObject order = store.orderOfCart(r.p("session_data"));
        if (order == null) return reply("failure", "No order has been placed with this cart.");
        return reply("success", "Your order " + s(order, "reference") + " has been placed.", "order_id", s(order, "id"), "order_reference", s(order, "reference"));
    }

    // ----------------------------------------------------------------- wishlist

    private JsonObject wishlist(Req r) {
        JsonObject cu = r.customer();
        JsonArray out = new JsonArray();
        if (cu == null) return reply("failure", "Please log in to see your wishlist.", "wishlist_products", out, "wishlist_count", 0);
        ShopStore.Cart cart = r.cart(false);
        for (int[] w : store.wishlist(s(cu, "email"))) {
            JsonObject item = listItem(store.products.get(w[0]), r, cart);
            item.addProperty("product_id", String.valueOf(w[0]));
            item.addProperty("id_product_attribute", String.valueOf(w[1]));
            out.add(item);
        }
        return reply("success", out.size() == 0 ? "Your wishlist is empty." : "", "wishlist_products", out, "wishlist_count", out.size());
    }

    private JsonObject addToWishlist(Req r) {
        JsonObject cu = r.customer(), p = store.product(r.p("product_id"));
        if (cu == null) return reply("failure", "Please log in to use the wishlist.");
        if (p == null) return reply("failure", "This product does not exist.");
        List<int[]> list = store.wishlist(s(cu, "email"));
        boolean already = store.inWishlist(s(cu, "email"), i(p, "id"));
        if (!already) list.add(new int[]{i(p, "id"), num(r.p("id_product_attribute"))});
        return reply("success", already ? s(p, "name") + " is already in your wishlist." : s(p, "name") + " was added to your wishlist.",
                "wishlist_count", list.size());
    }

    private JsonObject removeFromWishlist(Req r) {
        JsonObject cu = r.customer();
        if (cu == null) return reply("failure", "Please log in to use the wishlist.");
        List<int[]> list = store.wishlist(s(cu, "email"));
        int pid = num(r.p("product_id")), attr = num(r.p("id_product_attribute"));
        boolean removed = list.removeIf(w -> w[0] == pid && (r.p("id_product_attribute").isEmpty() || w[1] == attr));
        return reply(removed ? "success" : "failure", removed ? "The product was removed from your wishlist." : "This product is not in your wishlist.",
                "wishlist_count", list.size());
    }

    // ----------------------------------------------------------------- sellers

    JsonObject sellerInfo(JsonObject seller, Req r) {
        List<JsonObject> rs = store.sellerReviewsOf(i(seller, "id"));
        int count = 0;
        for (JsonObject p : store.products.values()) count += i(p, "seller") == i(seller, "id") ? 1 : 0;
        return o("seller_id", s(seller, "id"), "id", s(seller, "id"), "name", s(seller, "name"), "address", s(seller, "address"),
                "rating", String.format(Locale.US, "%.1f", store.averageGrade(rs, "rating")), "number_of_reviews", String.valueOf(rs.size()),
                "product_count", String.valueOf(count), "logo", store.image("s", i(seller, "id"), 0, s(seller, "color")),
                "banner", store.image("s", i(seller, "id"), 1, ShopStore.shade(s(seller, "color"), 1)),
                "return_policy", s(seller, "return_policy"), "returnPolicy", s(seller, "return_policy"),
                "shipping_policy", s(seller, "shipping_policy"), "shippingPolicy", s(seller, "shipping_policy"),
                "is_write_review_enabled", "1", "isWriteReviewEnabled", "1", "writeReviewEnabled", "1");
    }

    private JsonObject sellers(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject seller : store.sellers.values()) out.add(sellerInfo(seller, r));
        return reply("success", "", "sellers", out);
    }

    private JsonObject sellerProducts(Req r) {
        JsonObject seller = store.sellers.get(num(r.p("seller_id")));
        if (seller == null) return reply("failure", "This seller does not exist.");
        List<JsonObject> items = new ArrayList<>();
        Set<Integer> cats = new LinkedHashSet<>();
        Set<Integer> wanted = r.p("filter_category_id").isEmpty() ? null : store.withDescendants(num(r.p("filter_category_id")));
        for (JsonObject p : store.products.values()) {
            if (i(p, "seller") != i(seller, "id")) continue;
            boolean in = wanted == null;
            for (JsonElement c : p.getAsJsonArray("categories")) {
                cats.add(c.getAsInt());
                in |= wanted != null && wanted.contains(c.getAsInt());
            }
            if (in) items.add(p);
        }
        Comparator<JsonObject> order = "name".equals(r.p("order_by")) ? Comparator.comparing(p -> s(p, "name"))
                : "price".equals(r.p("order_by")) ? Comparator.comparingDouble(p -> store.price(p, 0)) : Comparator.comparingInt(p -> i(p, "id"));
        items.sort("desc".equalsIgnoreCase(r.p("sort_by")) ? order.reversed() : order);
        int size = Math.max(1, r.p("item_count").isEmpty() ? 10 : num(r.p("item_count"))), page = Math.max(1, num(r.p("page_number")));
        ShopStore.Cart cart = r.cart(false);
        JsonArray products = new JsonArray(), categories = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(items.size(), page * size); k++) products.add(listItem(items.get(k), r, cart));
        for (int c : cats) categories.add(o("id_category", String.valueOf(c), "name", s(store.categories.get(c), "name")));
        JsonArray sort = new JsonArray();
        sort.add(o("label", "Price", "order_by_label", "Low to high", "order_by", "price", "order_way", "asc"));
        sort.add(o("label", "Price", "order_by_label", "High to low", "order_by", "price", "order_way", "desc"));
        sort.add(o("label", "Name", "order_by_label", "A to Z", "order_by", "name", "order_way", "asc"));
        sort.add(o("label", "Newest", "order_by_label", "Latest first", "order_by", "date", "order_way", "desc"));
        JsonObject info = sellerInfo(seller, r);
        info.add("filters", o("category", categories, "sort", sort));
        info.add("products", products);
        return reply("success", "", "seller_info", info);
    }

    private JsonObject sellerReviews(Req r) {
        JsonObject seller = store.sellers.get(num(r.p("seller_id")));
        if (seller == null) return reply("failure", "This seller does not exist.");
        List<JsonObject> rs = new ArrayList<>(store.sellerReviewsOf(i(seller, "id")));
        java.util.Collections.reverse(rs);
        int size = Math.max(1, r.p("item_count").isEmpty() ? 10 : num(r.p("item_count"))), page = Math.max(1, num(r.p("page_number")));
        JsonArray comments = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(rs.size(), page * size); k++) {
            JsonObject c = rs.get(k);
            comments.add(o("title", s(c, "title"), "commented_by", s(c, "commented_by"), "rating", s(c, "rating"), "comment_date", s(c, "comment_date"), "text", s(c, "text")));
        }
        JsonObject info = sellerInfo(seller, r);
        info.add("comments", comments);
        return reply("success", "", "seller_info", info);
    }

    private JsonObject saveSellerReview(Req r) {
        JsonObject seller = store.sellers.get(num(r.p("seller_id"))), cu = r.customer();
        double rating = ShopStore.dbl(r.p("rating"));
        String error = seller == null ? "This seller does not exist." : cu == null ? "Please log in to review this seller."
                : r.p("title").isEmpty() || r.p("text").isEmpty() ? "Please enter a title and a comment."
                : rating < 1 || rating > 5 ? "Please give a rating from 1 to 5." : null;
        if (error != null) return reply("failure", error);
        String by = (s(cu, "first_name") + " " + (s(cu, "last_name").isEmpty() ? "" : s(cu, "last_name").charAt(0) + ".")).trim();
        store.sellerReviews.add(o("seller_id", i(seller, "id"), "title", r.p("title"), "text", r.p("text"), "rating", Math.round(rating),
                "commented_by", by.isEmpty() ? s(cu, "email") : by, "comment_date", LocalDate.now().format(ShopStore.DAY), "email", s(cu, "email")));
        return reply("success", "Thank you, your review of " + s(seller, "name") + " has been published.");
    }

    // ----------------------------------------------------------------- GDPR

    private JsonObject gdprExport(Req r) {
        JsonObject cu = r.customer();
        if (cu == null) return reply("failure", "No account is registered with this e-mail address.", "file_name", "", "file_url", "", "file_extension", "");
        String token = i(cu, "id") + "-" + (store.exports.size() + 1) + "-" + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
        store.exports.put(token, store.personalData(cu).toString());
        return reply("success", "Your personal data is ready to download.", "file_name", "personal-data-" + i(cu, "id") + ".json",
                "file_url", store.base + "index.php?controller=gdprexport&token=" + token, "file_extension", "json");
    }

    private JsonObject gdprDelete(Req r) {
        JsonObject cu = r.customer();
        if (cu == null) return reply("failure", "No account is registered with this e-mail address.");
        store.erase(cu);
        return reply("success", "Your account and personal data have been deleted.");
    }

    // ----------------------------------------------------------------- bookings

    private JsonObject validateBooking(Req r) {
        JsonObject p = store.product(r.first("id_product", "product_id"));
        JsonObject q = store.quote(p, r.all());
        if (q.has("error"))
            return reply("failure", s(q, "error"), "result", o("status", "failure", "message", s(q, "error"), "display_price", "", "price", ""));
        double total = d(q, "price") * i(q, "quantity");
        String message = s(q.getAsJsonObject("booking"), "label") + (s(q.getAsJsonObject("booking"), "price_rule").isEmpty() ? ""
                : " (" + s(q.getAsJsonObject("booking"), "price_rule") + " applied)");
        return reply("success", message, "result", o("status", "success", "message", message, "display_price", store.money(total, r.cur()),
                "price", store.amount(d(q, "price"), r.cur())));
    }

    private JsonObject hotel(Req r) {
        JsonObject p = store.product(r.first("product_id", "id_product"));
        return p != null && ShopStore.isBooking(p) && s(p.getAsJsonObject("booking"), "type").equals("hotel_booking") ? p : null;
    }

    private JsonObject roomTypes(Req r) {
        JsonObject p = hotel(r);
        if (p == null) return reply("failure", "This product is not a hotel.", "room_types", new JsonArray());
        JsonArray out = new JsonArray();
        for (JsonObject cat : list(p.getAsJsonObject("booking"), "categories"))
            if (i(cat, "id") == num(r.first("id_category", "id_category_room_type")))
                for (JsonObject room : list(cat, "rooms"))
                    out.add(o("id_room_type", i(room, "id"), "price", store.money(d(room, "price"), r.cur()) + " / night",
                            "image_url", store.image("r", i(room, "id"), 0, s(room, "color")), "type", s(room, "type"), "category", s(cat, "name")));
        return reply(out.size() > 0 ? "success" : "failure", out.size() > 0 ? "" : "No room of this category.", "room_types", out);
    }

    private JsonObject roomDetails(Req r) {
        JsonObject p = hotel(r), room = p == null ? null : store.room(p, num(r.p("id_room_type")));
        if (room == null) return reply("failure", "This room does not exist.");
        JsonObject b = p.getAsJsonObject("booking");
        String html = s(b, "facility_html");
        return reply("success", "", "service_type", s(b, "service_type"),
                "enabled_dates", o("from_date", store.today.format(ShopStore.DAY), "to_date", store.today.plusDays(i(b, "days")).format(ShopStore.DAY)),
                "room_details", o("price", store.money(d(room, "price"), r.cur()) + " / night", "guest", o("adult", s(room, "adult"), "child", s(room, "child")),
                        "other", o("room_type", s(room, "type"), "room_category", s(room, "category"), "check_in", s(b, "check_in"), "check_out", s(b, "check_out")),
                        "images", List.of(store.image("r", i(room, "id"), 0, s(room, "color")), store.image("r", i(room, "id"), 1, ShopStore.shade(s(room, "color"), 1))),
                        "is_quantity_enabled", 1, "is_facility_html", html.isEmpty() ? 0 : 1, "facility_html", html, "id_room_type", i(room, "id"),
                        "type", s(room, "type"), "category", s(room, "category"), "is_add_cart_enabled", 1));
    }

    private JsonObject timeSlots(Req r) {
        JsonObject p = store.product(r.first("product_id", "id_product"));
        if (p == null || !ShopStore.isBooking(p)) return reply("failure", "This product cannot be booked.");
        JsonObject b = p.getAsJsonObject("booking");
        LocalDate day;
        try {
            day = LocalDate.of(num(r.p("year")), num(r.p("month")), num(r.p("date")));
        } catch (RuntimeException e) {
            return reply("failure", "Please choose a valid date.");
        }
        if (day.isBefore(store.today) || day.isAfter(store.today.plusDays(i(b, "days")))) return reply("failure", "No booking is possible on this date.");
        JsonArray slots = new JsonArray();
        if (b.has("slots"))
            for (JsonElement sl : b.getAsJsonArray("slots")) {
                int hour = num(sl.getAsString().substring(0, 2));
                JsonObject booking = o("id_room_type", 0, "from", day.atStartOfDay().toString(), "to", day.plusDays(1).atStartOfDay().toString(), "time_slot", sl.getAsString());
                if (store.available(p, booking) > 0 && !(day.equals(LocalDate.now()) && hour <= LocalDateTime.now().getHour())) slots.add(sl.getAsString());
            }
        return reply(slots.size() > 0 ? "success" : "failure", slots.size() > 0 ? "" : "No time slot is free on this date.",
                "time_slots_data", o("time_slots", slots, "is_time_slots_available", slots.size() > 0 ? 1 : 0));
    }
}
