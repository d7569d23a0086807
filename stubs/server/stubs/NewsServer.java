// Replacement of the news site's WordPress REST API v2 (categories, posts, posts/{id}) and its uploaded images, answering from stubs/data/news.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class NewsServer {

    private static final String API = "/wp-json/wp/v2/";
    /** Featured image sizes: name, width, height. */
    private static final String[][] SIZES = {{"thumbnail", "150", "150"}, {"medium", "300", "200"},
            {"large", "1024", "683"}, {"full", "1200", "800"}};

    static class Cat {
        int id, parent;
        String name, slug;
    }

    /** media: absent = all four sizes, [] = no featured image, else just the sizes named. */
    static class Post {
        int id;
        String date, title, excerpt, content;
        int[] categories = {}, tags = {};
        String[] media;
    }

    static class Data {
        List<Cat> categories;
        List<Post> posts;
    }

    private final Data data;
    private final byte[] png;
    private final HttpServer server;

    private NewsServer() {
        data = StubHttp.GSON.fromJson(StubHttp.text("news.json"), Data.class);
        data.posts.sort(Comparator.comparing((Post p) -> p.date).thenComparingInt(p -> p.id).reversed());
        png = StubHttp.data("placeholder.png");
        server = StubHttp.start(this::handle);
    }

    public static NewsServer start() {
        return new NewsServer();
    }

    public String baseUrl() {
        return StubHttp.root(server) + API.substring(1);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubHttp.query(ex);
        // Any method other than GET gets rest_no_route here, whereas WordPress routes POST to
        // these endpoints and refuses it with an authorisation error when no credentials are sent.
        String route = path.startsWith(API) && ex.getRequestMethod().equals("GET") ? path.substring(API.length()) : "";
        if (path.startsWith("/wp-content/uploads/") && path.endsWith(".png")) {
            StubHttp.send(ex, 200, "image/png", png);
        } else if (route.equals("categories")) {
            List<Object> children = new ArrayList<>();
            // Only the parent filter is applied. WordPress also honours hide_empty, include,
            // search and orderby on categories, which this stub ignores.
            data.categories.stream().sorted(Comparator.comparing(c -> c.name))
                    .filter(c -> q.get("parent") == null || c.parent == Integer.parseInt(q.get("parent")))
                    .forEach(c -> children.add(category(c)));
            page(ex, q, children, false);
        } else if (route.equals("posts")) {
            Set<Integer> cats = ids(q.get("categories")), tags = ids(q.get("tags")), without = ids(q.get("tags_exclude"));
            // Only the categories, tags and tags_exclude filters are read. WordPress also honours
            // search, order, orderby and categories_exclude, which are ignored here.
            page(ex, q, data.posts.stream()
                    .filter(p -> (cats == null || any(p.categories, cats)) && (tags == null || any(p.tags, tags))
                            && (without == null || !any(p.tags, without)))
                    .map(p -> post(p, q.containsKey("_embed"))).collect(Collectors.toList()), true);
        } else if (route.matches("posts/\\d+")) {
            int id = Integer.parseInt(route.substring(6));
            Post found = data.posts.stream().filter(p -> p.id == id).findFirst().orElse(null);
            if (found == null) {
                error(ex, 404, "rest_post_invalid_id", "Invalid post ID.", null);
            } else {
                StubHttp.json(ex, 200, post(found, q.containsKey("_embed")));
            }
        } else {
            error(ex, 404, "rest_no_route", "No route was found matching the URL and request method.", null);
        }
    }

    /** Answers one page of the list with WordPress's paging headers and errors. */
    private void page(HttpExchange ex, Map<String, String> q, List<Object> list, boolean posts) throws IOException {
        int perPage = Integer.parseInt(q.getOrDefault("per_page", "10")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        int total = list.size(), pages = (total + perPage - 1) / Math.max(perPage, 1);
        if (perPage < 1 || perPage > 100) {
            error(ex, 400, "rest_invalid_param", "Invalid parameter(s): per_page",
                    Map.of("per_page", "per_page must be between 1 (inclusive) and 100 (inclusive)"));
        } else if (page < 1) {
            error(ex, 400, "rest_invalid_param", "Invalid parameter(s): page",
                    Map.of("page", "page must be greater than or equal to 1"));
        } else if (posts && page > pages && total > 0) {
            error(ex, 400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.", null);
        } else {
            ex.getResponseHeaders().set("X-WP-Total", String.valueOf(total));
            ex.getResponseHeaders().set("X-WP-TotalPages", String.valueOf(pages));
            int from = (int) Math.min((long) (page - 1) * perPage, total);
            StubHttp.json(ex, 200, list.subList(from, Math.min(from + perPage, total)));
        }
    }

    private void error(HttpExchange ex, int status, String code, String message, Map<String, String> params)
            throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("status", status);
        if (params != null) info.put("params", params);
        StubHttp.json(ex, status, Map.of("code", code, "message", message, "data", info));
    }

    private Map<String, Object> category(Cat c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("count", data.posts.stream().filter(p -> any(p.categories, Set.of(c.id))).count());
        m.put("description", "");
        m.put("link", StubHttp.root(server) + "category/" + c.slug + "/");
        m.put("name", c.name);
        m.put("slug", c.slug);
        m.put("taxonomy", "category");
        m.put("parent", c.parent);
        return m;
    }

    private Map<String, Object> post(Post p, boolean embed) {
        String root = StubHttp.root(server), slug = slug(p.title);
        Map<String, Object> m = new LinkedHashMap<>();
        // A post carries only these fields, whereas WordPress also returns others such as
        // modified, status, author and featured_media.
        m.put("id", p.id);
        m.put("date", p.date);
        m.put("slug", slug);
        m.put("link", root + slug + "/");
        m.put("title", Map.of("rendered", p.title));
        m.put("content", Map.of("rendered", p.content.replace("src=\"/", "src=\"" + root), "protected", false));
        m.put("excerpt", Map.of("rendered", "<p>" + p.excerpt + "</p>\n", "protected", false));
        m.put("categories", p.categories);
        m.put("tags", p.tags);
        if (embed && (p.media == null || p.media.length > 0)) {
            String file = root + "wp-content/uploads/" + p.date.substring(0, 7).replace('-', '/') + "/" + slug;
            Map<String, Object> sizes = new LinkedHashMap<>();
            for (String[] s : SIZES) {
                if (p.media == null || Arrays.asList(p.media).contains(s[0])) {
                    sizes.put(s[0], Map.of("source_url", file + (s[0].equals("full") ? "" : "-" + s[1] + "x" + s[2]) + ".png",
                            "width", Integer.parseInt(s[1]), "height", Integer.parseInt(s[2])));
                }
            }
            // Only wp:featuredmedia is embedded, unlike WordPress, whose _embed also includes the
            // author and the post's terms.
            m.put("_embedded", Map.of("wp:featuredmedia", List.of(Map.of("source_url", file + ".png",
                    "media_type", "image", "media_details", Map.of("sizes", sizes)))));
        }
        return m;
    }

    private static Set<Integer> ids(String list) {
        return list == null ? null : Arrays.stream(list.split(",")).map(Integer::valueOf).collect(Collectors.toSet());
    }

    private static boolean any(int[] values, Set<Integer> wanted) {
        return Arrays.stream(values).anyMatch(wanted::contains);
    }

    /** WordPress-like slug: entities and accents dropped, lower case, words joined by '-'. */
    static String slug(String title) {
        String plain = title.replaceAll("&[^;]+;", "").replace("đ", "dj").replace("Đ", "Dj");
        return Normalizer.normalize(plain, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
