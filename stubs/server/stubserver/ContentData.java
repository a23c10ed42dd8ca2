/*
 * Stand-in for the content servers (test/run support, not part of the app): the blog, news,
 * column (article) and tsume (question) feeds of feed.example / api.example, today's pick of
 * ip.news-host.example, their images, the notices of info.example / notice.example, Twitter's
 * search API (as twitter4j 4.0.7 reads it) and Vimeo's player config. Everything is computed
 * from the files under data/ (blog.txt, news.txt, articles.txt, questions.txt, recommend.txt,
 * notices.txt, urgent.txt, tweets.txt, videos.txt, images/).
 */
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Loads the blog, news, article, question, recommendation, notice, tweet and video records once at
 * construction, then builds every response from those lists on each request. Item times are
 * derived from a day offset and an HH:MM time in Tokyo time, where a day runs from 06:00 to 06:00.
 * The feed lists are date-filtered, sorted newest first and paged into JSON. Images are served
 * from data/images PNG files, scaled and re-encoded to the requested format. Notices become HTML,
 * the urgent text is plain text, and there are Twitter search JSON, Vimeo player config and video
 * file responses.
 */
final class ContentData {
    private final File dir;
    private final List<Map<String, String>> blog, news, articles, questions, recommend, notices, tweets, videos;

    ContentData(File dir) throws IOException {
        this.dir = dir;
        blog = StubServer.readBlocks(new File(dir, "blog.txt"));
        news = StubServer.readBlocks(new File(dir, "news.txt"));
        articles = StubServer.readBlocks(new File(dir, "articles.txt"));
        questions = StubServer.readBlocks(new File(dir, "questions.txt"));
        recommend = StubServer.readBlocks(new File(dir, "recommend.txt"));
        notices = StubServer.readBlocks(new File(dir, "notices.txt"));
        tweets = StubServer.readBlocks(new File(dir, "tweets.txt"));
        videos = StubServer.readBlocks(new File(dir, "videos.txt"));
    }

