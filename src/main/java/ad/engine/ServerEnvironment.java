/*
 * Fixed server base URLs; ApiClient takes one from ServerConfig and prefixes its request paths
 * with it.
 */
package ad.engine;

public enum ServerEnvironment {
    MOCK("https://mock.com"),
    DEV("http://203.0.113.10:3000/api"),
    PROD("https://sdk.adnetwork.example/api"),
    PERSONA("https://adnetwork.example");

    public String url;

    ServerEnvironment(String url) {
        this.url = url;
    }
}
