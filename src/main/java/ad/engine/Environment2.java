package ad.engine;

public enum Environment2 {
    MOCK("https://mock.com"),
    DEV("http://203.0.113.10:3000/api"),
    PROD("https://sdk.adnetwork.example/api"),
    PERSONA("https://adnetwork.example");

    /**
     * Copied into request.baseUrl, with paths such as "/init" kept in url. Mutable and shared by
     * every user of the constant.
     */
    public String url;

    Environment2(String url) {
        this.url = url;
    }
}