    /** day（今日からの日数）と time（HH:MM）の時刻 */
    static long itemMillis(Map<String, String> item, long now) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        c.setTimeInMillis(now - 6 * 3600000L);   // 今日は6時から翌6時まで
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(item.getOrDefault("day", "0")));
        String[] hm = item.getOrDefault("time", "09:00").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ------------------------------------------------------------------ 記事の一覧（JSON）

    /**
     * index.php?action=blog|news|article|question&offset=&start_date=yyyyMMdd[&end_date=]&limit=。
     * start_date 以降（end_date まで）の記事を新しい順に offset から limit 件。
     */
    String feed(String host, Map<String, String> q, long now) {
        String action = q.getOrDefault("action", "");
        List<Map<String, String>> src;
        if (host.equals("ip.news-host.example") && action.equals("news")) src = recommend;
        else if (action.equals("blog")) src = blog;
        else if (action.equals("news")) src = news;
        else if (action.equals("article")) src = articles;
        else if (action.equals("question")) src = questions;
        else return "{\"total\":0,\"count\":0,\"remain\":0,\"data\":[]}";
        int startDate = StubServer.intParam(q, "start_date", 0);
        int endDate = StubServer.intParam(q, "end_date", 99999999);
        int offset = Math.max(0, StubServer.intParam(q, "offset", 0));
        int limit = Math.max(0, StubServer.intParam(q, "limit", 20));
        List<Map<String, String>> hit = new ArrayList<>();
        for (Map<String, String> item : src) {
            long t = itemMillis(item, now);
            int d = Integer.parseInt(GameData.fmt("yyyyMMdd", t));
            if (d >= startDate && d <= endDate) hit.add(item);
        }
        hit.sort((a, b) -> Long.compare(itemMillis(b, now), itemMillis(a, now)));
        int from = Math.min(offset, hit.size());
        int to = Math.min(hit.size(), from + limit);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"total\":").append(hit.size()).append(",\"count\":").append(to - from)
                .append(",\"remain\":").append(hit.size() - to).append(",\"data\":[");
        for (int i = from; i < to; i++) {
            if (i > from) sb.append(",");
            sb.append(element(action, hit.get(i), now));
        }
        return sb.append("]}").toString();
    }

    private static String element(String action, Map<String, String> it, long now) {
        String date = GameData.fmt("yyyy/MM/dd HH:mm:ss", itemMillis(it, now));
        StringBuilder sb = new StringBuilder("{");
        String head = action.equals("blog") ? "Blog" : action.equals("news") ? "News"
                : action.equals("article") ? "Article" : "Question";
        sb.append("\"").append(head).append("\":{\"id\":").append(it.get("id"));
        sb.append(",\"title\":").append(StubServer.q(it.getOrDefault("title", "")));
        sb.append(",\"body\":").append(StubServer.q(it.getOrDefault("body", "")));
        sb.append(",\"start_date\":").append(StubServer.q(date));
        if (action.equals("article")) sb.append(",\"message\":").append(StubServer.q(it.getOrDefault("message", "")));
        if (action.equals("question")) sb.append(",\"answer\":").append(StubServer.q(it.getOrDefault("answer", "")));
        sb.append("}");
        if (action.equals("blog") || action.equals("article")) {
            sb.append(",\"").append(head).append("Category\":{\"name\":")
                    .append(StubServer.q(it.getOrDefault("category", ""))).append("}");
        }
        if (action.equals("article")) {
            String family = it.getOrDefault("writer_family", ""), personal = it.getOrDefault("writer_personal", "");
            sb.append(",\"ShogiPlayer\":{\"family\":").append(StubServer.q(family))
                    .append(",\"personal\":").append(StubServer.q(personal))
                    .append(",\"name\":").append(StubServer.q(family + personal)).append("}");
        }
        String images = it.get("images");
        if (images != null && !action.equals("news")) {
            sb.append(",\"").append(head).append("Image\":[");
            String[] list = images.split(",");
            for (int i = 0; i < list.length; i++) {
                String name = list[i].trim();
                int dot = name.lastIndexOf('.');
                String ext = name.substring(dot + 1);
                int type = ext.equals("jpg") ? 1 : ext.equals("gif") ? 2 : ext.equals("png") ? 3 : 0;
                if (i > 0) sb.append(",");
                sb.append("{\"name\":").append(StubServer.q(name.substring(0, dot))).append(",\"type\":").append(type).append("}");
            }
            sb.append("]");
        }
        return sb.append("}").toString();
    }

    // ------------------------------------------------------------------ 画像

    /**
     * /cimage/{blog,article}/{130xm,320xm,640xm}/name.ext と /cimage/{article,question}/name.ext。
     * data/images/name.png を幅 130/320/640 に縮めて、拡張子の形式で返す。
     */
    StubServer.Reply image(String path) throws IOException {
        String[] parts = path.split("/");
        String file = parts[parts.length - 1];
        int dot = file.lastIndexOf('.');
        if (dot <= 0) return StubServer.Reply.notFound();
        File src = new File(dir, "images/" + file.substring(0, dot) + ".png");
        if (!src.isFile()) return StubServer.Reply.notFound();
        String ext = file.substring(dot + 1);
        int width = 0;
        for (String p : parts) {
            if (p.endsWith("xm")) width = Integer.parseInt(p.substring(0, p.length() - 2));
        }
        return StubServer.Reply.bytes(scaled(src, width, ext.equals("jpg") ? "jpeg" : ext),
                "image/" + (ext.equals("jpg") ? "jpeg" : ext));
    }

    static byte[] scaled(File src, int width, String format) throws IOException {
        BufferedImage img = ImageIO.read(src);
        if (width > 0 && img.getWidth() > width) {
            int h = Math.max(1, img.getHeight() * width / img.getWidth());
            BufferedImage out = new BufferedImage(width, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, width, h, null);
            g.dispose();
            img = out;
        } else if (!format.equals("png")) {
            BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(img, 0, 0, null);
            img = out;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, bos)) throw new IOException("no writer for " + format);
        return bos.toByteArray();
    }

    // ------------------------------------------------------------------ お知らせ

    /** android_info.php：お知らせの HTML（AnnounceActivity が announce.html として表示） */
    StubServer.Reply notices(long now) {
        List<Map<String, String>> list = new ArrayList<>(notices);
        list.sort((a, b) -> Long.compare(itemMillis(b, now), itemMillis(a, now)));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>お知らせ</title></head><body>\n");
        for (Map<String, String> n : list) {
            sb.append("<h3>").append(GameData.fmt("yyyy/MM/dd", itemMillis(n, now))).append(" ")
                    .append(html(n.getOrDefault("title", ""))).append("</h3>\n<p>")
                    .append(html(n.getOrDefault("body", "")).replace("\n", "<br>")).append("</p>\n");
        }
        sb.append("</body></html>\n");
        StubServer.Reply r = StubServer.Reply.text(sb.toString());
        r.type = "text/html; charset=UTF-8";
        return r;
    }

    /** android.txt：緊急のお知らせ。urgent.txt が空かなければ 404（アプリは「なし」と読む） */
    StubServer.Reply urgent() throws IOException {
        File f = new File(dir, "urgent.txt");
        StringBuilder sb = new StringBuilder();
        if (f.isFile()) {
            for (String line : StubServer.readLines(f)) {
                if (!line.startsWith("#")) sb.append(line).append("\n");
            }
        }
        return sb.toString().trim().isEmpty() ? StubServer.Reply.notFound() : StubServer.Reply.text(sb.toString());
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ Twitter

    /**
     * /1.1/search/tweets.json?q=&count=[&max_id=][&since_id=]。q の語（" OR " で区切った
     * どれか、"-語" は除外）を本文か名前に含むツイートを新しい順に。
     */
    String searchTweets(Map<String, String> q, long now) {
        String query = q.getOrDefault("q", "");
        int count = Math.max(1, Math.min(100, StubServer.intParam(q, "count", 15)));
        long maxId = q.containsKey("max_id") ? Long.parseLong(q.get("max_id")) : Long.MAX_VALUE;
        long sinceId = q.containsKey("since_id") ? Long.parseLong(q.get("since_id")) : 0;
        List<Map<String, String>> hit = new ArrayList<>();
        for (Map<String, String> t : tweets) {
            long id = Long.parseLong(t.get("id"));
            if (id > maxId || id <= sinceId) continue;
            String text = (t.getOrDefault("text", "") + " " + t.getOrDefault("user", "") + " @"
                    + t.getOrDefault("screen_name", "")).toLowerCase();
            // Matching is plain lowercase substring search over the text, display name and screen
            // name, and only " or " and a leading minus are understood; the Twitter search API
            // matches words and also takes operators such as from: and quoted phrases, which this
            // stub does not interpret.
            if (matches(query.toLowerCase(), text)) hit.add(t);
        }
        hit.sort((a, b) -> Long.compare(Long.parseLong(b.get("id")), Long.parseLong(a.get("id"))));
        if (hit.size() > count) hit = hit.subList(0, count);
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("{\"statuses\":[");
        long max = 0, min = Long.MAX_VALUE;
        for (int i = 0; i < hit.size(); i++) {
            Map<String, String> t = hit.get(i);
            long id = Long.parseLong(t.get("id"));
            max = Math.max(max, id);
            min = Math.min(min, id);
            String created = f.format(new Date(now - Long.parseLong(t.getOrDefault("minutes_ago", "0")) * 60000L));
            String screen = t.getOrDefault("screen_name", "user");
            String avatar = "https://api.twitter.com/images/" + t.getOrDefault("avatar", "avatar") + "_normal.png";
            if (i > 0) sb.append(",");
            sb.append("{\"created_at\":").append(StubServer.q(created));
            sb.append(",\"id\":").append(id).append(",\"id_str\":\"").append(id).append("\"");
            sb.append(",\"text\":").append(StubServer.q(t.getOrDefault("text", "")));
            sb.append(",\"truncated\":false,\"source\":\"stub\",\"lang\":\"ja\"");
            sb.append(",\"retweet_count\":").append(t.getOrDefault("retweets", "0"));
            sb.append(",\"favorite_count\":").append(t.getOrDefault("likes", "0"));
            sb.append(",\"favorited\":false,\"retweeted\":false");
            // The entity lists are always empty here, even when the text holds hashtags, mentions
            // or links, whereas the Twitter API fills them from the tweet text.
            sb.append(",\"entities\":{\"hashtags\":[],\"symbols\":[],\"user_mentions\":[],\"urls\":[]");
            String media = t.get("image");
            if (media != null) {
                String url = "https://api.twitter.com/images/" + media;
                String mediaJson = "[{\"id\":" + (id + 1) + ",\"id_str\":\"" + (id + 1) + "\",\"indices\":[0,0]"
                        + ",\"media_url\":" + StubServer.q(url) + ",\"media_url_https\":" + StubServer.q(url)
                        + ",\"url\":" + StubServer.q(url) + ",\"display_url\":" + StubServer.q(url)
                        + ",\"expanded_url\":" + StubServer.q(url) + ",\"type\":\"photo\""
                        + ",\"sizes\":{\"thumb\":{\"w\":150,\"h\":150,\"resize\":\"crop\"},"
                        + "\"small\":{\"w\":320,\"h\":240,\"resize\":\"fit\"},"
                        + "\"medium\":{\"w\":640,\"h\":480,\"resize\":\"fit\"},"
                        + "\"large\":{\"w\":800,\"h\":600,\"resize\":\"fit\"}}}]";
                sb.append(",\"media\":").append(mediaJson).append("}");
                sb.append(",\"extended_entities\":{\"media\":").append(mediaJson).append("}");
            } else {
                sb.append("}");
            }
            // The user id is taken from the screen name's hash, and the follower, friend, listed,
            // favourite and status counts are fixed at zero, unlike Twitter, which returns the
            // account's real values.
            sb.append(",\"user\":{\"id\":").append(Math.abs(screen.hashCode()))
                    .append(",\"id_str\":\"").append(Math.abs(screen.hashCode())).append("\"")
                    .append(",\"name\":").append(StubServer.q(t.getOrDefault("user", screen)))
                    .append(",\"screen_name\":").append(StubServer.q(screen))
                    .append(",\"location\":\"\",\"description\":\"\",\"url\":null,\"protected\":false")
                    .append(",\"followers_count\":0,\"friends_count\":0,\"listed_count\":0,\"favourites_count\":0")
                    .append(",\"statuses_count\":0,\"created_at\":").append(StubServer.q(created))
                    .append(",\"verified\":false,\"lang\":\"ja\"")
                    .append(",\"profile_image_url\":").append(StubServer.q(avatar))
                    .append(",\"profile_image_url_https\":").append(StubServer.q(avatar))
                    .append(",\"entities\":{\"description\":{\"urls\":[]}}}");
            sb.append("}");
        }
        // The search_metadata here never carries next_results, which the Twitter API adds when
        // more pages exist, so further pages can only be asked for through max_id.
        sb.append("],\"search_metadata\":{\"completed_in\":0.001,\"max_id\":").append(max)
                .append(",\"max_id_str\":\"").append(max).append("\",\"since_id\":").append(sinceId)
                .append(",\"since_id_str\":\"").append(sinceId).append("\",\"query\":").append(StubServer.q(query))
                .append(",\"refresh_url\":\"?since_id=").append(max).append("\",\"count\":").append(count).append("}}");
        return sb.toString();
    }

    static boolean matches(String query, String text) {
        if (query.trim().isEmpty()) return true;
        for (String alt : query.split(" or ")) {
            boolean all = true;
            for (String term : alt.trim().split("\\s+")) {
                if (term.isEmpty()) continue;
                if (term.startsWith("-") && term.length() > 1) {
                    if (text.contains(term.substring(1))) all = false;
                } else if (!text.contains(term)) {
                    all = false;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /** /images/name[_normal|_400x400].png（プロフィール画像とツイートの画像） */
    StubServer.Reply twitterImage(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("_(normal|400x400|bigger)(?=\\.)", "");
        return image("/" + name);
    }

    // ------------------------------------------------------------------ Vimeo

    /** /video/<id>/config：player の設定 JSON（progressive に 360p と 720p） */
    StubServer.Reply vimeoConfig(String id) {
        for (Map<String, String> v : videos) {
            if (!id.equals(v.get("id"))) continue;
            String base = "https://player.vimeo.com/play/" + id + "/";
            String thumb = "https://player.vimeo.com/images/" + v.getOrDefault("thumb", "thumb") + ".png";
            // Every known video id gets the same two progressive files with fixed sizes, whereas
            // Vimeo's player config lists the renditions that the video actually has.
            StringBuilder sb = new StringBuilder("{\"request\":{\"files\":{\"progressive\":[");
            sb.append("{\"profile\":164,\"width\":640,\"height\":360,\"mime\":\"video/mp4\",\"fps\":30,\"url\":")
                    .append(StubServer.q(base + "360p.mp4")).append(",\"quality\":\"360p\"},");
            sb.append("{\"profile\":174,\"width\":1280,\"height\":720,\"mime\":\"video/mp4\",\"fps\":30,\"url\":")
                    .append(StubServer.q(base + "720p.mp4")).append(",\"quality\":\"720p\"}");
            sb.append("]}},\"video\":{\"id\":").append(id);
            sb.append(",\"title\":").append(StubServer.q(v.getOrDefault("title", "")));
            sb.append(",\"duration\":").append(v.getOrDefault("duration", "0"));
            sb.append(",\"width\":1280,\"height\":720");
            sb.append(",\"owner\":{\"account_type\":\"basic\",\"name\":").append(StubServer.q(v.getOrDefault("owner", "")))
                    .append(",\"img\":").append(StubServer.q(thumb)).append(",\"img_2x\":").append(StubServer.q(thumb))
                    .append(",\"url\":\"https://player.vimeo.com/\",\"id\":1}");
            sb.append(",\"thumbs\":{\"640\":").append(StubServer.q(thumb)).append(",\"base\":").append(StubServer.q(thumb)).append("}");
            sb.append("}}");
            return StubServer.Reply.json(sb.toString());
        }
        return StubServer.Reply.notFound();
    }

    /** /play/<id>/<quality>.mp4：data/videos/<id>.mp4 があれば返す */
    StubServer.Reply vimeoFile(String path) throws IOException {
        String[] p = path.split("/");
        // Only the id segment of the path is used, so a 360p and a 720p request get the same file,
        // unlike Vimeo, which serves a separate rendition for each quality.
        File f = new File(dir, "videos/" + p[2] + ".mp4");
        if (!f.isFile()) return StubServer.Reply.notFound();
        return StubServer.Reply.bytes(StubServer.readBytes(f), "video/mp4");
    }
}
