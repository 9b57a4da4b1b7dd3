package unnamed;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** One shared OkHttp client; get() runs the request in the background and calls back there. */
public class HttpHelper {
    private static HttpHelper instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface ResponseCallback extends Callback {
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void get(String url, ResponseCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
