package ad.engine;

public class UrlPair {
    public String label = null;
    public String url = null;
}
