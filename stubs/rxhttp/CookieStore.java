// Stand-in for RxHttp's file cookie store, which no registry serves: an OkHttp CookieJar that keeps
// each host's cookies in a file named after the host, one Set-Cookie line per cookie, under the
// folder it is given.
package rxhttp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File directory;

    /**
     * RxHttp's own store keeps cookies in a size-limited disk cache with an optional memory cache;
     * this stub rereads the host's file on every call and sets no size limit.
     */
    public CookieStore(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        for (Cookie old : read(url)) {
            boolean replaced = false;
            for (Cookie c : cookies) {
                if (c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path())) {
                    replaced = true;
                }
            }
            if (!replaced) {
                kept.add(old);
            }
        }
        kept.addAll(cookies);
        StringBuilder text = new StringBuilder();
        for (Cookie c : kept) {
            if (c.expiresAt() > System.currentTimeMillis()) {
                text.append(c).append('\n');
            }
        }
        directory.mkdirs();
        try (FileWriter writer = new FileWriter(new File(directory, url.host()))) {
            writer.write(text.toString());
        } catch (IOException ignored) {
            // These cookies are then not kept.
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie c : read(url)) {
            if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    private List<Cookie> read(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        File file = new File(directory, url.host());
        if (!file.isFile()) {
            return cookies;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Cookie c = Cookie.parse(url, line);
                if (c != null) {
                    cookies.add(c);
                }
            }
        } catch (IOException ignored) {
            // An unreadable file counts as no cookies.
        }
        return cookies;
    }
}
